/*
 * Lists the operations the page-driven audio controller offers: setting the recording limit, the
 * single command dispatcher, the record, play, pause, resume, seek and stop steps it calls, and
 * file deletion.
 */
package com.prirara.childbrowsers;

import android.webkit.WebView;

public interface RecorderInterface {
	
	
	public void setMediaDuration(String recordingData);
	public void setRecordingDuration(int duration);
	public boolean deleteFile(String fileName);
	
	public void processRecordigFunctionality(String recordingParameter, final WebView view);

	public void recordAudio(final String mediaPath_Uri_Param,final String recordDurationTime);
	public void stopRecording(String recordDurationTime);
	public void playAudio(final String mediaPath_Uri_Param);
	public void StopAudio();
	public void seekAudioToParticularPosiont(int currentTime);
	public void pauseAudio();
	public void resumeAudio();
	
	

}
