/*
 * Shows a popup that plays one recorded audio file for a reader page, with play/pause, restart,
 * stop and delete controls, plus a submit control for teacher recordings. getAudioRecorderPlayer
 * inflates the layout, finds the controls, places the popup and wires submit, delete and restart.
 * playAudio, which is public and not called from getAudioRecorderPlayer, creates the MediaPlayer
 * and attaches the play/pause, stop, completion and seek bar listeners. The handlers share one
 * mediaPlayer and the mediaCompleted and isAudioPause flags, which tell them whether the player is
 * live, paused or already released. Progress is refreshed by startPlayProgressUpdater reposting
 * itself every 500 ms while audio plays, and dismissing the popup clears the activity's references
 * to this player.
 */
package com.prirara.reader;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.evderex.R;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.LaunchPadUtilities;

import java.io.File;
import java.util.HashMap;

public class ReaderPageAudioPlayer
{
	/**
	 * Set true when the check box pauses the player, so the next check resumes the same player
	 * with start() instead of building a new one; restart also treats a paused, unfinished player
	 * as restartable.
	 */
	private boolean						isAudioPause;
	/**
	 * True once the current player has been stopped and released (completion, restart, cancel or
	 * delete) and false from startAudioPlay on; the stop, cancel, delete, restart and progress
	 * paths read it so they don't act on a released player again.
	 */
	private boolean						mediaCompleted;

	private View						audioPlayerPopupView;

	public PopupWindow					readerPageAudioPlayerPopupWindow;

	private ReaderLaunchActivity		readerLaunchActivity;

	private MediaPlayer					mediaPlayer;

	private SeekBar						musicSeekbar;

	private TextView					mp3_timer;

	private CheckBox					playAudioCheckButton;

	private ImageButton					stopAudioButton;
	public ImageButton					deleteAudioFileButton;
	public ImageButton					restartAudioButton;

	private LayoutInflater				layoutInflater;

	/**
	 * Path with backslashes removed; used as the MediaPlayer URI and as a plain file path for the
	 * existence check, metadata read and deletion.
	 */
	private String						audio_path;

	/**
	 * Handler() binds to the Looper of the thread that builds this object, so construction must
	 * happen on a looper thread for the progress updates to run.
	 */
	private Handler						handler	= new Handler();

	public HashMap<String, String>		infoHashMap;

	public Button						submitRecButton;
	private RelativeLayout				submitButtonLayout;

	/**
	 * Nothing is set up here; the object is usable only after getAudioRecorderPlayer has run.
	 */
	public ReaderPageAudioPlayer()
	{
		
	}

