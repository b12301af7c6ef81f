/*
 * Shows a web page's full-screen video view in an untitled dialog. onCreateView puts
 * chromeClient.mCustomView into the container, and onDestroy removes it and clears the field.
 * Pausing dismisses the dialog, so leaving the screen also closes the full-screen view.
 */
package com.prirara.reader;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evderex.R;

public class VideoFullScreenFragment extends DialogFragment
{
	ReaderWebChromeClient chromeClient;
	FrameLayout customViewContainer ;
	
	public VideoFullScreenFragment(ReaderWebChromeClient webChromeClient)
	{
		chromeClient = webChromeClient;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
	    View view = inflater.inflate(R.layout.video_fullscreen_fragment, container, false);
	    customViewContainer = (FrameLayout) view.findViewById(R.id.customViewContainer);
		customViewContainer.addView(chromeClient.mCustomView);
		return view;
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		// Detaching the view from this container lets it be added to another parent later.
		customViewContainer.removeView(chromeClient.mCustomView);
		chromeClient.mCustomView = null;
	}
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
           
    }
	
	@Override
	public void onPause() 
	{
	    super.onPause();
	    dismiss();
	}
}
