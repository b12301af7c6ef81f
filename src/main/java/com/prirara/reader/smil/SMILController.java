package com.prirara.reader.smil;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.prirara.reader.HTMLPageCreator;
import com.prirara.reader.ReaderFragment;
import com.prirara.reader.ReaderLaunchActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class models the smil data represented by SMIL tags and mp3 files. It
 * also has a logic to stop and start audio from particular location. This class
 * has a timer logic which helps to stop and play the audio accurately.
 * 
 */
public class SMILController implements CompoundButton.OnCheckedChangeListener,
		MediaPlayer.OnCompletionListener {

	/* indicates current state as playing */
	public static final byte CURRENT_STATE_PLAYING = 1;

	/* indicates current state as pause */
	public static final byte CURRENT_STATE_PAUSE = 2;

	/* indicates current state as stop */
	public static final byte CURRENT_STATE_STOP = 3;

	/**
	 * One player per distinct audio path. A key "error" mapped to null records a failed creation.
	 */
	private Map<String, MediaPlayer> mpMap = new HashMap<String, MediaPlayer>();

	private int smilTagIndex = 0;

	private int smilTagsSize;

	/**
	 * This is the player that onCompletion stopped and released; it must not be paused or started
	 * again.
	 */
	private MediaPlayer mpFinished = null;

	/**
	 * When false, the next audio tag keeps the current player and position with no seek.
	 */
	private boolean isToStopAudio;

	private AudioTag currAudiotag;

	private String currSpanId;

	private MediaPlayer mpCurrent;

	public byte CURRENT_STATE;

	private Timer timer;

	private ReaderLaunchActivity readerAct;

	private ReaderFragment readerFrag;
	private boolean isSMILCompletedForPage = false;


	/**
	 * This method creates media players for each audio file referred in smil
	 * file and moves state of this smil audio player to stop state.
	 * 
	 * @param readerLaunchActivity
	 * @param readerWebView
	 */
	public SMILController(ReaderLaunchActivity readerLaunchActivity,
            View readerWebView) {
		this.readerAct = readerLaunchActivity;
		// The highlight switch and auto/manual state are synced first, then the players are built;
		// the controller ends in the stop state.
		readerLaunchActivity.switchTextHighlight.setChecked(readerLaunchActivity
				.isSwitchHighLightIsChecked());
		this.onCheckedChanged(readerLaunchActivity.cbAutoManual, 
				readerLaunchActivity.isSwitchHighLightIsChecked());
		this.startCreatingMediaPlayer(false);

		this.CURRENT_STATE = CURRENT_STATE_STOP;
	}
	

	/**
	 * This method creates media players for each audio file referred in smil
	 * file.
	 * 
	 * @param isToStartAudio
	 *            true to start playing after the media players are created
	 */
	public void startCreatingMediaPlayer(boolean isToStartAudio) {
		System.out.println("----<>----isToStartAudio"+isToStartAudio);
		
		this.readerFrag = this.readerAct.getCurrentFragment();
		// With no SMIL parser on the current page, nothing is reset and earlier state stays.
		if (this.readerFrag.smilxmlParser == null ) return;
		this.isSMILCompletedForPage = false;
		this.isToStopAudio = true;
		mpMap.clear();
		if (this.mpCurrent != null) {
			this.mpCurrent = null;
		}
		this.setCurrentState(CURRENT_STATE_STOP);
		this.smilTagsSize = this.readerAct.getSMILtagSize();
		this.smilTagIndex = 0;
		for (int index = 0; index < this.smilTagsSize; index++) {
			this.createMediaPlayer(this.readerAct.getSMILElement(index));
		}

		if (isToStartAudio) {
			try {
				// wait before starting the audio
				Thread.sleep(1500);
				// The playback is delayed by 1.5 s, which blocks the calling thread for that time.
				this.readerAct.toggleSMILMenuitem(true);
				this.playPauseAudio();
			} catch (Exception e) {
				
			}
		}
	}

	/**
	 * This actually creates the media player from audio file that needs to be
	 * played. This step is required to reduce playing time lapse which happens
	 * if we create media player instance while playing something. Media player
	 * instance for audio file is created per smil tag.And the same instance is
	 * used for all tags referring to same audio file.
	 * 
	 * @param smilBaseElement
	 */
	private void createMediaPlayer(SMILElementTimeControl smilBaseElement) {
		MediaPlayer mp = null;
		// Containers recurse into their children, and audio tags create a player once per path.
		// Other types are ignored.
		switch (smilBaseElement.getType()) {

		case SMILElementTimeControl.TYPE_PAR:
			List<SMILElementTimeControl> eventsPar = ((ParTag) smilBaseElement)
					.getEventList();
			for (SMILElementTimeControl parChildBaseElement : eventsPar) {
				this.createMediaPlayer(parChildBaseElement);
			}
			break;
		case SMILElementTimeControl.TYPE_SEQ:
			List<SMILElementTimeControl> eventsSeq = ((ParTag) smilBaseElement)
					.getEventList();
			for (SMILElementTimeControl seqChildBaseElement : eventsSeq) {
				this.createMediaPlayer(seqChildBaseElement);
			}
			break;
		case SMILElementTimeControl.TYPE_AUDIO:
			AudioTag audioTag = (AudioTag) smilBaseElement;
			if (!mpMap.containsKey(audioTag.getPath())) {
				mp = null;
				// The base URL comes from the first page's content, or from the second page's if
				// the first is absent.
				if (this.readerFrag.cInfo != null) {
					mp = MediaPlayer.create(this.readerAct
							.getApplicationContext(),
							Uri.parse(this.readerFrag.cInfo.getBaseURL()
									+ audioTag.getPath()));
				} else if (this.readerFrag.cInfo2 != null) {
					mp = MediaPlayer.create(this.readerAct
							.getApplicationContext(),
							Uri.parse(this.readerFrag.cInfo2.getBaseURL()
									+ audioTag.getPath()));
				}
				if (mp != null) {
					mp.setOnCompletionListener(this);
					mpMap.put(audioTag.getPath(), mp);
				} else {
					mpMap.put("error", null);
				}
			}
			break;
		}
	}

	/**
	 * This is the main method that toggles smil audio user interface between
	 * play and pause methods. This method is also responsible for handling
	 * timing for each smil tag depending on smil tag end time and current audio
	 * position. As part of this, this method also dispatches and cancels timer
	 * when this method gets executed.
	 */
	public void playPauseAudio() {
		try {
			// An index at or past the size means every tag is done, so this only clears
			// mpFinished.
			if (this.smilTagIndex >= this.smilTagsSize) {
				this.mpFinished = null;

				return;
			}

			if (CURRENT_STATE == CURRENT_STATE_PLAYING) {
					// A released player throws IllegalStateException on pause, so the finished one
					// is skipped.
					if (!this.mpCurrent.equals(this.mpFinished)) {
						this.mpCurrent.pause();
					}
				this.setCurrentState(CURRENT_STATE_PAUSE);
				this.cancelTimer();
				Log.e("SMIL event", "SMIL Pause");
				if (this.readerAct.nativeReaderTinCanHandler != null) {
					this.readerAct.nativeReaderTinCanHandler.setSMILTimeSpend(
							"smil", this.readerAct.actualPageNumber);
				}
				this.readerAct.toggleSMILMenuitem(false);

			} else {
				long delay = -1;
				if (CURRENT_STATE == CURRENT_STATE_STOP) {
					this.readerAct.smilTextView.setVisibility(View.VISIBLE);
					this.readerAct.bookSMILMenuBtn.isEnabled();
					this.startNewEvent();
					// Starting a new tag waits for its full length: begin 2000, end 5500 gives
					// 3500 ms.
					delay = this.currAudiotag.getEndTime()
							- this.currAudiotag.getBeginTime();

				}
				// On resume, the wait is the rest of the tag: end 5500 with position 4200 gives
				// 1300 ms. This is skipped for the finished player.
				if (delay == -1) {
					if (!this.mpCurrent.equals(this.mpFinished)) {
						delay = this.currAudiotag.getEndTime()
								- this.mpCurrent.getCurrentPosition();
					}
				}
				System.out.println("-------endTime-------"
						+ this.currAudiotag.getEndTime());
				// If the position is already past the end, the full tag length is used instead.
				if (delay < 0) {
					delay = this.currAudiotag.getEndTime()
							- this.currAudiotag.getBeginTime();
				}
				this.scheduleTimer(delay);

				if ((this.mpFinished == null)
						|| !this.mpFinished.equals(this.mpCurrent)) {
					this.mpCurrent.start();
				}
				this.setCurrentState(CURRENT_STATE_PLAYING);
				this.readerAct.toggleSMILMenuitem(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is a timer logic given to simulate audio start and stop. This is
	 * again given to make sure that audio is played accurately. It also takes
	 * care of when to stop audio for events and completes the smil playback
	 * when all tags in playing smil file are done.
	 * 
	 * @param delay
	 */
	private void scheduleTimer(long delay) {
		// A cancelled Timer cannot schedule again, which is why cancelTimer sets it to null and a
		// new one is made here.
		if (this.timer == null) {
			this.timer = new Timer();
		}
		this.timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// This runs on the timer thread; only the index is advanced here, and view and
				// player work is posted to the UI thread.
				SMILController.this.smilTagIndex = SMILController.this.smilTagIndex + 1;
				// The first tag of the second page removes the last first-page highlight
				// (pageIndex + 1) and rewinds the first page's player.
				if (SMILController.this.smilTagIndex == SMILController.this.readerFrag.smilxmlParser
						.getSeconPageSMILIndex()) {
					SMILController.this.readerAct.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							SMILController.this.readerFrag.readerWebView
							.loadUrl("javascript:RemoveHighlighting('"
							+ SMILController.this.currSpanId
							+ "',"
							+ (SMILController.this.readerFrag.pageIndex + 1)
							+ ");");

							try {
								if(SMILController.this.mpCurrent.isPlaying())
								{
									SMILController.this.mpCurrent.pause();
									SMILController.this.mpCurrent.seekTo(0);

								}	
								
							} catch (IllegalStateException e) {
								e.printStackTrace();
							}

						}
					});
				}
				// The stop state makes the next playPauseAudio start a fresh tag through
				// startNewEvent.
				SMILController.this.CURRENT_STATE = SMILController.CURRENT_STATE_STOP;
				SMILController.this.readerAct.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// If tags remain, the old span is unhighlighted and the next tag plays;
						// otherwise completion runs.
						if (SMILController.this.smilTagIndex < SMILController.this.smilTagsSize) {
							SMILController.this.highlightUnhighlightSpan(false);
							try {
								SMILController.this.playPauseAudio();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							}
							 catch (NullPointerException e) {
								e.printStackTrace();
							}
						} else {
							try {
								SMILController.this.highlightUnhighlightSpan(false);
								SMILController.this.onSMILCompletion();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}


					}

				});

			}

		}, delay);
	}

	/**
	 * This method starts new event from audio time given in smil file. This
	 * method also highlights the text span of the event and switches the
	 * audio file when needed.
	 */
	private void startNewEvent() {
		ParTag parTag = null;
		parTag = (ParTag) this.readerFrag.smilxmlParser
				.getSmilElement(this.smilTagIndex);

		List<SMILElementTimeControl> smilElements = parTag.getEventList();
		for (SMILElementTimeControl smilElement : smilElements) {
			// The player switches and seeks to the tag's begin time only if the previous audio tag
			// asked to stop its audio.
			if (smilElement.getType() == SMILElementTimeControl.TYPE_AUDIO) {
				AudioTag audioTag = (AudioTag) smilElement;
				if (this.isToStopAudio) {
					this.mpCurrent = this.mpMap.get(audioTag.getPath());
					try {

						this.mpCurrent.seekTo(audioTag.getBeginTime());
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
				this.isToStopAudio = audioTag.isToStopAudio();
				this.currAudiotag = audioTag;
			} else if (smilElement.getType() == SMILElementTimeControl.TYPE_TEXT) {
				this.currSpanId = ((TextTag) smilElement).getSpanId();
				this.highlightUnhighlightSpan(true);

			}
		}
	}

	/**
	 * This is a method which also stops the audio completely from audio player.
	 * This method cancels timer only after reporting the spent time and
	 * removing the highlight.
	 * 
	 * @param ignoreResetItem
	 *            true if the current media player is not to be paused and
	 *            rewound
	 */

	public void stopAudio(boolean ignoreResetItem) throws Exception {

		System.out.println("<<smil>> stopAudio mpCurrent " + this.mpCurrent);
		// onSMILCompletion passes true and skips the pause and rewind here.
		if (ignoreResetItem == false) {
			this.mpCurrent.pause();
			this.mpCurrent.seekTo(0);
		}
		Log.e("SMIL event", "SMIL Stop");
		if (this.readerAct.nativeReaderTinCanHandler != null) {
			this.readerAct.nativeReaderTinCanHandler.setSMILTimeSpend("smil",
					this.readerAct.actualPageNumber);
			System.out
					.println(">>>>>>>>>>>><<<<<<<<<<<<  value timespent "
							+ this.readerAct.actualPageNumber);

		} else {
			Log.e("SMIL event", "SMIL Stop NATIVE READER TINCAN HANDLER Null");
		}
		// The highlight is removed before the index resets to 0, so a second-page span gets the
		// right page number.
		this.highlightUnhighlightSpan(false);
		this.CURRENT_STATE = CURRENT_STATE_STOP;
		this.smilTagIndex = 0;
		this.cancelTimer();
		this.mpFinished = null;
		this.readerAct.toggleSMILMenuitem(false);
	}

	/**
	 * This method cancels timer when stop audio is called , on change of media
	 * player state to end or when audio completed all smil tags.
	 */
	private void cancelTimer() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}

	/**
	 * The controller completion logic is called when it finishes playing at end
	 * of the audio file. In auto mode the controller moves to the next page or
	 * resets the smil on the last page.
	 * 
	 * @throws Exception
	 *             the exception
	 */
	public void onSMILCompletion() throws Exception {
		boolean isInAutoMode = this.isInAutoMode();
		// stopAudio resets the index and state before any page move below.
		this.stopAudio(true);

		// to handle two page view
		boolean isLastPage = this.readerAct.isLastPageOfBook();
		boolean isTwoPageView = HTMLPageCreator
				.isTwoPageView(this.readerAct);
		if (!isTwoPageView) {
			try {
				if ((this.mpCurrent != null) && this.mpCurrent.isPlaying()) {
					this.mpCurrent.pause();
					this.mpCurrent.seekTo(0);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		if (isInAutoMode && !isLastPage) {
			// Two-page view moves two pages: pageIndex 4 goes to 6 rather than 5.
			this.readerAct.moveToPage(isTwoPageView ? this.readerFrag.pageIndex + 2
					: this.readerFrag.pageIndex + 1);
			this.isSMILCompletedForPage = true;
		} else if (isInAutoMode && isLastPage) {
			this.isSMILCompletedForPage = true;
			this.readerAct.resetSMIL();
		} else if(!isInAutoMode){
			this.readerAct.toggleSMILMenuitem(false);
		}
		// A player is built again for every path in the map, replacing players released by
		// onCompletion.
		this.createMediaPlayer();

	}

	/**
	 * This actually creates the media player from audio file that needs to be
	 * played. This step is required to reduce playing time lapse which happens
	 * if we create media player instance while playing something. Media player
	 * instance for audio file is created per smil tag.And the same instance is
	 * used for all tags referring to same audio file.
	 */
	private void createMediaPlayer() {
		Set<String> keySet = mpMap.keySet();
		for (String key : keySet) {
			MediaPlayer mp = this.mpMap.get(key);
			if (mp != null) {
				try {
					mp.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mp = null;
			if (this.readerFrag.cInfo != null) {
				mp = MediaPlayer.create(this.readerAct.getApplicationContext(),
						Uri.parse(this.readerFrag.cInfo.getBaseURL() + key));
			} else if (this.readerFrag.cInfo2 != null) {
				mp = MediaPlayer.create(this.readerAct.getApplicationContext(),
						Uri.parse(this.readerFrag.cInfo2.getBaseURL() + key));
			}
			if (mp != null) {
				mp.setOnCompletionListener(this);
				this.mpMap.put(key, mp);
			} else {
				System.out.println("<><><><>---error in SMIl");
				this.mpMap.put("error", null);
			}
		}

	}

	/**
	 * This method adds high lights span in web view to match playing audio by
	 * using web view javascript evaluator.
	 * 
	 * @param isHighlight
	 *            is true if need to highlight.
	 */
	private void highlightUnhighlightSpan(boolean isHighlight) {
		if (this.currSpanId != null) {
			// Page numbers are 1-based. Tags from the second-page index on belong to the next
			// page: pageIndex 4 and second-page index 6 put tag 7 on page 6. A value of -1 means
			// there is no second page.
			int pageNumber = this.readerFrag.pageIndex + 1;
			if(this.readerFrag.smilxmlParser.getSeconPageSMILIndex() != -1 && this.smilTagIndex >= this.readerFrag.smilxmlParser.getSeconPageSMILIndex()){
				pageNumber ++;
			}
			if (isHighlight) {
				// Highlighting follows the switch, but removal always runs.
				if (this.readerAct.switchTextHighlight.isChecked()) {
					this.readerFrag.readerWebView
							.loadUrl("javascript:HighlightText('"
									+ this.currSpanId + "',"
									+ pageNumber
									+ ");");
				}
			} else {
				this.readerFrag.readerWebView
						.loadUrl("javascript:RemoveHighlighting('"
								+ this.currSpanId + "',"
								+ pageNumber
								+ ");");
			}
		}
	}

	/**
	 * This method should exclusively be called when a user goes to new page or
	 * exits reader.
	 */

	public void releaseResources() {
		System.out.println("--------releaseResources----------"
				+ this.mpMap.size());
		if (!(this.mpMap.size() == 0)) {
			// The index is set to the size so that a later playPauseAudio returns at once.
			this.smilTagIndex = this.smilTagsSize;
			this.cancelTimer();
			Set<Map.Entry<String, MediaPlayer>> entrySet = this.mpMap.entrySet();
			for (Map.Entry<String, MediaPlayer> entry : entrySet) {
				MediaPlayer mediaPlayer = entry.getValue();

				if (mediaPlayer != null) {
					try {
						mediaPlayer.stop();
						mediaPlayer.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			this.mpMap.clear();
			if (!this.isInAutoMode()) {
				this.readerAct.toggleSMILMenuitem(false);
			}
			this.highlightUnhighlightSpan(false);
		}
	}

	/**
	 * This method pauses audio while onStop call as well as managing pause and
	 * highlighted span text.
	 * 
	 * @param highLightAudioSon
	 *            true if we need to toggle highlighted span as well.
	 * @param currentState
	 *            state to set after pausing a playing audio
	 */
	public void pauseAudioOnStop(boolean highLightAudioSon, byte currentState) {
		System.out
				.println("-------------SMILAudioPlayer--------------pauseAudioOnStop");

		switch (this.CURRENT_STATE) {

		// This case falls through on purpose, so a pause from playing also gets the unhighlight of
		// the pause case.
		case CURRENT_STATE_PLAYING:
			try {
				if ((this.mpCurrent != null) && this.mpCurrent.isPlaying()) {
					this.mpCurrent.pause();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			this.setCurrentState(currentState);
			this.cancelTimer();
		case CURRENT_STATE_PAUSE:
			if (highLightAudioSon) {
				this.highlightUnhighlightSpan(false);
			}
			break;
		}
	}

	/**
	 * Gets the cURRENT_STATE current state of SMIL controller.
	 * 
	 * @return the cURRENT_STATE current state of SMIL controller
	 */
	public byte getCURRENT_STATE() {
		return this.CURRENT_STATE;
	}

	/**
	 * On text switch in SMIL controller for highlighted span in web view from
	 * SMIL info button in menu.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		this.readerAct.setSwitchHighLightIsChecked(isChecked);
		// While stopped there is no current span on the page to change.
		if (CURRENT_STATE != CURRENT_STATE_STOP) {
			this.highlightUnhighlightSpan(isChecked);
		}

	}

	/**
	 * This method is called when a MediaPlayer finishes playing; it is marked
	 * as finished and released so as not to play it again.
	 * 
	 * @param mp
	 *            the media player that completed
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		this.mpFinished = mp;
		// The player stays in mpMap after release until createMediaPlayer() replaces it.
		mp.stop();
		mp.release();
	}

	/**
	 * Checks if is smIL is in automatic mode SMILController event's listener for
	 * auto and manual state of toggle button
	 */
	public boolean isInAutoMode() {
		return this.readerAct.cbAutoManual.isChecked();
	}

	/**
	 * Sets the auto manual toggle button state depending on page open.
	 * 
	 * @param b
	 *            true if auto is set.
	 */
	public void setAutoManual(boolean b) {
		this.readerAct.cbAutoManual.setChecked(b);
	}

	/**
	 * Sets player state.
	 * 
	 * @param CURRENT_STATE
	 *            for current audio state
	 */
	private void setCurrentState(byte CURRENT_STATE) {
		this.CURRENT_STATE = CURRENT_STATE;
	}


	/**
	 * Checks if is smil completed for page.
	 *
	 * @return true, if is smil completed for page
	 */
	public boolean isSMILCompletedForPage() {
		return this.isSMILCompletedForPage;
	}
	

	/**
	 * This method checks for errors in creating media player.
	 * 
	 * @return true if any error occured in creating media player.
	 */
	public boolean isErrorOccuredInCreatingMediaPlayer() {
		// Any failed player creation, on any path, reports an error.
		return this.mpMap.containsKey("error") ? true : false;
	}

	/**
	 * <pre>
	 * Auto smil mode:
	   state1: 
	   a) on tapping page2,page3,page4 ---  perform stop and reset and continue audio 
 	   b) on authored page change - stop and continue audio
 	   
	   state2:
	   a) on tapping page icon - stop and continue audio
	   b) on authored page change - stop and continue audio
	   
	   state 3: 
	   a) on tapping page icon - reset audio and play from start
	   b) on authored page change - reset audio and play from start
	   
	   Manual mode:
	   a) on tapping page icon - stop and continue audio
	   b) on authored page change  - reset audio and load page
	 * </pre>
	 * 
	 * @param isPageSweptManually
	 *            to differentiate between manually swept pages and
	 *            automatically swept pages.
	 */
	public void stopSMILPlayer(boolean isPageSweptManually) {
		SMILController smilAudioPlayer = this.readerAct.getSmilAudioPlayer();
		if (smilAudioPlayer != null) {
			byte currentSMILPlayerState = smilAudioPlayer.getCURRENT_STATE();
			boolean isAutoMode = smilAudioPlayer.isInAutoMode();
			System.out.println("<-->smil isSMILinAutoMode" + isAutoMode);
			// Manual mode always resets, whatever the state.
			if (!isAutoMode) {
				System.out.println("<-->smil isSMILinAutoMode1");
				this.readerAct.resetSMIL();
			} else {
				if (isAutoMode) {
					System.out.println("<-->smil in else condition");
					switch (currentSMILPlayerState) {
					case SMILController.CURRENT_STATE_PLAYING:
						System.out.println("<-->smil isSMILinAutoMode CURRENT_STATE_PLAYING");
						// A manual swipe while playing pauses and keeps the PLAYING state, then
						// releases every player.
						if (isPageSweptManually) {
							System.out.println("<-->smil in else conditions if");
							smilAudioPlayer.pauseAudioOnStop(true,
									SMILController.CURRENT_STATE_PLAYING);
							smilAudioPlayer.releaseResources();
						} else {
							System.out.println("<-->smil in else conditions else");
							System.out.println("<-->smil readerAct.resetSMIL");
							readerAct.resetSMIL();
						}
						break;
					case SMILController.CURRENT_STATE_PAUSE:
						System.out.println("<-->smil isSMILinAutoMode CURRENT_STATE_PAUSE");
						if (this.mpCurrent != null) {
							System.out.println("<-->smil readerAct.resetSMIL");
							this.readerAct.resetSMIL();
						} else {
							smilAudioPlayer.releaseResources();
						}
						break;
					default:
						// In the stop state, the resource attempt is reported 5 s later, with the
						// page number read when the report runs.
						Handler handle = new Handler();
						handle.postDelayed(new Runnable() {

							@Override
							public void run() {
								System.out
										.println("============== page number at smil controller =============  "
												+ readerAct.actualPageNumber);
								Log.e("SMIL event",
										"SMIL Resource Attempted");
								if (readerAct.nativeReaderTinCanHandler != null) {
									readerAct.nativeReaderTinCanHandler
											.setProductResourceAttempt(
													"smil",
													readerAct.actualPageNumber);
									System.out
											.println(">>>>>>>>>>>><<<<<<<<<<<<  value at resource attempt "
													+ readerAct.actualPageNumber);

								}
							}
						}, 5000);
						break;
					}
					// Dialogs are hidden in every auto-mode branch.
					this.readerAct.hideDialogs();
				}
			}
		}
	}

	/**
	 * Gets the page index of the fragment whose smil is playing.
	 */
	public int getPageIndexForPlayingSmil() {
		return this.readerFrag.pageIndex;
	}
	
	

}
