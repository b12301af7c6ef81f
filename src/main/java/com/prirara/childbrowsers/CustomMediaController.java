/*
 * Extends MediaController so the control bar stays visible until hidden. It also adds a pair of
 * buttons that switch the shared LaunchPadConstants.playView between the stored screen size and a
 * fixed 400 by 500 layout. Both buttons sit at the same spot. Each click hides the pressed button
 * and shows the other, so only one is visible at a time.
 */
package com.prirara.childbrowsers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evderex.R;
import com.prirara.launchpad.constants.LaunchPadConstants;

public class CustomMediaController extends MediaController
{
	Context context;
	VideoView videoView;
	
	public CustomMediaController(Context context,AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
	}
	
	public CustomMediaController(Context context, boolean useFastForward) 
	{
		super(context, useFastForward);
		this.context = context;
	}
	
	public CustomMediaController(Context context) 
	{
	  super(context);
	  this.context = context;
	}	

    public void show(int timeout)
	{
	      // A timeout of 0 keeps the bar shown until hide is called, whatever timeout the caller
	      // asked for.
	      super.show(0);
	}
	
	public void setDisplayVedio(VideoView vediew)
	{
		this.videoView = vediew;
	}
	
	public void setAnchorView(View view) 
	{
		  super.setAnchorView(view);

		  final Button fullScreen = new Button(context);
		  fullScreen.setBackgroundResource(R.drawable.fullscreen_0002);
		  FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(30,30);  
		  params.gravity = Gravity.RIGHT;
		  params.rightMargin = 20;
		  params.topMargin = 10;
		  // Both buttons are added again on each call, after the parent has set up its anchor.
		  addView(fullScreen , params);
		  
		  
		  final Button normalScreen = new Button(context);
		  normalScreen.setBackgroundResource(R.drawable.fullscreen_0002);
		  FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(30,30);  
		  params1.gravity = Gravity.RIGHT;
		  params1.rightMargin = 20;
		  params1.topMargin = 10;
		  addView(normalScreen , params1);
		  
		  // 4 is View.INVISIBLE, so the normal-screen button starts hidden under the full-screen
		  // one.
		  normalScreen.setVisibility(4);
		  fullScreen.setOnClickListener(new View.OnClickListener()
		  {
			  public void onClick(View v) 
			  {
				  fullScreen();
				  normalScreen.setVisibility(View.VISIBLE);
				  fullScreen.setVisibility(4);
			  }
		  });
		  
		  normalScreen.setOnClickListener(new View.OnClickListener() 
		  {
				  public void onClick(View v)
				  {
					  normalScreen();
					  normalScreen.setVisibility(4);
					  fullScreen.setVisibility(View.VISIBLE);
				  }
		  });

	}
	
	public void fullScreen()
	{
		android.widget.LinearLayout.LayoutParams FullScreenParams = new LinearLayout.LayoutParams(LaunchPadConstants.SCREEN_WIDTH,LaunchPadConstants.SCREEN_HEIGHT );
		LaunchPadConstants.playView.setLayoutParams(FullScreenParams);
	}
	
	public void normalScreen()
	{
		// The normal size is a fixed 400 by 500 pixels, not the normalWidth and normalHeight
		// stored by CustumVideoPanel.
		android.widget.LinearLayout.LayoutParams normalParams = new LinearLayout.LayoutParams(400,500 );
		LaunchPadConstants.playView.setLayoutParams(normalParams);	
	}
	
	
}
