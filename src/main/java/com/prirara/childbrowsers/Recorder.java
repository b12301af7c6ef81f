/*
 * Plays and records audio for a page in a WebView, driven by "command#value" strings that
 * processRecordigFunctionality splits and dispatches. File commands build a path in the folder of
 * LaunchPadConstants.BOOK_LAUNCH_PATH and act only if isInsideFolder accepts it. Recording and
 * playback each run a one-second Timer that bumps a seconds counter and calls back into the page,
 * and recording stops itself once its counter reaches duration. The recorder, player, timers,
 * counters, isPause and the saved position are shared by all methods, so duration must be set
 * before StartRecord; left at 0, the first tick stops recording.
 */
package com.prirara.childbrowsers;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.webkit.WebView;

import com.prirara.launchpad.constants.LaunchPadConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Recorder implements RecorderInterface {

	MediaPlayer mediaPlayer;
	MediaRecorder mediaRecorder;

	static final String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
	static final String AUDIO_RECORDER_FILE_EXT_MP4 = ".mp3";

	boolean isRecording = true;
	/**
	 * Recording limit in seconds: compared with the per-second counter and multiplied by 1000 for
	 * setMaxDuration.
	 */
	int duration;
	/**
	 * Playback position in milliseconds that resumeAudio seeks to; set by pauseAudio and
	 * seekAudioToParticularPosiont.
	 */
	int getCurrentPlayLocation;

	/**
	 * True once PlayRecord has left a player, so the next PlayRecord resumes instead of reopening
	 * the file; StopAudio clears it.
	 */
	boolean isPause = false;

	WebView webView;

	/**
	 * timer ticks during recording, TimePlay during playback.
	 */
	Timer timer, TimePlay;
	int currentRecordingDuration = 0;
	int currentPlayingTime = 0;
	String recordingParameter;

	/**
	 * Set the time duration of audio recording
	 * 
	 * @param recordingData
	 */
	public void setMediaDuration(String recordingData) {
		// For "SetRecordingDuration#30", duration becomes 30. The number is parsed before the name
		// is checked, so a non-numeric or missing second part throws for any name.
		String data[] = recordingData.split("#");
		int duration = Integer.parseInt(data[1]);
		if (data[0].equalsIgnoreCase("SetRecordingDuration")) {
			setRecordingDuration(duration);
		}
	}

	/**
	 * Used to set the duration of the audio recording
	 * 
	 * @param duration
	 */
	public void setRecordingDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Main process of recording functionality
	 * 
	 * @param recordingParameter
	 * @param view
	 */
	public void processRecordigFunctionality(String recordingParameter,
			final WebView view) {
		this.webView = view;
		// The value is a file name stem for the record, play and delete commands, and seconds for
		// SeekPlay.
		final String objArg[] = recordingParameter.split("#");

		String function = objArg[0];
		String recordDurationTime = objArg[1];

		String bookPath = LaunchPadConstants.BOOK_LAUNCH_PATH
				.replaceAll("index.html", "");
		bookPath = bookPath.replaceAll("file:///", "");

		final String mediaPath_Uri_Param = bookPath + recordDurationTime
				+ AUDIO_RECORDER_FILE_EXT_MP4;

		if (function.equalsIgnoreCase("StartRecord")) {
			if (isInsideFolder("/" + bookPath, "/" + mediaPath_Uri_Param)) {
				recordAudio("/" + mediaPath_Uri_Param, recordDurationTime);
			}
		} else if (function.equalsIgnoreCase("StopRecord")) {
			stopRecording(recordDurationTime);
		} else if (function.equalsIgnoreCase("PlayRecord")) {
			if (!isPause) {
				if (isInsideFolder("/" + bookPath, "/" + mediaPath_Uri_Param)) {
					playAudio("/" + mediaPath_Uri_Param);
					isPause = mediaPlayer != null;
				}
			} else {
				resumeAudio();
			}
		} else if (function.equalsIgnoreCase("StopPlay")) {
			StopAudio();
			isPause = false;
		} else if (function.equalsIgnoreCase("SeekPlay")) {
			// Seconds may be fractional or negative: "-12.7" becomes -12, then 12.
			double currentTime_Double = Double.parseDouble(recordDurationTime);
			int currentTime_Int = (int) currentTime_Double;
			int abs_Value = Math.abs(currentTime_Int);
			seekAudioToParticularPosiont(abs_Value);
		} else if (function.equalsIgnoreCase("pausePlaying")) {
			pauseAudio();
		} else if (function.equalsIgnoreCase("deleteRecord")) {
			if (isInsideFolder(bookPath, mediaPath_Uri_Param)) {
				deleteFile(mediaPath_Uri_Param);
			}
		}
	}

	private static boolean isInsideFolder(String folder, String path) {
		try {
			// Canonical paths resolve ".." and symbolic links, so a value like "../x" that leaves
			// the folder is rejected.
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator keeps "/a/book" from accepting "/a/bookX/f"; the folder
			// itself also fails the test.
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/*
	 * Audio Recording Functionality
	 */
	public void recordAudio(final String mediaPath_Uri_Param,
			final String recordDurationTime) {

		mediaRecorder = new MediaRecorder();
		try {

			timer = new Timer();
			// The first tick runs at once, so with duration 5 the counter reaches 5 on the tick at
			// about four seconds, and stopRecording runs on the timer's thread.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					sendRecordingUpdate();
					if (currentRecordingDuration >= duration) {
						stopRecording(recordDurationTime);
					}
				}
			}, 0, 1000);

			// Source, format and encoder are set before the output file and prepare(), the order
			// MediaRecorder requires.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setMaxDuration(duration * 1000);

			try {

				// The file is opened for writing; if that fails, prepare() throws and the outer
				// catch ends the attempt.
				FileOutputStream fos = new FileOutputStream(mediaPath_Uri_Param);
					mediaRecorder.setOutputFile(fos.getFD());

			} catch (Exception e) {

			}

			mediaRecorder.prepare();
			mediaRecorder.start();

		} catch (Exception e) {

		}
	}

	public void stopRecording(String recordDurationTime) {
		try {

			if (timer != null) {
				// Cancelled first so no tick reports after the final duration is sent; a second
				// stop finds the recorder null and skips stop().
				timer.cancel();
			}

			int time = currentRecordingDuration;
			String dummy = "MG.MediaSyncOperator.prototype.setDuration(" + time
					+ "," + recordDurationTime + ")";

			postScript(dummy);
			currentRecordingDuration = 0;
			if (mediaRecorder != null) {
				mediaRecorder.stop();
				mediaRecorder.release();
			}
			mediaRecorder = null;
		} catch (Exception e) {

		}
	}

	/*
	 * To start playing the audio
	 */
	public void playAudio(final String mediaPath_Uri_Param) {
		try {

			TimePlay = new Timer();
			// The counter continues from currentPlayingTime, which only StopAudio and seeking
			// reset.
			TimePlay.schedule(new TimerTask() {

				@Override
				public void run() {
					sendPlayingUpdate();

				}
			}, 0, 1000);

			mediaPlayer = new MediaPlayer();

			try {
				FileInputStream fis = new FileInputStream(mediaPath_Uri_Param);
					mediaPlayer.setDataSource(fis.getFD());
			} catch (Exception e) {

			}

			mediaPlayer.prepare();
			mediaPlayer.start();
			// On natural end, StopAudio cancels the ticks, tells the page and releases the player.
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						public void onCompletion(MediaPlayer arg0) {

							StopAudio();
						}
					});
		} catch (Exception e) {
			// The recording could not be opened: the player is dropped and the page told it stopped.
			mediaPlayer.release();
			mediaPlayer = null;
			StopAudio();
		}
	}

	public void resumeAudio() {
		try {
			if (TimePlay != null) {
				// Cancelling the old timer keeps two timers from counting together.
				TimePlay.cancel();
			}
			mediaPlayer.seekTo(getCurrentPlayLocation);
			mediaPlayer.start();

			TimePlay = new Timer();
			TimePlay.schedule(new TimerTask() {

				@Override
				public void run() {
					sendPlayingUpdate();
				}
			}, 0, 1000);
		} catch (Exception e) {

		}
	}

	/* To stop audio which is playing */
	public void StopAudio() {
		try {
			isPause = false;
			currentPlayingTime = 0;

			if (TimePlay != null) {
				TimePlay.cancel();
			}
			String dummy = "MG.MediaSyncOperator.prototype.stopPlayingAudio()";
			// Unlike postScript, this calls loadUrl directly on the calling thread.
			webView.loadUrl("javascript:" + dummy);

			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			mediaPlayer = null;
		} catch (Exception e) {

		}
	}

	/**
	 * @param currentTime
	 */
	public void seekAudioToParticularPosiont(int currentTime) {
		try {
			this.currentPlayingTime = Math.abs(currentTime);
			// A seek to 12 saves 12000 ms, and resumeAudio then starts playing from there even if
			// paused.
			getCurrentPlayLocation = currentTime * 1000;
			resumeAudio();
		} catch (Exception e) {

		}
	}

	public void pauseAudio() {
		try {

			TimePlay.cancel();
			int currentTime = mediaPlayer.getCurrentPosition();
			// 12750 ms gives 12 whole seconds for the counter, while the exact milliseconds are
			// kept for resuming.
			int abstime = currentTime / 1000;
			abstime = Math.abs(abstime);
			getCurrentPlayLocation = mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
			this.currentPlayingTime = abstime;
		} catch (Exception e) {

		}
	}

	/* Delete the recorded file */
	public boolean deleteFile(String fileName) {
		boolean isDeleted = false;

		File fout = new File(fileName);
		if (fout.exists()) {
			DeleteRecursive(fout);
			// True means the path existed, not that delete() succeeded.
			isDeleted = true;
		}

		return isDeleted;
	}

	void DeleteRecursive(File fileOrDirectory) {
		// References are dropped without release().
		mediaPlayer = null;
		mediaRecorder = null;
		if (fileOrDirectory.isDirectory()) {
			File[] files = fileOrDirectory.listFiles();
			for (File child : files)
				DeleteRecursive(child);

		}
		fileOrDirectory.delete();
	}

	public void sendRecordingUpdate() {
		// Incremented before posting, so the first update reports 1.
		this.currentRecordingDuration++;
		System.out.println("recording--------" + currentRecordingDuration);
		String dummy = "MG.MediaSyncOperator.prototype.startRecording("
				+ currentRecordingDuration + ")";
		postScript(dummy);
	}

	public void sendPlayingUpdate() {
		this.currentPlayingTime++;
		System.out.println("playing--------" + currentPlayingTime);
		String dummy = "MG.MediaSyncOperator.prototype.startPlaying("
				+ currentPlayingTime + ")";
		postScript(dummy);
	}

	/**
	 * The updates and the stop at the set duration come from the timer's thread, so the script is
	 * posted to the WebView's own.
	 */
	private void postScript(final String script) {
		webView.post(new Runnable() {
			public void run() {
				webView.loadUrl("javascript:" + script);
			}
		});
	}
}
