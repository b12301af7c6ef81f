package com.prirara.childbrowsers;

import android.media.MediaPlayer;
import android.webkit.WebView;

import com.prirara.launchpad.constants.LaunchPadConstants;

import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays one clip at a time for the page and reports progress back by loading javascript: URLs into
 * the same WebView.
 */
public class Audio_Vedio_Player implements Audio_Vedio_Interface {
	MediaPlayer mediaPlayer;
	String recordingParameter;
	int getCurrentPlayLocation;
	 WebView webView;
	 Timer   TimePlay;
	 /**
	  * Set to true once a track has started, so the next "play" resumes it instead of reopening
	  * the file; "stop", a track that fails to open and the end of a glossary clip clear it.
	  */
	 boolean isPause=false;
	 /**
	  * -1 means no track is playing; StopAudio restores this value.
	  */
	 int currentPlayingTime=-1;
	static final String AUDIO_FILE_EXT_MP4 = ".mp3";
	static final String VEDIO_FILE_EXTENSION = ".mp4";
	
	@Override
	public void processPlayingFunctionality(String inputData , WebView view) {
		webView=view;
		// inputData is "command#argument", such as "seek#12" or "play#audio/a.mp3". Both parts are
		// required even for stop and pause, or objArg[1] throws.
		String[] objArg=inputData.split("#");
		String funcName=objArg[0];
		String trackName=objArg[1];
		String launchPath=LaunchPadConstants.BOOK_LAUNCH_PATH.replaceAll("index.html", "").replaceAll("file:///", "");
		String audioPath=launchPath+trackName;
		if(funcName.equalsIgnoreCase("play"))
		{
			if(isPause==false)
			{

				playAudio("/"+audioPath);
				isPause=mediaPlayer!=null;
			}else
			{
				resumeAudio();
			}
		}
		else if(funcName.equalsIgnoreCase("stop"))
		{
			StopAudio();
			isPause = false;
		}else if(funcName.equalsIgnoreCase("seek"))
		{
			// For seek, the second part is a whole number of seconds, not a track name.
			int seekLength=Integer.parseInt(trackName);
			seekAudioToParticularPosiont(seekLength);
		}else if(funcName.equalsIgnoreCase("pause"))
		{
		 pauseAudio();
		}else if(funcName.equalsIgnoreCase("play-glossary"))
		{
			startGlossaryAudio("/"+audioPath);
		}else if(funcName.equalsIgnoreCase("stop-glossary"))
		{
			stopGlossaryAudio();
		}
	}
	
