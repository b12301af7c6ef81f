/*
 * Carries out the page's '#'-separated video commands. "play" opens CustumVideoPanel on the track
 * path resolved against the launch directory, and "stop" hides and stops the VideoView last
 * published in LaunchPadConstants.playView.
 */
package com.prirara.childbrowsers;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import com.prirara.launchpad.constants.LaunchPadConstants;

public class PlayVedio 
{
	WebView webView;
	VideoView videoView ;
	public void processVedioPlayingFunctionality(String inputData , String launchPath, WebView view, Context context) 
	{
		webView = view;
		videoView = LaunchPadConstants.playView;
		String[] objArg=inputData.split("#");
		String funcName=objArg[0];
		String trackName=objArg[1];
		String s=launchPath.replaceAll("index.html", "");
	    s=s.replaceAll("file:///", "");
		String audioPath=s+trackName;

		if(funcName.equalsIgnoreCase("play"))
		{
			Intent intent = new Intent(context,CustumVideoPanel.class);
			intent.putExtra("vedioPath",audioPath);
			context.startActivity(intent);
		}
		else if(funcName.equalsIgnoreCase("stop"))
		{
			videoView.setVisibility(View.INVISIBLE);
			videoView.stopPlayback();
		}	
	}

}
