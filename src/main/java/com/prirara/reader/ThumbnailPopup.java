/*
 * Shows a themed popup holding the thumbnail strip and a toggle button that dismisses it. The
 * constructor taking the activity inflates the layout, applies theme images and colors, and sets a
 * fresh ThumbnailAdapter on the pager. When the content view attaches to a window, the strip
 * scrolls to the reader's current page.
 */
package com.prirara.reader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.evderex.R;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.reader.theme.ThemeItem;

public class ThumbnailPopup extends PopupWindow implements View.OnAttachStateChangeListener
{
	
	ReaderLaunchActivity readerAct;
	Button tvBtn ;
	ViewPager thumbnailPager ;
	
	/**
	 * These two constructors leave readerAct and the views null, so only the activity constructor
	 * builds usable content.
	 */
	public ThumbnailPopup() {
		super();
	}
	
	public ThumbnailPopup(Context context) {
		super(context);
	}
	
	public ThumbnailPopup(ReaderLaunchActivity act)
	{
		readerAct = act;
		LayoutInflater inflator = (LayoutInflater) readerAct.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popUpView = inflator.inflate(R.layout.thumbnailpopup, null);
		popUpView.addOnAttachStateChangeListener(this);
		setContentView(popUpView);
		
		// Because the popup is focusable and outside-touchable and has a background set, taps
		// outside the popup dismiss it.
		setFocusable(true);
		setOutsideTouchable(true);
		
		setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
    	// The popup spans the full width, and its height wraps the content.
    	setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    	
    	setAnimationStyle(R.style.ThumbnailAnimation); 
		tvBtn = (Button)popUpView.findViewById(R.id.tvBtn);
		thumbnailPager = (ViewPager)popUpView.findViewById(R.id.thumbnailPager);
		
		tvBtn.setOnClickListener(tvBtnClicked);
		
		setUpReaderTheme();
		resetThumbnails();
	}
	
	void setUpReaderTheme()
	{
		// One try block covers both items, so a missing toggle item also skips the pager
		// background color.
		try
		{
			ThemeItem toggleItem = readerAct.readerThemeParser.themeDict.get("Thumbnail_View_Toggle_Btn");
			String imageName = toggleItem.getElementImage().getSelectedImage();
			LaunchPadUtilities.loadBitmapAsynchronously(null, tvBtn,readerAct.readerThemeParser.imagesPath+imageName);
	
		
			ThemeItem thumbnailViewItem = readerAct.readerThemeParser.themeDict.get("Thumbnail_View");
			String colorCode = thumbnailViewItem.getBackgroundColor().getNormalColor();
			thumbnailPager.setBackgroundColor(Color.parseColor(colorCode));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void resetThumbnails()
	{
		// Clearing the adapter first makes the pager drop the old adapter's cells before the new
		// adapter is set.
		thumbnailPager.setAdapter(null);
		ThumbnailAdapter thumbAdapter = new ThumbnailAdapter(readerAct);
		thumbnailPager.setAdapter(thumbAdapter);
	}
	

	View.OnClickListener tvBtnClicked = new View.OnClickListener() 
	{	
		@Override
		public void onClick(View view) 
		{
			ThumbnailPopup.this.dismiss();
		}
	};
	
	@Override
	public void onViewAttachedToWindow(View view) {
		// Uses the reader pager's current item as the strip position and scrolls there with
		// animation.
		thumbnailPager.setCurrentItem(readerAct.pager.getCurrentItem(),true);
	}
	
	@Override
	public void onViewDetachedFromWindow(View view) {
	}
	
}
