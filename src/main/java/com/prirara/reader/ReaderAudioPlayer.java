/*
 * Plays one local audio file in a small dialog-style screen. onCreate reads "audio_path" and
 * "audio_name" from the intent, strips backslashes and opens the file on a MediaPlayer. It then
 * prepares the player, sizes the seek bar to the duration, wires the listeners and clicks play
 * once so playback starts immediately. While playing, a self-reposting handler runnable refreshes
 * the seek bar and the "elapsed / total" label every 500 ms. Stopping, going back or pausing stops
 * playback, and onDestroy clears pending callbacks and releases the player.
 */
package com.prirara.reader;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evderex.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ReaderAudioPlayer extends Activity {
	private TextView mp3_timer;
	private SeekBar musicSeekbar;
	private Handler handler = new Handler();
	private TextView mp3_show_txt;
	private Button playAudioButton;
	/**
	 * A single player serves the activity's whole lifetime and is released only in onDestroy.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private String audio_path;
	private FileInputStream fis;
	/**
	 * Set by the completion listener and cleared on each play-button click. While it is true, the
	 * progress updater leaves the seek bar at the zero the listener set.
	 */
	private boolean mediaCompleted;
	private Button stopAudioButton;
	private String audio_file_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_dilog_box);

		audio_path = getIntent().getExtras().getString("audio_path");
		getview();
		 // The regex \\ matches one literal backslash, so every backslash is removed. For example,
		 // "rec\_1.wav" becomes "rec_1.wav".
		 audio_path=audio_path.replaceAll("\\\\", "");
		audio_file_name = getIntent().getExtras().getString("audio_name");

		mp3_show_txt.setText(audio_file_name.replaceAll("\\\\", ""));
		
		try {
			fis = new FileInputStream(audio_path);
			try {
				mediaPlayer.setDataSource(fis.getFD());
				mediaPlayer.prepare();
				milliSecondsToTimer(mediaPlayer.getDuration());
				// Writes the m:ss duration from the file's metadata into the timer label.
				show_duration(audio_path);
				// The maximum is in milliseconds, so seek-bar progress values can be passed
				// straight to seekTo.
				musicSeekbar.setMax(mediaPlayer.getDuration());

			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// Returning false lets the SeekBar handle the touch itself, after seekChange has run.
		musicSeekbar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				seekChange(v);
				return false;
			}
		});

		stopAudioButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mediaPlayer!=null)
					mediaPlayer.stop();
				finish();
			}
		});
		
		playAudioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				mediaCompleted = false;
				// The label is read before it is overwritten below, so the branch reflects the
				// state from before this click.
				String play_stop = playAudioButton.getText().toString();
				playAudioButton
						.setBackgroundResource(R.drawable.audio_player_pause);
				playAudioButton.setText(R.string.stop);

				String filepath = Environment.getExternalStorageDirectory()
						.getPath();
				// Both paths are taken relative to the external storage root. renameTo's result is
				// not checked, and playback keeps using the descriptor opened in onCreate.
				File from = new File(filepath, audio_path);
				File to = new File(filepath,
						"Android/data/My Audio Rec/temp/" + audio_path);
				from.renameTo(to);

				if (play_stop.equalsIgnoreCase("PLAY")) {

					try {
						mediaPlayer.start();
						playAudioButton
								.setBackgroundResource(R.drawable.audio_player_pause);
						playAudioButton.setText(R.string.stop);
						startPlayProgressUpdater();
					} catch (IllegalStateException e) {
						mediaPlayer.pause();
					}
				} else {

					playAudioButton
							.setBackgroundResource(R.drawable.audio_player_play);
					playAudioButton.setText(R.string.play);
					mediaPlayer.pause();
				}
			}

			// Reposts itself every 500 ms while the player is playing. On the first tick after
			// playback stops, it switches the button back to play.
			public void startPlayProgressUpdater() {
				if (!mediaCompleted)
					musicSeekbar.setProgress((int) mediaPlayer
							.getCurrentPosition());

				mp3_timer.setText(String.valueOf(milliSecondsToTimer(mediaPlayer
						.getCurrentPosition()))
						+ " / "
						+ milliSecondsToTimer(mediaPlayer.getDuration()));

				if (mediaPlayer.isPlaying()) {
					Runnable notification = new Runnable() {
						public void run() {
							startPlayProgressUpdater();
						}
					};
					handler.postDelayed(notification, 500);
				} else {
					mediaPlayer.pause();
					playAudioButton
							.setBackgroundResource(R.drawable.audio_player_play);
					playAudioButton.setText(R.string.play);

					if (!mediaCompleted) {
						// After a completion this block is skipped, so the zero set by the
						// completion listener is kept.
						if (mediaPlayer.getCurrentPosition() != 0)
							musicSeekbar.setProgress((int) mediaPlayer
									.getCurrentPosition());
						else
							musicSeekbar.setProgress((int) 0);
					}

				}
			}
		});

		// Resets the bar and the button when the file ends. mediaCompleted stops the next updater
		// tick from moving the bar again.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.v("OnCompletion Audio", "Media file complete");
				mediaCompleted = true;
				musicSeekbar.setProgress(0);

				playAudioButton
						.setBackgroundResource(R.drawable.audio_player_play);
				playAudioButton.setText(R.string.play);

			}
		});

		musicSeekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					// Only logs the positions. The actual seeking happens in seekChange from the
					// touch listener.
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (seekBar != null && mediaPlayer != null) {
							int duration = mediaPlayer.getDuration();
							int currentPosition = mediaPlayer
									.getCurrentPosition();
							System.out.println("duration  " + duration
									+ "   currentPosition   " + currentPosition);
						}
					}

				});

		// Called after all listeners are attached, so playback starts with progress updates and
		// completion handling already in place.
		playAudioButton.performClick();
		
		// hand the played file path back to the caller
		Intent result = new Intent();
		// The result is set before any user action, so whichever way the activity finishes (stop,
		// back or pause), the caller receives RESULT_OK with the cleaned path.
		result.putExtra("path", audio_path);
		setResult(RESULT_OK, result);

	}

	private void getview() {

		musicSeekbar = (SeekBar) findViewById(R.id.seekbar);
		mp3_timer = (TextView) findViewById(R.id.mp3timer);
		mp3_show_txt = (TextView) findViewById(R.id.txt_mp3_name);
		playAudioButton = (Button) findViewById(R.id.stop_mp3_btn);
		stopAudioButton = (Button)findViewById(R.id.ply_close_btn); 
	}

	/**
	 * Both branches seek to the bar's position. When paused, no updater is running, so the label
	 * is refreshed here instead.
	 */
	private void seekChange(View v) {

		if (mediaPlayer.isPlaying()) {
			SeekBar sb = (SeekBar) v;
			mediaPlayer.seekTo(sb.getProgress());
		} else {
			SeekBar sb = (SeekBar) v;
			mediaPlayer.seekTo(sb.getProgress());
			mp3_timer.setText(String.valueOf(milliSecondsToTimer(mediaPlayer
					.getCurrentPosition()))
					+ " / "
					+ milliSecondsToTimer(mediaPlayer.getDuration()));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.stop();
	}
	@Override
	protected void onPause() {
		super.onPause();

		if (mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.stop();

		// Leaving the screen ends it, so playback is never resumed.
		finish();
	}

	/**
	 * Converts the metadata duration in milliseconds to m:ss. For example, 125000 gives 2 minutes
	 * and 5 seconds, shown as "2:05". Missing metadata leaves the label unchanged.
	 */
	public void show_duration(String mainurl) {
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		metaRetriever.setDataSource(mainurl);
		String time = metaRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		if (time == null) {
			try { metaRetriever.release(); } catch (IOException e) { e.printStackTrace(); }
			return;
		}
		Log.v("time", time);
		System.out.println("===========-------" + time);
		long timeInmillisec = Long.parseLong(time);

		String seconds = String.valueOf(timeInmillisec % 60000 / 1000);
		Log.v("seconds", seconds);
		String minutes = String.valueOf(timeInmillisec / 60000);
		if (seconds.length() == 1) {
			mp3_timer.setText(minutes + ":0" + seconds);
		} else {
			mp3_timer.setText(minutes + ":" + seconds);
		}
		Log.v("minutes", minutes);
		try { metaRetriever.release(); } catch (IOException e) { e.printStackTrace(); }
	}

	/**
	 * For example, 3725000 ms gives 1 hour, 2 minutes and 5 seconds, returned as "1:2:05". Seconds
	 * are zero-padded, minutes are not, and hours appear only when nonzero.
	 */
	public String milliSecondsToTimer(long milliseconds) {
		String finalTimerString = "";
		String secondsString = "";

		// Convert total duration into time
		int hours = (int) (milliseconds / (1000 * 60 * 60));
		int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
		int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
		// Add hours if there
		if (hours > 0) {
			finalTimerString = hours + ":";
			System.out.println("------------" + hours);
		}

		// Prepending 0 to seconds if it is one digit
		if (seconds < 10) {
			secondsString = "0" + seconds;
			System.out.println("------------" + seconds);
		} else {
			secondsString = "" + seconds;
		}

		finalTimerString = finalTimerString + minutes + ":" + secondsString;
		System.out.println("------------" + minutes);

		// return timer string
		return finalTimerString;
	}

	@Override
	protected void onDestroy() {
		// Pending updater ticks are removed before release, so none runs against a released
		// player.
		handler.removeCallbacksAndMessages(null);
		if (mediaPlayer != null)
			mediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