	/**
	 * Returns the popup already shown. caller is compared with the activity's TEACHER_AUDIO_REC
	 * and PAGE_AUDIO_REC; any other value leaves the submit section visible and enabled. fID and
	 * pageTitle are only passed on to the recorder dialog after a delete.
	 */
	protected PopupWindow getAudioRecorderPlayer(View pView, ReaderLaunchActivity readerLaunchActivity, final String path,
			final String fileName, final String fID, final String pageTitle, final String caller,final HashMap<String, String> resourcesArrayList)
	{
		this.readerLaunchActivity = readerLaunchActivity;
		layoutInflater = (LayoutInflater) this.readerLaunchActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the popup's WRAP_CONTENT size decides the window size.
		audioPlayerPopupView = layoutInflater.inflate(R.layout.reader_page_audio_player, null);

		readerPageAudioPlayerPopupWindow = new PopupWindow(audioPlayerPopupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		this.infoHashMap = resourcesArrayList;

		// Must run before the caller checks below, which use submitRecButton and
		// submitButtonLayout.
		setUpViews();

		// Set the view according to the selected option (Audio Recording/Page
		// Audio Recording)
		if (caller.equals(this.readerLaunchActivity.TEACHER_AUDIO_REC)
				&& this.readerLaunchActivity.teacherRecDataMap.containsKey(this.readerLaunchActivity.hotSpotID)
				&& (this.readerLaunchActivity.teacherRecDataMap.get(this.readerLaunchActivity.hotSpotID).getStatus().equalsIgnoreCase("SUBMIT") 
						|| this.readerLaunchActivity.teacherRecDataMap.get(this.readerLaunchActivity.hotSpotID).getStatus().equalsIgnoreCase("PENDING")))
		{
			// Reached only for a teacher recording whose map entry exists with status SUBMIT or
			// PENDING (any case), so it can't be submitted twice.
			submitRecButton.setBackgroundResource(R.drawable.submit_rec_disable_round_bg);
			submitRecButton.setEnabled(false);
		}
		else if (caller.equals(this.readerLaunchActivity.PAGE_AUDIO_REC))
		{
			// Page recordings have no submit step, so the whole submit layout is hidden.
			submitButtonLayout.setVisibility(View.GONE);
		}

		// replacing "\" with "" in audio name to get file path
		this.audio_path = path.replaceAll("\\\\", "");

		// Chromebook placement: top right, no horizontal offset, 140 dp down.
		if(LaunchPadUtilities.isChromebookEnvironment())
		{
			readerPageAudioPlayerPopupWindow.showAtLocation(pView, Gravity.TOP | Gravity.RIGHT, 0, (int) LaunchPadUtilities.convertDpToPixel(140, readerLaunchActivity));
		}
		else
		{
			// code to set gap in popups of Sort and Highest Ctear Time Button
			int popupGap = 0;
			// From API 17 a resource gap is added to the vertical offset; a gap of 10 gives
			// convertDpToPixel(150).
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) 
			{
			    popupGap = readerLaunchActivity.getResources().getInteger(R.integer.API_17_SORT_POP_UP_WINDOW_GAP);
			}

			// Checking device orientation to place the audio player pop up window accordingly.
			if (this.readerLaunchActivity.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				// The horizontal offsets (50 in landscape, 10 in portrait) are raw pixels, while
				// the vertical offset is converted from dp.
				readerPageAudioPlayerPopupWindow.showAtLocation(pView, Gravity.TOP | Gravity.CENTER, 50,
						(int) LaunchPadUtilities.convertDpToPixel(popupGap + 140, readerLaunchActivity));
			}
			else
			{
				readerPageAudioPlayerPopupWindow.showAtLocation(pView, Gravity.TOP | Gravity.CENTER, 10,
						(int) LaunchPadUtilities.convertDpToPixel(popupGap + 140, readerLaunchActivity));
			}
		}

		audioPlayerPopupView.setOnTouchListener(new PopupDragUtility(this.readerLaunchActivity, readerPageAudioPlayerPopupWindow));

		this.readerPageAudioPlayerPopupWindow.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				// Runs on every dismiss, including those from stop, delete and the missing-file
				// check, so the activity never keeps a dismissed player.
				ReaderPageAudioPlayer.this.readerLaunchActivity.readerPageAudioPlayer = null;
				ReaderPageAudioPlayer.this.readerLaunchActivity.audioPlayerPopupWindow = null;
			}
		});	
		
		// event for submit button
		this.submitRecButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Takes the bean for the activity's current hotSpotID and puts it back under the
				// same key after changing its status.
				ContentAudioPageDataBean audioPageDataBean = ReaderPageAudioPlayer.this.readerLaunchActivity.teacherRecDataMap.get(ReaderPageAudioPlayer.this.readerLaunchActivity.hotSpotID);
				// The in-memory status comes from the player_submit string, while the database
				// below stores "PENDING"; the reopen check accepts either spelling
				// case-insensitively.
				audioPageDataBean.setStatus(readerLaunchActivity.getResources().getString(R.string.player_submit));
				ReaderPageAudioPlayer.this.readerLaunchActivity.teacherRecDataMap.put(ReaderPageAudioPlayer.this.readerLaunchActivity.hotSpotID, audioPageDataBean);
				Toast.makeText(ReaderPageAudioPlayer.this.readerLaunchActivity, readerLaunchActivity.getResources().getString(R.string.rec_submited), Toast.LENGTH_LONG).show();
				// disabling the submit button
				ReaderPageAudioPlayer.this.submitRecButton.setBackgroundResource(R.drawable.submit_rec_disable_round_bg);
				ReaderPageAudioPlayer.this.submitRecButton.setEnabled(false);
				
				AudioAnnotationsDBHandler audioAnnotationsDBHandler = AudioAnnotationsDBHandler.getInstance(readerLaunchActivity);
				audioAnnotationsDBHandler.updateTeacherAudioSubmitData("PENDING", ReaderPageAudioPlayer.this.readerLaunchActivity.hotSpotID, ReaderPageAudioPlayer.this.readerLaunchActivity.productID);
			}
		});

		// event for delete button
		this.deleteAudioFileButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// deleteAudioFile stops a live player and dismisses the popup before deleting; if
				// the file is missing or delete fails, no list, map or database change follows.
				boolean deleted = deleteAudioFile(ReaderPageAudioPlayer.this.audio_path); // deleting file

				if (deleted)
				{
					if(ReaderPageAudioPlayer.this.readerLaunchActivity.audioPageDataBeansArrayList != null && caller.equals(ReaderPageAudioPlayer.this.readerLaunchActivity.PAGE_AUDIO_REC))
					{
						// Page recordings are keyed by fID here, whereas the teacher branch uses
						// the activity's hotSpotID.
						ReaderPageAudioPlayer.this.readerLaunchActivity.audioPageDataBeansArrayList.remove(fID);
						try
						{
							// A failure here is only logged, so the database is still updated.
							ReaderPageAudioPlayer.this.readerLaunchActivity.checkAudioPlayButtonVisibility();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						AudioAnnotationsDBHandler audioAnnotationsDBHandler = AudioAnnotationsDBHandler.getInstance(ReaderPageAudioPlayer.this.readerLaunchActivity);
						audioAnnotationsDBHandler.updateDeleteFileInfoFromTable(ReaderPageAudioPlayer.this.readerLaunchActivity.productID, fID, LaunchPadConstants.loginnDetails.getUserName());
					}
					else if(ReaderPageAudioPlayer.this.readerLaunchActivity.audioTeacherRecDataBeansArrayList != null && caller.equals(ReaderPageAudioPlayer.this.readerLaunchActivity.TEACHER_AUDIO_REC))
					{
						ReaderPageAudioPlayer.this.readerLaunchActivity.audioTeacherRecDataBeansArrayList.remove(ReaderPageAudioPlayer.this.readerLaunchActivity.hotSpotID);
						
						// removing audio submit data from audio submit map
						ReaderPageAudioPlayer.this.readerLaunchActivity.teacherRecDataMap.remove(ReaderPageAudioPlayer.this.readerLaunchActivity.hotSpotID);
						
						AudioAnnotationsDBHandler audioAnnotationsDBHandler = AudioAnnotationsDBHandler.getInstance(ReaderPageAudioPlayer.this.readerLaunchActivity);
						audioAnnotationsDBHandler.updateDeleteTeacherAudioFileInfoFromTable(ReaderPageAudioPlayer.this.readerLaunchActivity.productID, ReaderPageAudioPlayer.this.readerLaunchActivity.hotSpotID, LaunchPadConstants.loginnDetails.getUserName());
					}
					
					// call method to show audio recorder popup
					if (caller.equals(ReaderPageAudioPlayer.this.readerLaunchActivity.PAGE_AUDIO_REC))
					{
						// After a page recording is deleted the recorder dialog reopens for the
						// same page, so the user can record anew; errors are only logged.
						try
						{
							ReaderPageAudioPlayer.this.readerLaunchActivity.showAudioRecorderDialog(fID, pageTitle,
									ReaderPageAudioPlayer.this.readerLaunchActivity.PAGE_AUDIO_REC);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else if (caller.equals(ReaderPageAudioPlayer.this.readerLaunchActivity.TEACHER_AUDIO_REC))
					{
						try
						{
							// The teacher recorder also receives the resources map given to this
							// popup.
							ReaderPageAudioPlayer.this.readerLaunchActivity.showTeacherAudioRecorderDialog(fID, pageTitle,
									ReaderPageAudioPlayer.this.readerLaunchActivity.TEACHER_AUDIO_REC,resourcesArrayList);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		});
		
		try
		{
			// A failure wiring restart is logged so the popup is still returned.
			this.setRestartAudioEvent();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return this.readerPageAudioPlayerPopupWindow;
	}

	/**
	 * Looks up the controls in the inflated view; requires audioPlayerPopupView to be set first.
	 */
	private void setUpViews()
	{
		musicSeekbar = (SeekBar) audioPlayerPopupView.findViewById(R.id.seekbar);
		mp3_timer = (TextView) audioPlayerPopupView.findViewById(R.id.mp3timer);

		playAudioCheckButton = (CheckBox) audioPlayerPopupView.findViewById(R.id.playPauseChkBox);

		stopAudioButton = (ImageButton) audioPlayerPopupView.findViewById(R.id.reader_ply_close_btn);

		deleteAudioFileButton = (ImageButton) audioPlayerPopupView.findViewById(R.id.deleteAudioFileButton);

		restartAudioButton = (ImageButton) audioPlayerPopupView.findViewById(R.id.restartAudioButton);

		submitRecButton = (Button) audioPlayerPopupView.findViewById(R.id.submitRecButton);

		submitButtonLayout = (RelativeLayout) audioPlayerPopupView.findViewById(R.id.submitButtonLayout);
	}
	
	private void setRestartAudioEvent() throws Exception
	{
		/**
		 * Restart Audio button event
		 */
		this.restartAudioButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Acts only on a player that is playing, or paused, and not finished; otherwise
				// the restart icon is shown inactive.
				if ((ReaderPageAudioPlayer.this.mediaPlayer != null && !ReaderPageAudioPlayer.this.mediaCompleted && ReaderPageAudioPlayer.this.mediaPlayer.isPlaying())
						|| (!ReaderPageAudioPlayer.this.mediaCompleted && isAudioPause))
				{
					// The paused case can hold with no player.
					if (ReaderPageAudioPlayer.this.mediaPlayer != null)
					{
						ReaderPageAudioPlayer.this.mediaCompleted = true;
						ReaderPageAudioPlayer.this.mediaPlayer.stop();
						ReaderPageAudioPlayer.this.mediaPlayer.release();
						ReaderPageAudioPlayer.this.musicSeekbar.setProgress(0);
					}

					try
					{
						// Cleared so the check-change listener starts a new player instead of
						// resuming the released one.
						ReaderPageAudioPlayer.this.isAudioPause = false;
						// If the box is already checked, setChecked(true) would fire no change, so
						// playback is started directly; a paused player leaves the box unchecked,
						// and checking it fires the listener, which calls startAudioPlay.
						if (ReaderPageAudioPlayer.this.playAudioCheckButton.isChecked())
							ReaderPageAudioPlayer.this.startAudioPlay();
						else
							ReaderPageAudioPlayer.this.playAudioCheckButton.setChecked(true);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					ReaderPageAudioPlayer.this.restartAudioButton.setBackgroundResource(R.drawable.replay_nonactive);
				}
			}
		});
	}
	
	/**
	 * Builds a fresh player through playAudio, starts it and begins the progress loop; if
	 * playAudio throws, the label reverts to play and the box is unchecked.
	 */
	private void startAudioPlay() throws Exception
	{
		// Cleared first so the progress updater and stop paths treat the new player as live.
		this.mediaCompleted = false;
		
		try
		{
			try
			{
				playAudioCheckButton.setText(readerLaunchActivity.getResources().getString(R.string.rec_pause));
				playAudio();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				playAudioCheckButton.setText(readerLaunchActivity.getResources().getString(R.string.rec_play));
				playAudioCheckButton.setChecked(false);
				return;
			}
			
			mediaPlayer.start();
			
			if(mediaPlayer.isPlaying())
			{
				
				try
				{
					startPlayProgressUpdater();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Checking file exist at the given path or not
	 */
	private boolean checkForAudioFileExists(String filePath)
	{
		File file = new File(filePath);
		return file.exists();
	}
	
	/**
	 * Method to stop playing recording
	 */
	public void cancelAudioPlaying()
	{
		if (mediaPlayer != null && !mediaCompleted)
		{
			mediaCompleted = true;
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
		}
	}
	
	/**
	 * Creates the media player for the audio file and sets up the player controls
	 */
	public void playAudio() throws Exception
	{
		try
		{
			// MediaPlayer.create returns null when the source can't be prepared; the calls after
			// it then throw and are logged, and setOnCompletionListener further down throws out of
			// this method, which startAudioPlay catches and reverts the check box.
			mediaPlayer = MediaPlayer.create(readerLaunchActivity, Uri.parse(audio_path));
			milliSecondsToTimer(mediaPlayer.getDuration());
			// Writes the total length into the timer label.
			show_duration(audio_path);
			// The seek bar range is the duration in milliseconds, matching the getCurrentPosition
			// values set by the progress updater.
			musicSeekbar.setMax(mediaPlayer.getDuration());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		/**
		 * Disabling the user to disturb the seekbar
		 */
		musicSeekbar.setEnabled(false);

		/**
		 * Check Change Listener for the playPause checkButton
		 */
		playAudioCheckButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Any toggle makes the restart icon active again.
				restartAudioButton.setBackgroundResource(R.drawable.replay);

				checkAudioFileExistOrNot();

				if (isChecked)
				{
					try
					{
						// A paused player resumes where it stopped; otherwise a new player is
						// created from the start.
						if (isAudioPause)
						{
							mediaPlayer.start();
							ReaderPageAudioPlayer.this.playAudioCheckButton.setText(ReaderPageAudioPlayer.this.readerLaunchActivity.getResources().getString(R.string.rec_pause));
							startPlayProgressUpdater();
						}
						else
						// If media player is not previously started and user
						// clicks on play audio
						{
							startAudioPlay();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					if (mediaPlayer != null)
					{
						try
						{
							mediaPlayer.pause();
							ReaderPageAudioPlayer.this.playAudioCheckButton.setText(ReaderPageAudioPlayer.this.readerLaunchActivity.getResources().getString(R.string.rec_play));
							// Set only after pause succeeds, so a failed pause doesn't make the
							// next check resume.
							isAudioPause = true;
						}
						catch (IllegalStateException e)
						{
							e.printStackTrace();
						}
					}
				}

			}
		});

		stopAudioButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Stops a live player before the popup closes; onDismiss then clears the
				// activity's references.
				cancelAudioPlaying();

				readerLaunchActivity.checkSMILButtonEnable();
				
				try
				{
					readerPageAudioPlayerPopupWindow.dismiss();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		mediaPlayer.setOnCompletionListener(new OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer arg0)
			{
				Log.v("OnCompletion Audio", "Media file complete");

				// Order matters: toggle unchecks the box and fires the pause branch of the
				// check-change listener, which sets isAudioPause true and the active restart icon,
				// so both are reset afterwards.
				mediaCompleted = true;
				playAudioCheckButton.toggle();
				isAudioPause = false;
				musicSeekbar.setProgress(0);
				mediaPlayer.stop();
				mediaPlayer.release();
				// Resets the timer label to the total length.
				show_duration(audio_path);

				restartAudioButton.setBackgroundResource(R.drawable.replay_nonactive);
			}
		});

		// The seek bar is disabled, so dragging never changes position; stop-tracking only prints
		// the duration and position.
		musicSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				if (seekBar != null && mediaPlayer != null)
				{
					int duration = mediaPlayer.getDuration();
					int currentPosition = mediaPlayer.getCurrentPosition();

					System.out.println("duration  " + duration + "   currentPosition   " + currentPosition);
				}
			}
		});
	}
	
	/**
	 * Checking for audio file Exist or not
	 */
	private void checkAudioFileExistOrNot()
	{
		// On a missing file a toast is shown and the popup dismissed.
		if (!checkForAudioFileExists(audio_path))
		{
			Toast.makeText(readerLaunchActivity, readerLaunchActivity.getResources().getString(R.string.rec_file_not_found), Toast.LENGTH_LONG).show();
			try
			{
				readerPageAudioPlayerPopupWindow.dismiss();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Method to update audio progress
	 */
	public void startPlayProgressUpdater() throws Exception
	{
		// Seek bar progress is in milliseconds, matching the maximum set in playAudio.
		if (!mediaCompleted)
			musicSeekbar.setProgress(mediaPlayer.getCurrentPosition());

		// The loop ends once the player stops playing or completes; resuming restarts it with an
		// explicit call. Example: position 65000 ms and duration 185000 ms show "1:05 / 3:05".
		if (!mediaCompleted && mediaPlayer != null && mediaPlayer.isPlaying())
		{
			mp3_timer.setText(milliSecondsToTimer(mediaPlayer.getCurrentPosition()) + " / " + milliSecondsToTimer(mediaPlayer.getDuration()));

			Runnable notification = new Runnable()
			{
				public void run()
				{
					try
					{
						startPlayProgressUpdater();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			};
			handler.postDelayed(notification, 500);
		}
	}

	/**
	 * Duration set for audio player Start *
	 */
	public void show_duration(String filePath)
	{
		// Minutes are not wrapped at 60: 125000 ms gives "2:05" and 3725000 ms gives "62:05".
		try
		{
			MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
			metaRetriever.setDataSource(filePath);

			// Calculating total duration of file
			String time = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// Without a duration, the retriever is released and the label left unchanged.
			if (time == null) {
				metaRetriever.release();
				return;
			}
			Log.v("time", time);
			System.out.println("===========-------" + time);
			long dur = Long.parseLong(time);
			System.out.println("duration ======  " + dur);

			String seconds = String.valueOf((dur % 60000) / 1000);
			Log.v("seconds", seconds);
			String minutes = String.valueOf(dur / 60000);
			// One-digit seconds get a leading zero: 5 seconds gives ":05".
			if (seconds.length() == 1)
				mp3_timer.setText(minutes + ":0" + seconds);
			else
				mp3_timer.setText(minutes + ":" + seconds);
			Log.v("minutes", minutes);
			metaRetriever.release();
		}
		catch (Throwable e)
		{
			// Any failure propagates unchanged to the caller, a missing file for one. A file
			// without a duration leaves the timer as it is. Inside playAudio a failure is caught
			// and logged; from the completion listener it escapes.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Hours appear only when above zero, seconds are padded to two digits and minutes are not
	 * padded: 65000 gives "1:05", 3725000 gives "1:2:05".
	 */
	public String milliSecondsToTimer(long milliseconds)
	{
		String finalTimerString = "";
		String secondsString = "";

		// Convert total duration into time
		int hours = (int) (milliseconds / (1000 * 60 * 60));
		// The cast applies to the remainder, which is below 3600000, so it fits an int before the
		// division.
		int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
		int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
		// Add hours if there
		if (hours > 0)
		{
			finalTimerString = hours + ":";
			System.out.println("------------" + hours);
		}

		// Prepending 0 to seconds if it is one digit
		if (seconds < 10)
		{
			secondsString = "0" + seconds;
			System.out.println("------------" + seconds);
		}
		else
		{
			secondsString = "" + seconds;
		}

		finalTimerString = finalTimerString + minutes + ":" + secondsString;
		System.out.println("------------" + minutes);

		return finalTimerString;
	}

	/**
	 * A missing file returns false without touching the player or popup; otherwise a live player
	 * is stopped, the popup dismissed (running onDismiss) and the result of File.delete returned.
	 */
	public boolean deleteAudioFile(String path)
	{
		File file = new File(path);
		if (file.exists())
		{
			if (mediaPlayer != null && !mediaCompleted)
			{
				mediaCompleted = true;
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
			}

			try
			{
				readerPageAudioPlayerPopupWindow.dismiss();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return file.delete();
		}

		return false;
	}

	/**
	 * Rethrows the given throwable unchanged without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased at runtime, so the throwable, checked or not, is thrown
		// unchanged; the method never returns, and its RuntimeException return type only lets
		// callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
