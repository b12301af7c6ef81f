/*
 * Declares the controls a page-driven audio player offers: a '#'-separated command dispatcher,
 * main-track play, pause, resume, seek and stop, plus glossary clips.
 */
package com.prirara.childbrowsers;

import android.webkit.WebView;

public interface Audio_Vedio_Interface {
	
	void playAudio(String audioPath);
	void processPlayingFunctionality(String inputData , WebView view);
	void resumeAudio();
	void StopAudio();
	void seekAudioToParticularPosiont(int seekLength);
	void pauseAudio();
	void startGlossaryAudio(String audioPath);
	void stopGlossaryAudio();
	

}
