/*
 * Plays the video file named by the "vedioPath" intent extra in a VideoView with
 * CustomMediaController attached. The activity publishes itself and the view through
 * LaunchPadConstants so that other code can reach the player. It closes on any touch it receives
 * itself and whenever it is paused, and stops playback on pause.
 */
package com.prirara.childbrowsers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evderex.R;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.Orientation;

public class CustumVideoPanel extends Activity 
{

	private String vedioPath;
	private VideoView videoView;
	private LinearLayout linearLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Orientation.disableRotationLandScape(this);
		setContentView(R.layout.vediopanel);
        linearLayout = (LinearLayout)findViewById(R.id.testLayout);
        linearLayout.setOnClickListener(new View.OnClickListener() 
        {
                public void onClick(View v) 
                {
                }
        });
		LaunchPadConstants.videoActivity = this;
        Intent intent = getIntent();
        vedioPath = intent.getExtras().getString("vedioPath");
        videoView = (VideoView)findViewById(R.id.videoview);
        LaunchPadConstants.playView = videoView;
        // These are read before layout has run, so both sizes are 0 here.
        LaunchPadConstants.normalHeight = videoView.getHeight();
        LaunchPadConstants.normalWidth  = videoView.getWidth();
        videoView.setVisibility(View.VISIBLE);
        startPlay();
 	}
	@Override
	protected void onPause() 
	{
		super.onPause();
		videoView.stopPlayback();
		// Finishing on pause ends the activity when it is left, instead of keeping it in the back
		// stack.
		finish();
	}
	
	public void startPlay() 
	{ 
		 videoView.setVideoPath(vedioPath);
		 MediaController mc = new CustomMediaController(this); 
		 mc.setMediaPlayer(videoView);
		 videoView.setMediaController(mc);
		 videoView.requestFocus();
		 videoView.start();
		 LaunchPadConstants.playView = videoView;
	} 
	
	public void stopPlay()
	{
		videoView.stopPlayback();
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Touches not consumed by child views reach this method and close the panel.
		finish();
		return super.onTouchEvent(event);
	}
}
