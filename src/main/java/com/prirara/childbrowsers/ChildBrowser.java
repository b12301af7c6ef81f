/*
 * Hosts a WebView whose page drives native features by navigating to "js-frame:" URLs.
 * ChildBrowserClient intercepts each such URL, rewrites it into a "name:argument" string and
 * dispatches it to the audio, video, recording or session handlers. Each handler is created on
 * first use and reused afterwards. The page URL is loaded only on the first onResume after
 * creation. On every pause the session is saved through the WebView and any audio in the shared
 * player is stopped.
 */
package com.prirara.childbrowsers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evderex.R;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.MagicBoxWebView;
import com.prirara.launchpad.utilities.Orientation;
import com.prirara.launchpad.utilities.SaveSessionData;

/**
* Shows the content in a WebView and handles the js-frame: calls made by the page.
*/

public class ChildBrowser extends Activity 
{

	protected static final String LOG_TAG = "ChildBrowser";
    private MagicBoxWebView webview;
    public Recorder recorder;
    public Audio_Vedio_Player audio_Vedio_Player;
    NativeInterface nativeInterface;
    PlayVedio playVedio=null;
    /**
     * Stays true until the first onResume loads LaunchPadConstants.url, so returning from another
     * activity such as the video panel keeps the page as it is.
     */
    boolean isNewLaunch=true;

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @SuppressLint("SetJavaScriptEnabled") @TargetApi(Build.VERSION_CODES.JELLY_BEAN) @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.child_browser);
        Orientation.disableRotationLandScape(this);
        this.webview = (MagicBoxWebView) this.findViewById(R.id.webView);
       
        WebViewClient client = new ChildBrowserClient();
        webview.setWebViewClient(client);
        
        nativeInterface=new NativeInterface();
        // Page script reaches the nativeInterface object under this name.
        webview.addJavascriptInterface(nativeInterface, "NativeInterface");
    }
    
    /**
     * @see android.app.Activity#onPause()
     */
    @Override
	public void onPause()
    {
    	super.onPause();
    	// This runs on every pause, not only on exit, so audio stops whenever another activity
    	// comes to the front.
    	forcefullySaveSessionData();
	}
    
    /**
     * @see android.app.Activity#onResume()
     */
    @Override
	protected void onResume() 
    {
       super.onResume();
      if(isNewLaunch)
      {
        webview.loadUrl(LaunchPadConstants.url);
    	isNewLaunch=false;
      }
    }

    
    /**
     * Stops the loading and finishes the current ChildBrowser activity
     */
    private void closeDialog() 
    {
        this.webview.stopLoading();
        this.finish();
    }
    
    /**
     * ChildBrowserClient
     *
     */
    private class ChildBrowserClient extends WebViewClient 
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) 
        {
        	boolean diff=false;
        	if(url.startsWith("js-frame:"))
        	{
        		// For "js-frame:playAndAudio:play%23t.mp3" the split gives
        		// ["js-frame","playAndAudio","play%23t.mp3"], so array becomes
        		// "playAndAudio:play%23t.mp3". Anything after a third colon is dropped.
        		String[] arg=url.split(":");
        		String function=arg[1];
        		String array="";
        		if(arg.length>2)
        		{
        			array=arg[2];
        			array = function+":"+array;
        		}
        		else
        		{
           		  array = function;
        		}
        		// %23 is the URL-encoded '#'. It is restored here because the handlers split their
        		// argument on '#' into a command and a track name.
        		array=array.replaceAll("%23", "#");
	    		myCustomFunction(array,view);
        	}else if(url.endsWith("&callback=")) // loaded by the WebView
        	{
        		
        	}else if(url.endsWith("?callback=")) // loaded by the WebView
        	{
        		
        	}else 
        	{
	    		// URLs ending in Activity.html or index.html return false, so the WebView loads
	    		// them itself, and any other URL returns true and is not loaded. For index.html
	    		// with a content id set, the classic reader page is requested as well.
	    		if(url.endsWith("Activity.html") || url.endsWith("index.html"))
	    		{
	    			if(url.endsWith("index.html") && LaunchPadConstants.ContentId != -1)
	    			{
	    				view.loadUrl("file:///"+LaunchPadConstants.BOOK_SHELF_DATA_PATH+"classicreader/index.html");
	    			}
	    		}
	    		else
	    		{
	    			diff=true;
	    		}
        	}
	    return diff;
        }
        
        @Override
        public void onLoadResource(WebView view, String url) {
            // An ad resource loaded while the hit-test result has a known type (greater than 0) is
            // opened through ACTION_VIEW in another app, and this WebView stops loading.
            if (url.contains("googleads") && view.getHitTestResult().getType() > 0) {
                Intent gMarketIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                view.getContext().startActivity(gMarketIntent);
                view.stopLoading();
            }
        }

        public void myCustomFunction(String array,WebView view)
        {
        	String[] arg=array.split(":");
        	String fnName=arg[0];
        	String objFunc=null;
        	if(arg.length>1){
        		// objFunc stays null when no argument follows the name.
        		objFunc=arg[1];
        	}
        	if(fnName.equalsIgnoreCase("closeContentViewer"))
            {
                closeDialog();
            }        
        	else if(fnName.equalsIgnoreCase("initAudioRecorder"))
        	{
        		if(recorder==null){
        			recorder=new Recorder();
        		}
        		recorder.setMediaDuration(objFunc);
        	}    	
        	else if(fnName.equalsIgnoreCase("playAndAudio"))
        	{
        		if(audio_Vedio_Player==null)
        		{
        			// The player is created once and published in LaunchPadConstants, so the same
        			// instance and its play/pause state serve every later command.
        			audio_Vedio_Player=new Audio_Vedio_Player();
        			LaunchPadConstants.audio_Vedio_Player_current=audio_Vedio_Player;
        		}
        		audio_Vedio_Player.processPlayingFunctionality(objFunc,view);
        	}
        	else if(fnName.equalsIgnoreCase("playAndVideo"))
        	{
        		if(playVedio==null)
        		{
        			playVedio=new PlayVedio();
        		}
        		playVedio.processVedioPlayingFunctionality(objFunc,LaunchPadConstants.launchPath,view,ChildBrowser.this);
        	}
        	else if(fnName.equalsIgnoreCase("audioRecorder"))
        	{
        		if(recorder==null)
        		{
        			recorder=new Recorder();
        		}
        		recorder.processRecordigFunctionality(objFunc,view);
        	}
        	else if(fnName.equalsIgnoreCase("readSession"))
        	{
        		// A new handler is made for each call, so no session state is kept in this
        		// activity.
        		SaveSessionData sessionHandler = new SaveSessionData();
        		sessionHandler.readSessionData(view);
        	}
        	else if(fnName.equalsIgnoreCase("saveSession"))
        	{
        		SaveSessionData sessionHandler = new SaveSessionData();
        		sessionHandler.setTextForView(arg[1], view);
        	}
        }
        
        
	 }

	/**
	 * Saves the session data and stops any playing audio
	 */
	public void forcefullySaveSessionData() 
    {
    	SaveSessionData sessionHandler = new SaveSessionData();
    	sessionHandler.forcefullySaveSessionData(webview);

		// StopAudio alone stops the shared player without telling the page. stopGlossaryAudio also
		// sends the glossary stop status, so a clip that was playing is not left marked as
		// playing.
		if (audio_Vedio_Player != null) {
			audio_Vedio_Player.StopAudio();
			audio_Vedio_Player.stopGlossaryAudio();
		}
	}
}
