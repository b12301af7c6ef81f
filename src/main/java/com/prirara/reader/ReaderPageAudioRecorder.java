/*
 * Shows a draggable popup for recording microphone audio for a page or a teacher hotspot, and
 * saves the result as a database record. getAudioRecorder inflates and positions the popup, wires
 * its checkbox, close button and dismiss listener, and returns the window. Checking the box calls
 * startAudioRecording, which starts the MediaRecorder and a one-second AudioTimer. Unchecking the
 * box, the timer reaching audioRecMaxLength, the close button and cancelAudioRecording all end in
 * stopAudiorecording; only the first two save. Saving writes the record, and then the recorder is
 * released and the activity's player dialog opens.
 */
package com.prirara.reader;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.LaunchPadUtilities;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ReaderPageAudioRecorder {

	private ReaderLaunchActivity readerActivity;
	private View readerAudioRecorderPopupView;
	private LayoutInflater layoutInflater;
	public PopupWindow sortPopupWindow;
	private MediaRecorder mediaRecorder;
	private Timer audioRecTimer;
	private int timerCount;
	/**
	 * Number of one-second timer ticks before the recording is stopped and saved automatically;
	 * the default 122 equals what the code below computes for a recDuration of "2".
	 */
	private int audioRecMaxLength = 122;
	private String audioName, audioFilePath, productID,objectID,recordingType,recDuration,pageTitle;
	public String audioFileSystemPath;
	public Chronometer cmRecordTimer;
	private RelativeLayout submitButtonLayout;
	public ImageButton closeImageButton;
	public CheckBox startStopAudioRecordingCheckBox;
	public TextView recordingTextView;
	public Button submitRecButton;
	public HashMap<String, String> teacherRecInfoHashMap;

	/**
	 * teacherRecInfoHashMap and recordingType must be non-null, because recDuration, hotSpotID and
	 * transactionId are read from the map and the type is compared with equals.
	 */
	protected PopupWindow getAudioRecorder(View anchor, ReaderLaunchActivity readerActivity,
			String mProductID, String audioFileName, String objectID, String recordingType, HashMap<String, String> teacherRecInfoHashMap, String pageTitle) {
		this.readerActivity = readerActivity;
		this.objectID = objectID;
		this.recordingType = recordingType;
		this.teacherRecInfoHashMap = teacherRecInfoHashMap;
		this.pageTitle = pageTitle;
		// A missing or empty recDuration keeps the default; a non-numeric one makes
		// Integer.valueOf throw NumberFormatException out of this method. Example: "3" gives 3 *
		// 60 + 2 = 182 ticks.
		recDuration = teacherRecInfoHashMap.get("recDuration");
		
		// Code to handle audio rec max length
		if (recDuration != null && !recDuration.equals(""))
		{
			// recDuration is in minutes and audioRecMaxLength requires in seconds. Convert it to seconds
			audioRecMaxLength = ((Integer.valueOf(recDuration)) * 60) + 2;
		}

		layoutInflater = (LayoutInflater) readerActivity.getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		readerAudioRecorderPopupView = layoutInflater.inflate(
				R.layout.audio_recorder_popup, null);

		sortPopupWindow = new PopupWindow(readerAudioRecorderPopupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// The output directory is created and the views are looked up before the visibility and
		// listener calls below use them.
		initAudioFilePathForUser(mProductID);
		initView();
		
		if (recordingType.equals(readerActivity.TEACHER_AUDIO_REC))
		{
			submitButtonLayout.setVisibility(View.VISIBLE);
			submitRecButton.setVisibility(View.VISIBLE);
		}
		else
		{
			submitButtonLayout.setVisibility(View.GONE);
			submitRecButton.setVisibility(View.GONE);
		}
		
		// Chromebook puts the popup at the top right, 140 dp down. Elsewhere it is centred
		// horizontally, shifted 50 px in landscape or 10 px in portrait. On API 17 and later the
		// API_17_SORT_POP_UP_WINDOW_GAP resource is added to the 140 before conversion to pixels.
		if (LaunchPadUtilities.isChromebookEnvironment()) {
			sortPopupWindow.showAtLocation(anchor,
					Gravity.TOP | Gravity.RIGHT, 0 /* x_offset */, (int)LaunchPadUtilities
							.convertDpToPixel(140, readerActivity)/* y_offset */);
		} else {
			if (readerActivity.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 140 value indicates the vertical space from top
				sortPopupWindow.showAtLocation(
						anchor,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						50 /* x_offset */,
						(int) LaunchPadUtilities
								.convertDpToPixel(
										140
												+ (android.os.Build.VERSION.SDK_INT < 17 ? 0
														: readerActivity
																.getResources()
																.getInteger(
																		R.integer.API_17_SORT_POP_UP_WINDOW_GAP)),
										readerActivity)/* y_offset */);
			} else {
				// 140 value indicates the vertical space from top
				sortPopupWindow.showAtLocation(
						anchor,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						10 /* x_offset */,
						(int) LaunchPadUtilities
								.convertDpToPixel(
										140
												+ (android.os.Build.VERSION.SDK_INT < 17 ? 0
														: readerActivity
																.getResources()
																.getInteger(
																		R.integer.API_17_SORT_POP_UP_WINDOW_GAP)),
										readerActivity)/* y_offset */);

			}
		}

		// Set on touch listener for drag functionality of the popup view.
		readerAudioRecorderPopupView
				.setOnTouchListener(new PopupDragUtility(this.readerActivity,
						sortPopupWindow));

		this.audioName = audioFileName;
		this.productID = mProductID;
		
		startStopAudioRecordingCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking starts the chronometer and the recording. Unchecking dismisses
						// the popup, which fires the dismiss listener, then stops and saves the
						// file and drops this object's reference to the window.
						if (isChecked == true) {
							cmRecordTimer.setBase(SystemClock.elapsedRealtime());
							cmRecordTimer.start();
							recordingTextView.setVisibility(View.VISIBLE);
							startStopAudioRecordingCheckBox.setText(R.string.recorder_finish_recording);

							startAudioRecording(audioName);
						} else {
							sortPopupWindow.dismiss();
							cmRecordTimer.stop();
							cmRecordTimer.setBase(SystemClock.elapsedRealtime());
							try {
								stopAudiorecording(true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							sortPopupWindow = null;
						}
					}

				});

		// Closing discards the take: stopAudiorecording(false) skips the database insert and the
		// player dialog, but the recorder is still stopped and released.
		closeImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sortPopupWindow.dismiss();
				cmRecordTimer.stop();
				ReaderPageAudioRecorder.this.readerActivity.checkSMILButtonEnable();
				cmRecordTimer.setBase(SystemClock.elapsedRealtime());
				try {
					stopAudiorecording(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Any dismissal clears the activity's references to this popup and recorder.
		sortPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				ReaderPageAudioRecorder.this.readerActivity.audioRecPopupWindow = null;
				ReaderPageAudioRecorder.this.readerActivity.readerAudioRecorder = null;
			}
		});

		return sortPopupWindow;

	}
	
	/**
	 * Stops without saving, like the close button, but does not dismiss the popup.
	 */
	public void cancelAudioRecording()
	{
		cmRecordTimer.stop();
		cmRecordTimer.setBase(SystemClock.elapsedRealtime());
		try {
			stopAudiorecording(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		cmRecordTimer = (Chronometer) readerAudioRecorderPopupView
				.findViewById(R.id.cmtimeaudiorecord);
		closeImageButton = (ImageButton) readerAudioRecorderPopupView
				.findViewById(R.id.ply_close_btn);
		startStopAudioRecordingCheckBox = (CheckBox) readerAudioRecorderPopupView
				.findViewById(R.id.startStopRecordChkBox);
		recordingTextView = (TextView) readerAudioRecorderPopupView
				.findViewById(R.id.recordingText);
		submitRecButton = (Button) readerAudioRecorderPopupView
				.findViewById(R.id.submitRecButton);
		submitButtonLayout = (RelativeLayout) readerAudioRecorderPopupView
				.findViewById(R.id.submitButtonLayout);
	}

	/**
	 * Each call returns a new bean. Its local path matches audioFileSystemPath when
	 * startAudioRecording was given audioName, as the checkbox listener does.
	 */
	private ContentAudioPageDataBean setBeanInfoData() {
		ContentAudioPageDataBean audioPageDataBean = new ContentAudioPageDataBean();
		audioPageDataBean.setActionType("INSERT");
		audioPageDataBean.setFileChecksum("");
		audioPageDataBean.setFileDownloadPath("");
		audioPageDataBean.setFileLocalPath(audioFilePath + "/" + audioName
				+ ".wav");
		audioPageDataBean.setIsDirty("false");
		audioPageDataBean.setObjectID(objectID);
		audioPageDataBean.setPageTitle(pageTitle);
		audioPageDataBean.setProductID(productID);
		if (recordingType.equals(readerActivity.PAGE_AUDIO_REC))
		{
			audioPageDataBean.setResourceType("1");
		}
		else
		{
			audioPageDataBean.setResourceType("2");
		}
		audioPageDataBean.setTransactionID("");
		audioPageDataBean
				.setUserID(LaunchPadConstants.loginnDetails.getUserName());
		audioPageDataBean.setHotspotId(teacherRecInfoHashMap.get("hotSpotID"));
		// Replaces the empty transaction ID set above with the map's value, which is null if the
		// key is absent.
		audioPageDataBean.setTransactionID(teacherRecInfoHashMap.get("transactionId"));
		audioPageDataBean.setStatus("NOTSUBMIT");
		audioPageDataBean.setIsSubmitted("false");

		return audioPageDataBean;
	}

	/**
	 * Builds external storage/Android/data/<package>/content/en/<productID>/userdata/<user>/audio
	 * and creates any missing parent directories.
	 */
	private void initAudioFilePathForUser(String productID) {
		audioFilePath = Environment.getExternalStorageDirectory().getPath()
				+ "/Android/data/" + LaunchPadConstants.APP_PACKAGE_NAME
				+ "/content/en/" + productID + "/userdata/"
				+ LaunchPadConstants.loginnDetails.getUserName() + "/audio";
		File dir = new File(audioFilePath);
		boolean exists = dir.exists();
		if (!exists) {
			dir.mkdirs();
		}
	}

	/**
	 * The timer starts with no delay, so its first tick runs at once and counts as 1. Tick N
	 * arrives about N - 1 seconds after start, so a limit of 122 stops near 121 seconds. If
	 * prepare or start throws, the exception is printed and the timer and chronometer keep
	 * running.
	 */
	public void startAudioRecording(String fileName) {
		TimerTask audioTimer = new AudioTimer();
		audioRecTimer = new Timer();
		audioRecTimer.scheduleAtFixedRate(audioTimer, 0, 1000);

		audioFileSystemPath = audioFilePath + "/" + fileName + ".wav";
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mediaRecorder.setOutputFile(audioFileSystemPath);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		cmRecordTimer.setBase(SystemClock.elapsedRealtime());
		cmRecordTimer.start();
	}

	/**
	 * The timer is cancelled and timerCount reset first, so no later tick can trigger a second
	 * stop. The database record is written before the recorder is released, and the player dialog
	 * opens last. With isToSaveAudioFile false, only the timer, chronometer and recorder are
	 * stopped.
	 */
	public void stopAudiorecording(boolean isToSaveAudioFile) throws Exception {
		if (audioRecTimer != null)
		{
			audioRecTimer.cancel();
		}
		timerCount = 0;
		cmRecordTimer.stop();
		cmRecordTimer.setBase(SystemClock.elapsedRealtime());
		try {
			// Page recordings are tracked in the activity by objectID, and teacher recordings by
			// hotspot ID. The teacher branch also stores a second, separately built bean in
			// teacherRecDataMap.
			if ( isToSaveAudioFile && recordingType.equals(readerActivity.PAGE_AUDIO_REC) )
			{
					AudioAnnotationsDBHandler.getInstance(readerActivity).insertPageAudioData(setBeanInfoData());
					readerActivity.audioPageDataBeansArrayList.add(this.objectID);
					readerActivity.checkAudioPlayButtonVisibility();
			}
			if ( isToSaveAudioFile && recordingType.equals(readerActivity.TEACHER_AUDIO_REC) )
			{
				AudioAnnotationsDBHandler.getInstance(readerActivity).insertTeacherAudioData(setBeanInfoData());
				readerActivity.audioTeacherRecDataBeansArrayList.add(teacherRecInfoHashMap.get("hotSpotID"));
				readerActivity.teacherRecDataMap.put(teacherRecInfoHashMap.get("hotSpotID"),setBeanInfoData());
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try
		{
			if ( mediaRecorder != null)
			{
				// stop() throws a RuntimeException if called before the recorder has captured
				// data. The inner catch absorbs it so the recorder is still released.
				try {
					mediaRecorder.stop();
				} catch ( RuntimeException e ) {
					e.printStackTrace();
				}
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		
		// Page recordings clear the activity's hotSpotID, and teacher recordings set it to this
		// hotspot, before the same player dialog opens with the saved path.
		if ( readerActivity != null && isToSaveAudioFile && recordingType.equals(readerActivity.PAGE_AUDIO_REC))
		{
			readerActivity.hotSpotID = "";
			readerActivity.showAudioPlayerDialog(audioFileSystemPath, this.objectID,
					audioName,recordingType,teacherRecInfoHashMap);
		}
		else if ( readerActivity != null && isToSaveAudioFile && recordingType.equals(readerActivity.TEACHER_AUDIO_REC))
		{
			readerActivity.hotSpotID = teacherRecInfoHashMap.get("hotSpotID");
			readerActivity.showAudioPlayerDialog(audioFileSystemPath, this.objectID,
					audioName,recordingType,teacherRecInfoHashMap);
		}
	}

	/**
	 * Runs on the Timer's background thread, so the stop work is posted to the UI thread, where
	 * views and the popup can be touched. It fires only when the count equals the limit exactly.
	 * stopAudiorecording cancels the timer and zeroes the count, so this happens at most once per
	 * recording.
	 */
	class AudioTimer extends TimerTask {
		@Override
		public void run() {
			timerCount++;
			if (timerCount == (audioRecMaxLength)) {
				readerActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sortPopupWindow.dismiss();
						cmRecordTimer.stop();
						cmRecordTimer.setBase(SystemClock.elapsedRealtime());
						try {
							stopAudiorecording(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						sortPopupWindow = null;
					}
				});

			}
		}
	}

}