    public void playAudio(String audioPath) {
        try {
        	// A glossary clip still in the shared player is stopped first.
        	StopAudio();
        	TimePlay = new Timer();
            mediaPlayer = new MediaPlayer();
            try {
                 FileInputStream fileInputStream = new FileInputStream(audioPath);//create a file input stream around the file object
                 mediaPlayer.setDataSource(fileInputStream.getFD());
            } catch (Exception e) 
            {

            }                
            // prepare() blocks until the file is ready, so the duration read next is valid before
            // start().
            mediaPlayer.prepare(); //might take long! (for buffering, etc)
            int durarionOfMediaFile=mediaPlayer.getDuration();
            sendMediaDuaration(durarionOfMediaFile);
            mediaPlayer.start();
            // Reported time is counted from timer ticks, not read from the player. Starting at -1,
            // the first tick reports 99 ms and each later tick adds 100.
            TimePlay.schedule(new TimerTask() 
            	{
                  @Override
                  public void run() 
                  {
                	  currentPlayingTime=currentPlayingTime+100;
                      sendPlayingUpdate();
  	              }
                }, 0, 100);
            sendPlayingUpdate();
            // Only a natural end tells the page nativeAudioEnded; a "stop" command from the page
            // does not.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
    			{
                    public void onCompletion(MediaPlayer mp) {
                    StopAudio(true);
                  	}
    	     }); 
         } catch (Exception e) 
         {
        	 // The track could not be opened: the player is dropped and the page told it ended.
        	 mediaPlayer.release();
        	 mediaPlayer=null;
        	 StopAudio(true);
         }
    }
    
    /**
     * Resumes from the position saved by pauseAudio or seek. A running Timer is cancelled and a new
     * one made, because a cancelled java.util.Timer cannot schedule again.
     */
    public void resumeAudio() 
    {
        try 
        {
              if(TimePlay != null)
              {
            	  TimePlay.cancel();
              }
              mediaPlayer.seekTo(getCurrentPlayLocation);
              mediaPlayer.start();
              TimePlay = new Timer();
              TimePlay.schedule(new TimerTask() 
             	{
                       @Override
                       public void run() 
                       {
                    	   currentPlayingTime=currentPlayingTime+100;
                    	   sendPlayingUpdate();
                          }
                 }, 0, 100);

          } catch (Exception e) 
          {

          }
    }
    
    public void StopAudio()
    {
    	StopAudio(false);
    }
    
    /**
     * Stops playback; the page is notified only when bSendCallbackToJS is true.
     * @param bSendCallbackToJS
     */
    public void StopAudio(Boolean bSendCallbackToJS) 
    {
    	try
        {
        	// Resetting both fields makes the next "play" open the file fresh and restart the
        	// counter.
        	isPause = false;
        	currentPlayingTime=-1;
        	if(TimePlay != null)
        	{
        		 TimePlay.cancel();
        	}
        	if(bSendCallbackToJS)
        	{
        	 	String stopPlaying="MG.MediaSyncOperator.prototype.nativeAudioEnded()";
        		webView.loadUrl("javascript:"+stopPlaying);
        	}
        	if(mediaPlayer != null)
        	{
	            mediaPlayer.stop();
	            mediaPlayer.release();
        	}
          	// A released MediaPlayer cannot be reused, so the reference is dropped.
          	mediaPlayer=null;

        } catch (Exception e) 
        {

        }
    }
    
    /**
     * @param seconds
     */
    public void seekAudioToParticularPosiont(int seconds)
    {
    	try
    	{
    		// Converts seconds to milliseconds. Math.abs makes negative input positive, so -5
    		// seeks to 5000 ms.
    		currentPlayingTime=Math.abs(seconds*1000);
    		sendPlayingUpdate();
    		getCurrentPlayLocation=currentPlayingTime;
    		resumeAudio();
    	 }
    	 catch (Exception e) 
         {

         }
    }
    
    public void pauseAudio()
    {
    	 try
     	{
    		 if(TimePlay != null)
    		 {
    			 TimePlay.cancel();
    		 }
    		// Position is kept twice: getCurrentPlayLocation for resumeAudio's seek, and
    		// currentPlayingTime so counting continues from the real position.
    		int currentTime=Math.abs(mediaPlayer.getCurrentPosition());
			getCurrentPlayLocation=mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
    		currentPlayingTime=currentTime;
    	 }
    	 catch (Exception e) 
	     {

	     }
    }
    
    /**
     * Also called from the Timer's background thread every 100 ms, so the script is posted to the
     * WebView's own thread.
     */
    public void sendPlayingUpdate()
    {
    	  final String mediaSynchronize="MG.MediaSyncOperator.prototype.nativeAudioStarted("+currentPlayingTime+")";
		  webView.post(new Runnable() {
			  public void run() {
				  webView.loadUrl("javascript:"+mediaSynchronize);
			  }
		  });
    }
    
    /**
     * @param durarionOfMediaFile
     */
    public void sendMediaDuaration(int durarionOfMediaFile)
    {
    	
    	// Duration is sent in whole seconds by integer division, so 65432 ms is reported as 65.
    	String mediaDuaration="MG.MediaSyncOperator.prototype.setNativeDuration("+(durarionOfMediaFile/1000)+")";
		webView.loadUrl("javascript:"+mediaDuaration);
    }
    
    /**
     * Uses the same mediaPlayer field as the main track, which is stopped first. The page is told
     * glossary play has started before the file is opened.
     */
    public void startGlossaryAudio(String audioPath)
    {
    	try
        {
    		String mediaSynchronizeGlossaryPlay="MG.MediaSyncOperator.prototype.setGlossaryAudioStatusPlay()";
    		webView.loadUrl("javascript:"+mediaSynchronizeGlossaryPlay);
    		StopAudio();
    		mediaPlayer = new MediaPlayer();	
    		try 
    		{
    			FileInputStream fileInputStream;
    			fileInputStream = new FileInputStream(audioPath);//create a file input stream around the file object
    			mediaPlayer.setDataSource(fileInputStream.getFD());
    		} catch (Exception e) 
    		{
    			
    		}                
    			mediaPlayer.prepare(); //might take long! (for buffering, etc)
    			mediaPlayer.start();
    			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
    			{
    			public void onCompletion(MediaPlayer mp) 
    			{
    				Audio_Vedio_Player.this.stopGlossaryAudio();
    				}
    	     }); 
    	 }catch (Exception e) 
         {
    		 // The clip could not be opened: the player is dropped and the page told it stopped.
    		 mediaPlayer.release();
    		 mediaPlayer=null;
    		 stopGlossaryAudio();
         }
    }
    
	/**
	 * Stops whatever clip the shared player holds, with the main track's timer, and tells the page
	 * the glossary audio stopped.
	 */
	public void stopGlossaryAudio() 
	{
		 try
          {
        		isPause = false;
        		if(TimePlay != null)
        		{
        			TimePlay.cancel();
        		}
        		String mediaSynchronizeGlossaryStop="MG.MediaSyncOperator.prototype.setGlossaryAudioStatusStop()";
        		webView.loadUrl("javascript:"+mediaSynchronizeGlossaryStop);
        		if(mediaPlayer != null)
              	{
      	            mediaPlayer.stop();
      	            mediaPlayer.release();
              	}
            	mediaPlayer=null;

           } catch (Exception e) 
           {

           }
	}
}
