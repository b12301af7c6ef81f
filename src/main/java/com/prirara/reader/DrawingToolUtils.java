/*
 * Runs the reader's floating drawing toolbar. It looks up the themed images for each tool button
 * once, at construction. It wires click handlers onto buttons held by the reader fragment and
 * turns each user action into a javascript: URL loaded into the fragment's web view. No drawing
 * state lives here: the fragment's isPen/isHighlter flags, its two palette flags, the color
 * button's tag ("1" to "5") and its stored per-page drawing objects decide which image and which
 * script each handler picks. In two-page view most calls go out once per page, pairing cInfo with
 * iFrameid for the left page and cInfo2 with iFrameid2 for the right. The expected order is
 * construction, then setUpDrawingToolItems once the fragment's views exist, then enableDrawingTool
 * or setDefaultDrawingTool to show the toolbar in edit or view mode, with showCloseAndSaveDialog
 * and closeExistingDrawingTool ending a session.
 */
package com.prirara.reader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evderex.R;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.reader.theme.ThemeItem;

import org.json.JSONException;

/**
 * Every method reads or writes fields of the fragment and activity passed in, so one instance must
 * stay paired with the fragment whose views it themes.
 */
public class DrawingToolUtils {
	/**
	 * Owns the toolbar buttons, the web view, the page infos and frame ids, and the drawing flags
	 * that the handlers below read and change.
	 */
	ReaderFragment 	 	readerFrag;
	/**
	 * Supplies the theme parser, the view pager whose swiping is switched off while editing, and
	 * the header drawing button themed by showDrawingTool and closeDrawingTool.
	 */
	ReaderLaunchActivity readerAct;
	
	// Drawing Tool Items
	ThemeItem 		 	penItem, highlightItem, blueItem, yellowItem, greenItem, redItem, violetItem, erasorItem, closeItem, editItem, draggableItem ;
	/**
	 * Theme entries for the swatches inside the color selector and the two buttons inside the
	 * eraser selector; like the tool items above, each stays null when its lookup yields nothing.
	 */
	ThemeItem 		 	blueSubMenuItem, yellowSubMenuItem, redSubMenuItem, violetSubMenuItem, greenSubMenuItem, eraseAllItem, eraseSelectedItem, submenuViewItem ;
	
	
	/**
	 * The theme lookups run immediately, so the activity's readerThemeParser must already be
	 * loaded when this is built; otherwise the items stay null and every theme setter below skips
	 * its button.
	 */
	public DrawingToolUtils(ReaderFragment _readerFrag, ReaderLaunchActivity _readerAct) {
		readerAct = _readerAct;
		readerFrag = _readerFrag;
		setThemeItems();
	}
   
	/**
	 * Copies entries out of the parser's theme dictionary by fixed key. Any field whose lookup
	 * gives null is skipped later by the null check in its setter. An exception part way through,
	 * such as a missing parser, is printed and leaves the remaining fields null.
	 */
	void setThemeItems() {
		try {
			penItem			 			= readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Pen");
			highlightItem 	 			= readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Highlight");
			blueItem 	 	 			= readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Color_Blue_Android");
			yellowItem 	 	 			= readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Color_Yellow_Android");
			greenItem 	 	 			= readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Color_Green_Android");
			redItem 	 	 			= readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Color_Red_Android");
			violetItem 	 	 			= readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Color_Violet_Android");
			erasorItem 	 	 			= readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Erasor_Android");
			closeItem 		 			= readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Close_Button_Android");
			editItem 		 			= readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Edit_Button");
			draggableItem 	 			= readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Draggable_Button");
			blueSubMenuItem       		= readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Submenu_Color_Blue_Tool");
			yellowSubMenuItem      		= readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Submenu_Color_Yellow_Tool");
			redSubMenuItem    			= readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Submenu_Color_Red_Tool");
			violetSubMenuItem 			= readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Submenu_Color_Violet_Tool");
			greenSubMenuItem    		= readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Submenu_Color_Green_Tool");
			eraseAllItem   				= readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Submenu_Erase_All_Tool");
			eraseSelectedItem  			= readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Submenu_Erase_Selected_Tool");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the pen button as selected or normal by loading the matching image file. The path is
	 * plain concatenation: an imagesPath of "/themes/img/" and a name of "pen.png" give
	 * "/themes/img/pen.png", and no separator is added here.
	 */
	void setPenBtnTheme(Button btn, boolean isSelected) {
		String imageName = null;
		// The bitmap loads asynchronously, so the image can appear after this returns; if
		// getElementImage() returns null, the resulting exception is caught and the button keeps
		// its previous image.
		try {
		if(penItem != null)
		{
			if(isSelected) {
				
					imageName = penItem.getElementImage().getSelectedImage();	
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + imageName );	
			}
			else	
			{
					imageName = penItem.getElementImage().getNormalImage();
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + imageName );								
			}
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same selected/normal choice for the highlighter button; the pen and highlighter handlers
	 * always pass opposite states to this setter and setPenBtnTheme.
	 */
	void setHighlightBtnTheme(Button btn, boolean isSelected) {
		String imageName = null;
		try {
		if(highlightItem != null)
		{
			if(isSelected) {
					imageName = highlightItem.getElementImage().getSelectedImage();	
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn,readerAct.readerThemeParser.imagesPath + imageName );			
			}
			else {
					imageName = highlightItem.getElementImage().getNormalImage();
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + imageName );
			}
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Themes whatever button it is given with the red entry; the handlers pass the shared
	 * highlightColorBtn here when its tag is "1", not the red swatch.
	 */
	void setRedBtnTheme(Button btn, boolean isSelected) {
		String imageName = null;
		try {
		if(redItem != null)
		{
			if(isSelected) {
					imageName = redItem.getElementImage().getSelectedImage();	
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn,readerAct.readerThemeParser.imagesPath + imageName );		
			}
			else	{
					imageName = redItem.getElementImage().getNormalImage();
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + imageName );						
			}
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Used for highlightColorBtn when its tag is "4" or any value not matched by the tag checks,
	 * which makes green the fallback color image.
	 */
	void setGreenBtnTheme(Button btn, boolean isSelected) {
		String imageName = null;
		try {
		if(greenItem != null)
		{
			if(isSelected) {
					imageName = greenItem.getElementImage().getSelectedImage();	
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn,readerAct.readerThemeParser.imagesPath + imageName );			
			}
			else	
			{
					imageName = greenItem.getElementImage().getNormalImage();	
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + imageName );				
			}
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Yellow image for highlightColorBtn, chosen when its tag is "2".
	 */
	void setYellowBtnTheme(Button btn, boolean isSelected) {
		String imageName = null;
		try {
		if(yellowItem != null)
		{
			if(isSelected) {
					imageName = yellowItem.getElementImage().getSelectedImage();	
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn,readerAct.readerThemeParser.imagesPath + imageName );			
			}
			else {
					imageName = yellowItem.getElementImage().getNormalImage();
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + imageName );					
			}
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Blue image for highlightColorBtn, chosen when its tag is "3".
	 */
	void setBlueBtnTheme(Button btn, boolean isSelected) {
		String imageName = null;
		try {
		if(blueItem != null)
		{
			if(isSelected) {
					imageName = blueItem.getElementImage().getSelectedImage();	
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn,readerAct.readerThemeParser.imagesPath + imageName );								
			}
			else	{
					imageName = blueItem.getElementImage().getNormalImage();
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + imageName );			
			}
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Violet image for highlightColorBtn, chosen when its tag is "5".
	 */
	void setVioletBtnTheme(Button btn, boolean isSelected) {
		String imageName = null;
		try {
		if(violetItem != null)
		{
			if(isSelected) {
					imageName = violetItem.getElementImage().getSelectedImage();	
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn,readerAct.readerThemeParser.imagesPath + imageName );		
			}
			else {	
					imageName = violetItem.getElementImage().getNormalImage();
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + imageName );				
			}
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Shown selected while the eraser selector is open and after an erase-selected tap;
	 * closeErsorSelector resets it to normal every time it runs.
	 */
	void setEraserBtnTheme(Button btn, boolean isSelected) {
		String imageName = null;
		try {
		if(erasorItem != null)
		{
			if(isSelected) {
					imageName = erasorItem.getElementImage().getSelectedImage();	
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn,readerAct.readerThemeParser.imagesPath + imageName );
			}
			else	
			{
					imageName = erasorItem.getElementImage().getNormalImage();
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + imageName );
			}
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Besides the image, sets the button's text color by parsing a theme color string with
	 * Color.parseColor, which throws IllegalArgumentException on a malformed value. That
	 * exception, or a null editItem, is caught and printed after the image load has already
	 * started.
	 */
	void setCloseBtnTheme(Button btn, boolean isSelected) {
		String  imageName = null;
		try {
		if(closeItem != null)
		{
			if(isSelected) {
					imageName = closeItem.getElementImage().getNormalImage();	
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn,readerAct.readerThemeParser.imagesPath + imageName );
					String textColorSelected = editItem.getTextColor().getNormalColor();
					btn.setTextColor(Color.parseColor(textColorSelected));									
			}
			else	
			{
					imageName = closeItem.getElementImage().getNormalImage();	
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn,readerAct.readerThemeParser.imagesPath + imageName );
					String textColorNormal = editItem.getTextColor().getNormalColor();
					btn.setTextColor(Color.parseColor(textColorNormal));					
		
			}
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
		
	/**
	 * The edit button is text-only: it takes the edit item's normal text color and a transparent
	 * background. Unlike the image setters, the null check sits outside the try.
	 */
	void setEditBtnTheme(Button btn, boolean isSelected) {
	
		
		if(editItem != null) {
			try {
					String textColorNormal = editItem.getTextColor().getNormalColor();
					btn.setTextColor(Color.parseColor(textColorNormal));
					btn.setBackgroundColor(readerAct.getResources().getColor(R.color.TRANSPARENT));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Selected or normal image for the drag handle, with the same null check and path
	 * concatenation as the tool buttons.
	 */
	void setDraggableTheme(Button btn, boolean isSelected) {
		String imageName = null;
		try {
		if(draggableItem != null)
		{
			if(isSelected) {
					imageName = draggableItem.getElementImage().getSelectedImage();	
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn,readerAct.readerThemeParser.imagesPath + imageName );				
			}
			else {
					imageName = draggableItem.getElementImage().getNormalImage();
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + imageName );
					
			}
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The submenu setters theme the five swatches inside the color selector; each swatch handler
	 * passes true for exactly one of them, so a single swatch reads as the current choice.
	 */
	void setSubMenuBlueTheme(Button btn, boolean isSelected) {
		String imageName = null;
		try {
		if(blueSubMenuItem != null)
		{
			if(isSelected) {
					imageName = blueSubMenuItem.getElementImage().getSelectedImage();	
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn,readerAct.readerThemeParser.imagesPath + imageName );		
			}
			else	
			{
					imageName = blueSubMenuItem.getElementImage().getNormalImage();
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + imageName );						
			}
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Yellow swatch image; selected only by the yellow swatch handler.
	 */
	void setSubMenuYellowTheme(Button btn, boolean isSelected) {
		String imageName =  null;
		try {
		if(yellowSubMenuItem != null)
		{
			if(isSelected) {
					imageName = yellowSubMenuItem.getElementImage().getSelectedImage();	
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn,readerAct.readerThemeParser.imagesPath + imageName );				
			}
			else {
					imageName = yellowSubMenuItem.getElementImage().getNormalImage();
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + imageName );
					
			}
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Red swatch image; selected only by the red swatch handler.
	 */
	void setSubMenuRedTheme(Button btn, boolean isSelected) {
		String imageName = null;
		try {
		if(redSubMenuItem != null)
		{
			if(isSelected) {
					imageName = redSubMenuItem.getElementImage().getSelectedImage();	
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn,readerAct.readerThemeParser.imagesPath + imageName );			
			}
			else	
			{
					imageName = redSubMenuItem.getElementImage().getNormalImage();
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + imageName );
					
			}
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Violet swatch image; selected only by the violet swatch handler.
	 */
	void setSubMenuVioletTheme(Button btn, boolean isSelected) {
		String 	imageName = null;
		try {
		if(violetSubMenuItem != null)
		{
			if(isSelected) {
					imageName = violetSubMenuItem.getElementImage().getSelectedImage();	
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn,readerAct.readerThemeParser.imagesPath + imageName );
									
			}
			else {
					imageName = violetSubMenuItem.getElementImage().getNormalImage();
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + imageName );
					
			}
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Green swatch image; selected by the green swatch handler and by the start-up state set in
	 * setUpDrawingToolItems.
	 */
	void setSubMenuGreenlTheme(Button btn, boolean isSelected) {
		String imageName = null;
		try {
		if(greenSubMenuItem != null)
		{
			if(isSelected) {
					imageName = greenSubMenuItem.getElementImage().getSelectedImage();	
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn,readerAct.readerThemeParser.imagesPath + imageName );			
			}
			else	
			{
					imageName = greenSubMenuItem.getElementImage().getNormalImage();
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + imageName );					
			}
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
		
	/**
	 * Image for the erase-selected button inside the eraser selector.
	 */
	void setSubMenuEraseSelectedTheme(Button btn, boolean isSelected) {
		String  imageName = null;
		try {
		if(eraseSelectedItem != null)
		{
			if(isSelected) {
					imageName = eraseSelectedItem.getElementImage().getSelectedImage();	
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn,readerAct.readerThemeParser.imagesPath + imageName );				
			}
			else {
					imageName = eraseSelectedItem.getElementImage().getNormalImage();
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + imageName );
					
			}
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Image for the erase-all button inside the eraser selector.
	 */
	void setSubMenuEraseAllTheme(Button btn, boolean isSelected) {
		String  imageName = null;
		try {
		if(eraseAllItem != null)
		{
			if(isSelected) {
					imageName = eraseAllItem.getElementImage().getSelectedImage();	
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn,readerAct.readerThemeParser.imagesPath + imageName );			
			}
			else {
					imageName = eraseAllItem.getElementImage().getNormalImage();
					LaunchPadUtilities.loadBitmapAsynchronously(null, btn, readerAct.readerThemeParser.imagesPath + imageName );		
			}
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
    
	/**
	 * Wires every toolbar, swatch and eraser button and sets their starting images. It reads
	 * buttons such as editTool, closeToolBtn and penBtn from readerFrag, and looks up the swatch
	 * and eraser buttons in readerFrag.view by id, storing them back on the fragment. It must
	 * therefore run after the fragment's view is inflated and before any of these buttons can be
	 * tapped. Running it again replaces the listeners rather than adding to them.
	 */
	void setUpDrawingToolItems() {
		// Setting Up the Items.
		
		setEditBtnTheme(readerFrag.editTool, true);	
		setCloseBtnTheme(readerFrag.closeToolBtn, true);
		
		// Entering edit mode first freezes page swiping, then zooms the web view all the way out:
		// WebView.zoomOut() returns true while a step succeeded, so the loop ends at the minimum
		// scale. If any step happened, enableDrawingTool is delayed by 1000 ms; otherwise it runs
		// at once.
		readerFrag.editTool.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				readerAct.pager.setPagingEnabled(false);
				boolean isZoomedOut = false;
				while(readerFrag.readerWebView.zoomOut()) {
					isZoomedOut = true;
					System.out.print("Zooming Out");
				}
				
				if(isZoomedOut) {
					// A Handler built without arguments binds to the looper of the thread running
					// onClick, which is the UI thread, so the delayed enableDrawingTool still runs
					// there.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							enableDrawingTool();
							
						}
					}, 1000);
				}
				else {
					enableDrawingTool();
				}
			}

		});
		
		
		// Switches to the pen. The flags flip so later handlers, such as the color and eraser
		// closers, know which tool to restore. Both selectors are hidden, and the pen script is
		// sent with the color tag as its third argument, for example
		// freeHandPenDrawing('id','frame','3') after blue was chosen.
		readerFrag.penBtn.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				readerFrag.isPen = true;
				readerFrag.isHighlter = false;
				
				closeDefaultColorSelector();
				closeErsorSelector();
				
				// In two-page view each page gets its own call and a page with null info is
				// skipped; the single-page branch requires cInfo to be non-null.
				if(HTMLPageCreator.isTwoPageView(readerAct)) {
					if(readerFrag.cInfo != null) {
						readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingLeftPage('"+ readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString() +"');");
					}
					if(readerFrag.cInfo2 != null)  {
						readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingRightPage('"+ readerFrag.cInfo2.getContentID() +"','"+readerFrag.iFrameid2+"','"+readerFrag.highlightColorBtn.getTag().toString() +"');");
					}
				}
				else {
					readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawing('"+ readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString() +"');");
				}
				
				setPenBtnTheme(readerFrag.penBtn, true);
				setHighlightBtnTheme(readerFrag.highlighterBtn, false);
			}

		});
		
		// Mirror of the pen handler using the highlight scripts; afterwards isHighlter is true and
		// isPen false.
		readerFrag.highlighterBtn.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				readerFrag.isHighlter = true;
				readerFrag.isPen = false;
				
				closeDefaultColorSelector();
				closeErsorSelector();
				
				if(HTMLPageCreator.isTwoPageView(readerAct)) {
					if(readerFrag.cInfo != null) {
						readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingLeftPage('"+ readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString() +"');");
					}
					
					if(readerFrag.cInfo2 != null)  {
						readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingRightPage('"+ readerFrag.cInfo2.getContentID() +"','"+readerFrag.iFrameid2+"','"+readerFrag.highlightColorBtn.getTag().toString() +"');");
					}
				}
				else {
					readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawing('"+ readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString() +"');");	
				}
				
			    setPenBtnTheme(readerFrag.penBtn, false);
	    		setHighlightBtnTheme(readerFrag.highlighterBtn, true);
			}

		});

		// isColorPalletOpen is true while the selector is hidden: closeDefaultColorSelector sets
		// it true and showColorSelector sets it false, so each tap toggles the panel. The eraser
		// selector is closed first, so the two panels never show together from this path.
		readerFrag.highlightColorBtn.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// close Ersor Selector if Open, then toggle the default Color Selector
				closeErsorSelector();				
				
				if(readerFrag.isColorPalletOpen) {
					showColorSelector();
				}
				
				else
				{
					closeColorSelector();
				}
				
			}

		});


		// Same toggle pattern driven by isErasorPalletOpen. Opening the panel shows pen and
		// highlighter unselected. Closing it restores the selected image of whichever tool the
		// flags mark as active.
		readerFrag.erasorBtn.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// close Defult Color Selector if Open, then toggle the Ersor Selector
				closeDefaultColorSelector();
				
				if(readerFrag.isErasorPalletOpen) 
				{
					showErasorSelector();
				}
				else 
				{
					closeErsorSelector();
					if(readerFrag.isPen) 
					{
						setPenBtnTheme(readerFrag.penBtn, true);
					}
					if(readerFrag.isHighlter){
						setHighlightBtnTheme(readerFrag.highlighterBtn, true);
					}
				}
		    	
			}
		});


		// Ends editing: it clears the activity's drawing flag and sends each page's content id,
		// frame id and stored data string to the getNewDrawingStatus script, in a single call for
		// both pages in two-page view. This handler itself neither saves nor hides the toolbar.
		readerFrag.closeToolBtn.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				
				readerAct.isActionDrawingButton = false;
				String  leftString = null;
				String rightString = null;
				String leftContentId = "";
				String rightContentId = "";
				
				try {
					// A data string stays null for a page without a stored drawing object; string
					// concatenation below then writes the literal text null into that script
					// argument.
					if(readerFrag.leftPageDrawObj != null){
						leftString  = (String) readerFrag.leftPageDrawObj.get("data");
					}
					
					if(readerFrag.rightPageDrawObj != null){
						rightString = (String) readerFrag.rightPageDrawObj.get("data");
					}
					
					// A content id equal to "toc" in any letter case is sent as an empty id, the
					// same as a missing page, so the script receives '' in both cases.
					if(readerFrag.cInfo2 != null) {
						rightContentId = readerFrag.cInfo2.getContentID();
						if(rightContentId.equalsIgnoreCase("toc")) {
							rightContentId = "";
						}
					}
					
					if(readerFrag.cInfo != null) {
						leftContentId = readerFrag.cInfo.getContentID();
						if(leftContentId.equalsIgnoreCase("toc")) {
							leftContentId = "";
						}
					}
		
					if(HTMLPageCreator.isTwoPageView(readerAct)) {
						readerFrag.readerWebView.loadUrl("javascript:getNewDrawingStatusOnTwoPage('" +leftContentId+ "','"+readerFrag.iFrameid+"','"+leftString+ "','" +rightContentId+ "','"+readerFrag.iFrameid2+"','"+rightString+"');");
					}
					else {
						readerFrag.readerWebView.loadUrl("javascript:getNewDrawingStatus('" +leftContentId+ "','"+readerFrag.iFrameid+"','"+leftString+ "');");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}			
				
			}

		});
		
		// Setting up the default colors.

		readerFrag.redColor = (Button) readerFrag.view.findViewById(R.id.select_red);
		readerFrag.yellowColor = (Button) readerFrag.view.findViewById(R.id.select_yellow);
		readerFrag.blueColor = (Button) readerFrag.view.findViewById(R.id.select_blue);
		readerFrag.greenColor = (Button) readerFrag.view.findViewById(R.id.select_green);
		readerFrag.violetColor = (Button) readerFrag.view.findViewById(R.id.select_violet);
		// Start-up swatch state: only green is shown selected, matching the green image used
		// whenever highlightColorBtn's tag is not "1", "2", "3" or "5".
		setSubMenuRedTheme(readerFrag.redColor, false);
		setSubMenuYellowTheme(readerFrag.yellowColor, false);
		setSubMenuBlueTheme(readerFrag.blueColor, false);
		setSubMenuGreenlTheme(readerFrag.greenColor, true);
		setSubMenuVioletTheme(readerFrag.violetColor, false);
		
		
		// Each swatch handler records its color as the string tag of highlightColorBtn: red "1",
		// yellow "2", blue "3", green "4", violet "5". It then shows that color on the button,
		// marks only itself selected among the five swatches and closes the selector. The tag is
		// the value the drawing scripts receive as their color argument.
		readerFrag.redColor.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				readerFrag.highlightColorBtn.setTag("1");
				setRedBtnTheme(readerFrag.highlightColorBtn, true);
				setSubMenuRedTheme(readerFrag.redColor, true);
				setSubMenuYellowTheme(readerFrag.yellowColor, false);
				setSubMenuBlueTheme(readerFrag.blueColor, false);
				setSubMenuGreenlTheme(readerFrag.greenColor, false);
				setSubMenuVioletTheme(readerFrag.violetColor, false);	
				
				// closeColorSelector is used rather than closeDefaultColorSelector so the active
				// pen or highlighter script is re-sent with the new tag and the new color applies
				// to the next stroke.
				closeColorSelector();
			}

		});

		readerFrag.yellowColor.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				readerFrag.highlightColorBtn.setTag("2");			
				setYellowBtnTheme(readerFrag.highlightColorBtn, true);
				setSubMenuRedTheme(readerFrag.redColor, false);
				setSubMenuYellowTheme(readerFrag.yellowColor, true);
				setSubMenuBlueTheme(readerFrag.blueColor, false);
				setSubMenuGreenlTheme(readerFrag.greenColor, false);
				setSubMenuVioletTheme(readerFrag.violetColor, false);
				closeColorSelector();
			}

		});
    	
		readerFrag.blueColor.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				readerFrag.highlightColorBtn.setTag("3");
				setBlueBtnTheme(readerFrag.highlightColorBtn, true);
				setSubMenuRedTheme(readerFrag.redColor, false);
				setSubMenuYellowTheme(readerFrag.yellowColor, false);
				setSubMenuBlueTheme(readerFrag.blueColor, true);
				setSubMenuGreenlTheme(readerFrag.greenColor, false);
				setSubMenuVioletTheme(readerFrag.violetColor, false);
				closeColorSelector();
			}

		});

		// Green stores "4", which no tag check elsewhere tests for; every such check reaches green
		// through its final else.
		readerFrag.greenColor.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				readerFrag.highlightColorBtn.setTag("4");
				setGreenBtnTheme(readerFrag.highlightColorBtn, true);
				setSubMenuRedTheme(readerFrag.redColor, false);
				setSubMenuYellowTheme(readerFrag.yellowColor, false);
				setSubMenuBlueTheme(readerFrag.blueColor, false);
				setSubMenuGreenlTheme(readerFrag.greenColor, true);
				setSubMenuVioletTheme(readerFrag.violetColor, false);
				closeColorSelector();
			}

		});

		readerFrag.violetColor.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				readerFrag.highlightColorBtn.setTag("5");
				setVioletBtnTheme(readerFrag.highlightColorBtn, true);
				setSubMenuRedTheme(readerFrag.redColor, false);
				setSubMenuYellowTheme(readerFrag.yellowColor, false);
				setSubMenuBlueTheme(readerFrag.blueColor, false);
				setSubMenuGreenlTheme(readerFrag.greenColor, false);
				setSubMenuVioletTheme(readerFrag.violetColor, true);
				
	    		closeColorSelector();
			}

		});

		// Setting Up the Erasor Selector buttons
		readerFrag.eraseAll = (Button) readerFrag.view.findViewById(R.id.erase_all);
		readerFrag.eraseDrag = (Button) readerFrag.view.findViewById(R.id.erase_drag);
		// Both eraser buttons start with their normal image.
		setSubMenuEraseAllTheme(readerFrag.eraseAll, false);
		setSubMenuEraseSelectedTheme(readerFrag.eraseDrag, false);
		
		// Does not erase by itself: it calls checkPageHasDrawing with frame ids built from
		// pageIndex. For example, pageIndex 4 gives iframe5 for the left page and iframe6 for the
		// right. showErasedrawingDialog below takes a has-drawing flag and does the clearing.
		readerFrag.eraseAll.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				if(HTMLPageCreator.isTwoPageView(readerAct)) {
					
					// With a right page present, both id pairs are sent. With only a left page,
					// the right pair goes as empty strings. In single-page view only the left pair
					// is sent, so the script gets either four or two arguments.
					if(readerFrag.cInfo2 != null) {
						readerFrag.readerWebView.loadUrl("javascript:checkPageHasDrawing('" + readerFrag.cInfo.getContentID() +"','iframe"+(readerFrag.pageIndex+1)+"','" +readerFrag.cInfo2.getContentID()+"','iframe"+(readerFrag.pageIndex+2)+"')");
					}
					else if(readerFrag.cInfo != null){
						readerFrag.readerWebView.loadUrl("javascript:checkPageHasDrawing('" + readerFrag.cInfo.getContentID() +"','iframe"+(readerFrag.pageIndex+1)+"','','')");
					}
				}
				else {
					readerFrag.readerWebView.loadUrl("javascript:checkPageHasDrawing('" + readerFrag.cInfo.getContentID() +"','iframe"+(readerFrag.pageIndex+1)+"')");
				}
			}
			
		});
		
		// Sends the erase script for each shown page, closes the eraser selector and leaves the
		// eraser shown as the selected tool, with pen and highlighter unselected. The
		// isPen/isHighlter flags keep their values, so later restores still know the drawing tool.
		readerFrag.eraseDrag.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				
				if(HTMLPageCreator.isTwoPageView(readerAct)) {
					if(readerFrag.cInfo != null) {
						readerFrag.readerWebView.loadUrl("javascript:eraseDrawingLeftPage('"+readerFrag.cInfo.getContentID()+"','"+ readerFrag.iFrameid +"');");
					}
					if(readerFrag.cInfo2 != null) {
						readerFrag.readerWebView.loadUrl("javascript:eraseDrawingRightPage('"+readerFrag.cInfo2.getContentID()+"','"+readerFrag.iFrameid2+"');");	
					}
				}
				else
				{
					readerFrag.readerWebView.loadUrl("javascript:eraseDrawing('"+ readerFrag.cInfo.getContentID() + "','"+ readerFrag.iFrameid +"');");
				}
			
				closeErsorSelector();
				setPenBtnTheme(readerFrag.penBtn, false);
				setHighlightBtnTheme(readerFrag.highlighterBtn, false);
				setEraserBtnTheme(readerFrag.erasorBtn, true);

			}

		});
	}
	
	/**
	 * Makes the toolbar visible, marks the header drawing button selected and sets
	 * isDrawingToolVisible. The drag handler goes on the toolbar container and is removed from the
	 * drag button, so dragging is driven by touches on the container.
	 */
	public void showDrawingTool() {
		RelativeLayout drawingTool = (RelativeLayout)readerFrag.view.findViewById(R.id.drawing_tool);
		drawingTool.setVisibility(View.VISIBLE);
		
		readerAct.readerThemeParser.setUpReaderImageButtonThemeForState(readerAct.action_drawing_ImageButton,"Header_Drawing",true);
		Button dragButton = (Button)readerFrag.view.findViewById(R.id.drag);
		drawingTool.setOnTouchListener(readerFrag.drawingToolDragHandler);
		dragButton.setOnTouchListener(null);
		readerAct.isDrawingToolVisible = true;
	}
	
	/**
	 * Reverse of showDrawingTool plus teardown. It unmarks the header button, hides the toolbar,
	 * re-enables page swiping and the action bar items, hides both selectors and removes each
	 * shown page's canvas through the page script. Null page info is skipped in both layouts.
	 */
	public void closeDrawingTool() {
		RelativeLayout drawingTool = (RelativeLayout)readerFrag.view.findViewById(R.id.drawing_tool);
		readerAct.readerThemeParser.setUpReaderImageButtonThemeForState(readerAct.action_drawing_ImageButton,"Header_Drawing",false);
		drawingTool.setVisibility(View.GONE);
		readerAct.isDrawingToolVisible = false;
		readerAct.pager.setPagingEnabled(true);
		
		readerAct.enableActionBarItems();

		
		// Closing the selectors here sets isColorPalletOpen and isErasorPalletOpen back to true,
		// so the first tap on the color or eraser button in the next session opens its panel.
		closeDefaultColorSelector();
		closeErsorSelector();
		
		
		if(HTMLPageCreator.isTwoPageView(readerAct)) {
			if(readerFrag.cInfo != null) {
				readerFrag.readerWebView.loadUrl("javascript:removeLeftCanvas('"+ readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"');");
			}
			
			if(readerFrag.cInfo2 != null) {
				readerFrag.readerWebView.loadUrl("javascript:removeRightCanvas('"+ readerFrag.cInfo2.getContentID() +"','"+readerFrag.iFrameid2+"');");
			}
			
		}
		else {
			if(readerFrag.cInfo != null) {
				readerFrag.readerWebView.loadUrl("javascript:removeCanvas('"+ readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"');");
			}
		}
		
		
	}
	
	/**
	 * Shows the swatch panel and the selected image of the current color on highlightColorBtn,
	 * then sets isColorPalletOpen to false so the next color tap closes it. While the panel is
	 * open the active tool button is shown unselected, with isPen deciding between pen and
	 * highlighter.
	 */
	public void showColorSelector() {
		
		readerFrag.colorLayout.setVisibility(View.VISIBLE);
		
		// The tag is compared with equals, so highlightColorBtn must carry a tag before this runs;
		// a tag of "4" takes the final green branch.
		if(readerFrag.highlightColorBtn.getTag().equals("1")) {
			setRedBtnTheme(readerFrag.highlightColorBtn, true);
		}
		else if(readerFrag.highlightColorBtn.getTag().equals("3"))
		{
			setBlueBtnTheme(readerFrag.highlightColorBtn, true);
		}
		else if(readerFrag.highlightColorBtn.getTag().equals("2"))
		{
			setYellowBtnTheme(readerFrag.highlightColorBtn, true);
		}
		else if(readerFrag.highlightColorBtn.getTag().equals("5"))
		{
			setVioletBtnTheme(readerFrag.highlightColorBtn, true);
		}
		else
		{
			setGreenBtnTheme(readerFrag.highlightColorBtn, true);
		}
		
		readerFrag.isColorPalletOpen = false;
		
		if(readerFrag.isPen) {
			setPenBtnTheme(readerFrag.penBtn, false);
		}
		else
		{
			setHighlightBtnTheme(readerFrag.highlighterBtn, false);
		}

	}
    	
	/**
	 * Acts only when the panel is visible, so a second call does nothing. It hides the panel, puts
	 * the color button back to its normal image and sets isColorPalletOpen to true, meaning the
	 * next color tap opens it. Unlike closeColorSelector, it sends no script.
	 */
	public void closeDefaultColorSelector() {
		
		if(readerFrag.colorLayout.getVisibility() == View.VISIBLE)
		{
			readerFrag.colorLayout.setVisibility(View.GONE);
		
			if(readerFrag.highlightColorBtn.getTag().equals("1"))
			{
				setRedBtnTheme(readerFrag.highlightColorBtn, false);
			}
			else if(readerFrag.highlightColorBtn.getTag().equals("3"))
			{
				setBlueBtnTheme(readerFrag.highlightColorBtn,false);
			}
			else if(readerFrag.highlightColorBtn.getTag().equals("2"))	
			{
				setYellowBtnTheme(readerFrag.highlightColorBtn, false);
			}
			else if(readerFrag.highlightColorBtn.getTag().equals("5"))
			{
				setVioletBtnTheme(readerFrag.highlightColorBtn, false);
			}
			else
			{
				setGreenBtnTheme(readerFrag.highlightColorBtn, false);
	
			}
			readerFrag.isColorPalletOpen = true;
		}
		
		
	}
	
	/**
	 * Hides the panel, then re-sends the active tool's freehand script with the current tag and
	 * reselects that tool's button. Each flag is tested separately; with both false, only the
	 * panel is hidden.
	 */
	public void closeColorSelector() {
		closeDefaultColorSelector();
		
		if(readerFrag.isPen) {
			
			if(HTMLPageCreator.isTwoPageView(readerAct)) {
				if(readerFrag.cInfo != null) {
					readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingLeftPage('"+ readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString() +"');");
				}
				if(readerFrag.cInfo2 != null)  {
					readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingRightPage('"+ readerFrag.cInfo2.getContentID() +"','"+readerFrag.iFrameid2+"','"+readerFrag.highlightColorBtn.getTag().toString() +"');");
				}
			}	
			else {
				readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawing('"+ readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString() +"');");
			}
			
			setPenBtnTheme(readerFrag.penBtn, true);
		}
		if(readerFrag.isHighlter){
			
			if(HTMLPageCreator.isTwoPageView(readerAct)) {
				if(readerFrag.cInfo != null) {
					readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingLeftPage('"+ readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString() +"');");
				}
				if(readerFrag.cInfo2 != null)  {
					readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawingRightPage('"+ readerFrag.cInfo2.getContentID() +"','"+readerFrag.iFrameid2+"','"+readerFrag.highlightColorBtn.getTag().toString() +"');");
				}
			}
			else {
				readerFrag.readerWebView.loadUrl("javascript:freeHandHighlightDrawing('"+ readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString() +"');");				
			}
			
			setHighlightBtnTheme(readerFrag.highlighterBtn, true);
		}
		
	}
	
	/**
	 * Shows the eraser panel, marks the eraser selected and both drawing tools unselected, and
	 * sets isErasorPalletOpen to false so the next eraser tap closes it.
	 */
	public void showErasorSelector() {

		LinearLayout erasorLayout = (LinearLayout)readerFrag.view.findViewById(R.id.erasor_selector);
		erasorLayout.setVisibility(View.VISIBLE);
    	setEraserBtnTheme(readerFrag.erasorBtn, true);
    	setPenBtnTheme(readerFrag.penBtn, false);
    	setHighlightBtnTheme(readerFrag.highlighterBtn, false);
    	readerFrag.isErasorPalletOpen = false;
    
	}
	
	/**
	 * Unlike closeDefaultColorSelector, this runs unconditionally: it always hides the panel,
	 * resets the eraser image to normal and marks the panel closed. Callers that restore a tool's
	 * selected image therefore do so after calling it.
	 */
	public void closeErsorSelector() {
		LinearLayout erasorLayout = (LinearLayout)readerFrag.view.findViewById(R.id.erasor_selector);
		erasorLayout.setVisibility(View.GONE);
    	setEraserBtnTheme(readerFrag.erasorBtn, false);
    	readerFrag.isErasorPalletOpen = true;
    }
	
	/**
	 * Puts the toolbar into edit mode and starts pen drawing. It swaps the edit button for the
	 * close button, clears isViewMode and enables every tool with its normal image. It then
	 * prepares one canvas per shown page: a page with a stored drawing object has its canvas
	 * removed and reloaded with that drawing, and a page without one gets a fresh canvas. Pen mode
	 * then starts with the current color.
	 */
	protected void enableDrawingTool() {
		/*
		 * This method enables drawing tool when user tries to draw.
		 */
		showDrawingTool();
		
		readerFrag.closeToolBtn.setVisibility(View.VISIBLE);
		readerFrag.editTool.setVisibility(View.GONE);
		readerFrag.isViewMode = false;
		readerFrag.penBtn.setEnabled(true);
		setPenBtnTheme(readerFrag.penBtn, false);
		readerFrag.highlighterBtn.setEnabled(true);
		setHighlightBtnTheme(readerFrag.highlighterBtn, false);
		readerFrag.erasorBtn.setEnabled(true);
		setEraserBtnTheme(readerFrag.erasorBtn, false);
		readerFrag.highlightColorBtn.setEnabled(true);
		
		// Normal image of the current color; a tag of "4" or any unrecognised value shows green.
		if(readerFrag.highlightColorBtn.getTag().equals("1")) {
			setRedBtnTheme(readerFrag.highlightColorBtn, false);
		} else if(readerFrag.highlightColorBtn.getTag().equals("3")) {
			setBlueBtnTheme(readerFrag.highlightColorBtn, false);
		} else if(readerFrag.highlightColorBtn.getTag().equals("2")) {
			setYellowBtnTheme(readerFrag.highlightColorBtn, false);
		} else if(readerFrag.highlightColorBtn.getTag().equals("5")) {
			setVioletBtnTheme(readerFrag.highlightColorBtn, false);
		} else {
			setGreenBtnTheme(readerFrag.highlightColorBtn, false);
		}
		
		// The drawing object is written into the script unquoted, as its text form, and isViewMode
		// goes in quoted as 'false', since it was cleared above.
		if(HTMLPageCreator.isTwoPageView(readerAct)) {
			if(readerFrag.cInfo != null) {
				if(readerFrag.leftPageDrawObj != null) {
					readerFrag.readerWebView.loadUrl("javascript:removeLeftCanvas('"+ readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"');");
					readerFrag.readerWebView.loadUrl("javascript:loadDrawingLeftPage('"+ readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"'," +readerFrag.leftPageDrawObj+ ",'"+readerFrag.isViewMode+"');");
				}
				else {
					readerFrag.readerWebView.loadUrl("javascript:createCanvas('"+ readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"');");
				}
			}
			
			if(readerFrag.cInfo2 != null) {
				if(readerFrag.rightPageDrawObj != null) {
					readerFrag.readerWebView.loadUrl("javascript:removeRightCanvas('"+ readerFrag.cInfo2.getContentID() +"','"+readerFrag.iFrameid2+"');");
					readerFrag.readerWebView.loadUrl("javascript:loadDrawingRightPage('"+ readerFrag.cInfo2.getContentID() +"','"+readerFrag.iFrameid2+"'," +readerFrag.rightPageDrawObj+ ",'"+readerFrag.isViewMode+"');");
				}
				else {
					readerFrag.readerWebView.loadUrl("javascript:createCanvas('"+ readerFrag.cInfo2.getContentID() +"','"+readerFrag.iFrameid2+"');");
				}
				
			}
			
			if(readerFrag.cInfo != null) {
				readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingLeftPage('"+ readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString() +"');");
			}
			
			if(readerFrag.cInfo2 != null)  {
				readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingRightPage('"+ readerFrag.cInfo2.getContentID() +"','"+readerFrag.iFrameid2+"','"+readerFrag.highlightColorBtn.getTag().toString() +"');");
			}
		}
		else {
			// Single-page view requires cInfo to be non-null, since every call here reads its
			// content id.
			if(readerFrag.leftPageDrawObj != null) {
				readerFrag.readerWebView.loadUrl("javascript:removeCanvas('" + readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"');");
				readerFrag.readerWebView.loadUrl("javascript:loadDrawing('" + readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"',"+ readerFrag.leftPageDrawObj+ ",'"+readerFrag.isViewMode+"');");
			}
			else {
				readerFrag.readerWebView.loadUrl("javascript:createCanvas('" + readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"');");
			}
			
			readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawing('"+ readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString() +"');");
		}

		
		setPenBtnTheme(readerFrag.penBtn, true);
		
		// Leaves pen as the active tool, matching the freehand pen scripts just sent.
		readerFrag.isHighlter = false;
		readerFrag.isPen = true;
		
		
	}
	
	/**
	 * Asks whether to keep the drawing. Before the dialog appears, paging is turned back on and
	 * both selectors are closed; closeColorSelector also re-sends the active tool's script. The
	 * dialog is not cancelable, so back presses and outside taps do not dismiss it and one of its
	 * two buttons decides.
	 */
	public void showCloseAndSaveDialog(boolean isDrawingButtonClicked) {
		
		readerAct.pager.setPagingEnabled(true);
		
		closeColorSelector();
		closeErsorSelector();
		// The argument is stored on the fragment because the NO handler runs later and reads it
		// from there.
		readerFrag.mIsDrawingButtonClicked = isDrawingButtonClicked;
		AlertDialog.Builder builder = new AlertDialog.Builder(readerAct);
		builder.setCancelable(false);
		// The built dialog is kept on the fragment as saveDrawingAlert, so code holding the
		// fragment can reach the showing dialog.
		readerFrag.saveDrawingAlert = builder
				.setTitle(readerAct.getString(R.string.APP_NAME))
				.setMessage(
						readerAct.getResources().getString( R.string.save_drawing))
				.setPositiveButton(readerAct.getResources().getString(R.string.YES),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int buttonId) {
								
								// Saves each shown page with its page number: the left page at
								// pageIndex and the right at pageIndex + 1, so pageIndex 6 saves
								// pages 6 and 7. isDrawingPresent is then set right after the save
								// scripts are sent. The YES path does not hide the toolbar.
								if(HTMLPageCreator.isTwoPageView(readerAct)) {
									if(readerFrag.cInfo != null) {
										readerFrag.readerWebView.loadUrl("javascript:saveDrawingLeftPage('" +readerFrag.cInfo.getContentID()+"','"+readerFrag.iFrameid+"','" +readerFrag.pageIndex+ "');");
									}
									
									if(readerFrag.cInfo2 != null) {
										readerFrag.readerWebView.loadUrl("javascript:saveDrawingRightPage('" +readerFrag.cInfo2.getContentID()+"','"+readerFrag.iFrameid2+"','" +(readerFrag.pageIndex+1)+ "');");
									}
								}
								else {
									readerFrag.readerWebView.loadUrl("javascript:saveDrawing('" +readerFrag.cInfo.getContentID()+"','"+readerFrag.iFrameid+"','" +readerFrag.pageIndex+ "');");
								}
								
								readerFrag.isDrawingPresent = true;
							}
						}).setNegativeButton(readerAct.getResources().getString(R.string.NO),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Discards the session through closeExistingDrawingTool, which
								// decides between closing the toolbar and returning to view mode.
								closeExistingDrawingTool(readerFrag.mIsDrawingButtonClicked);
								
							}
						}).create();
		
		readerFrag.saveDrawingAlert.show();
	}
	
	/**
	 * Removes the canvases of the shown pages, then either hides the toolbar or drops back to
	 * read-only view. It closes completely when isDrawingClicked is true or when isDrawingPresent
	 * is false. Otherwise it shows the stored drawings in view mode via setDefaultDrawingTool; a
	 * failure there is printed, and the canvases stay removed.
	 */
	public void closeExistingDrawingTool(boolean isDrawingClicked) {
		if(HTMLPageCreator.isTwoPageView(readerAct)) {
			if(readerFrag.cInfo != null) {
				readerFrag.readerWebView.loadUrl("javascript:removeLeftCanvas('" + readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"');");
			}
			
			if(readerFrag.cInfo2 != null) {
				readerFrag.readerWebView.loadUrl("javascript:removeRightCanvas('" + readerFrag.cInfo2.getContentID() +"','"+readerFrag.iFrameid2+"');");
			}
		}
		else {
			// Single-page removal requires cInfo to be non-null.
			readerFrag.readerWebView.loadUrl("javascript:removeCanvas('" + readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"');");
		}
		
		
		if(isDrawingClicked) {
			closeDrawingTool();
		}
		else
		{
			if(readerFrag.isDrawingPresent) {
				try {
					setDefaultDrawingTool();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				closeDrawingTool();
			}
		}
	}
	
	/**
	 * View mode. isViewMode becomes true and is passed to the load scripts as 'true'. The close
	 * button is swapped for the edit button, and pen, highlighter, eraser and color buttons are
	 * disabled with their themes' disabled images. Both selectors are hidden, the toolbar is shown
	 * and the stored drawings are loaded. A later tap on the edit button runs enableDrawingTool to
	 * return to editing.
	 */
	public void setDefaultDrawingTool() throws Exception {		
		readerFrag.isViewMode = true;
		readerFrag.closeToolBtn.setVisibility(View.GONE);
		readerFrag.editTool.setVisibility(View.VISIBLE);
		readerFrag.penBtn.setEnabled(false);
		setPenBtnDisabledTheme(readerFrag.penBtn);
		readerFrag.highlighterBtn.setEnabled(false);
		setHighlightBtnDisabledTheme(readerFrag.highlighterBtn);
		readerFrag.erasorBtn.setEnabled(false);
		setErasorBtnDisabledTheme(readerFrag.erasorBtn);
		readerFrag.highlightColorBtn.setEnabled(false);
		
		// The disabled image follows the same tag mapping, with green for "4" or any other value.
		if(readerFrag.highlightColorBtn.getTag().equals("1")) {
			setRedBtnDisabledTheme(readerFrag.highlightColorBtn);
		} else if(readerFrag.highlightColorBtn.getTag().equals("3")) {
			setBlueBtnDisabledTheme(readerFrag.highlightColorBtn);
		} else if(readerFrag.highlightColorBtn.getTag().equals("2")) {
			setYellowBtnDisabledTheme(readerFrag.highlightColorBtn);
		} else if(readerFrag.highlightColorBtn.getTag().equals("5")) {
			setVioletBtnDisabledTheme(readerFrag.highlightColorBtn);
		} else {
			setGreenBtnDisabledTheme(readerFrag.highlightColorBtn);
		}

		// Closing the selectors also sets both palette flags to their closed value, so re-entering
		// edit mode starts with both panels shut.
		closeDefaultColorSelector();
		closeErsorSelector();
		
		showDrawingTool();
		
		// With drawings on both pages, one combined script loads them. Otherwise each page that
		// has a drawing object is loaded on its own, and a page without one gets no load call. In
		// single-page view loadDrawing is always called, so a null left object is written into the
		// script as null.
		if(HTMLPageCreator.isTwoPageView(readerAct)) {
			if(readerFrag.leftPageDrawObj != null && readerFrag.rightPageDrawObj != null) {
				readerFrag.readerWebView.loadUrl("javascript:loadTwoPageDrawings('"+readerFrag.cInfo.getContentID()+"','"+readerFrag.iFrameid+"',"+readerFrag.leftPageDrawObj+",'" +readerFrag.cInfo2.getContentID()+"','"+readerFrag.iFrameid2+"'," +readerFrag.rightPageDrawObj+ ",'"+readerFrag.isViewMode+"');");
			}
			else {
				if(readerFrag.leftPageDrawObj != null) {
					readerFrag.readerWebView.loadUrl("javascript:loadDrawingLeftPage('" + readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"'," +readerFrag.leftPageDrawObj+ ",'"+readerFrag.isViewMode+"');");
				}
				if(readerFrag.rightPageDrawObj != null) {
					readerFrag.readerWebView.loadUrl("javascript:loadDrawingRightPage('" + readerFrag.cInfo2.getContentID() +"','"+readerFrag.iFrameid2+"'," +readerFrag.rightPageDrawObj+ ",'"+readerFrag.isViewMode+"');");
				}
			}
		}
		else {
			readerFrag.readerWebView.loadUrl("javascript:loadDrawing('" + readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"'," +readerFrag.leftPageDrawObj+ ",'"+readerFrag.isViewMode+"');");
		}
		
	}
		
	/**
	 * Confirmation for erase-all, given whether the page currently has drawing; with false no
	 * dialog appears and the eraser selector stays as it was.
	 */
	public void showErasedrawingDialog(boolean isPageHasDrawing) {
		
		if(isPageHasDrawing)
		 LaunchPadUtilities.showAlertDialog(0, readerAct.getString(R.string.APP_NAME), readerAct.getString(R.string.erase_drawing),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int buttonId) {
						// Clears by rebuilding: every shown page's canvas is removed and a new
						// empty one created, with removals for both pages issued before any
						// creation. Pen drawing then restarts with the current color, the eraser
						// panel closes and pen becomes the active tool.
						if(HTMLPageCreator.isTwoPageView(readerAct)) {	
							if(readerFrag.cInfo != null) {
								readerFrag.readerWebView.loadUrl("javascript:removeLeftCanvas('" + readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"');");
							}
							
							if(readerFrag.cInfo2 != null) {
								readerFrag.readerWebView.loadUrl("javascript:removeRightCanvas('" + readerFrag.cInfo2.getContentID() +"','"+readerFrag.iFrameid2+"');");
							}
							
							if(readerFrag.cInfo != null) {
								readerFrag.readerWebView.loadUrl("javascript:createCanvas('" + readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"');");
							}
							
							if(readerFrag.cInfo2 != null) {
								readerFrag.readerWebView.loadUrl("javascript:createCanvas('" + readerFrag.cInfo2.getContentID() +"','"+readerFrag.iFrameid2+"');");
							}
							
							if(readerFrag.cInfo != null) {
								readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingLeftPage('"+ readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString() +"');");
							}
							if(readerFrag.cInfo2 != null)  {
								readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawingRightPage('"+ readerFrag.cInfo2.getContentID() +"','"+readerFrag.iFrameid2+"','"+readerFrag.highlightColorBtn.getTag().toString() +"');");
							}
						}
						else {
							readerFrag.readerWebView.loadUrl("javascript:removeCanvas('" + readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"');");
							readerFrag.readerWebView.loadUrl("javascript:createCanvas('" + readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"');");
							readerFrag.readerWebView.loadUrl("javascript:freeHandPenDrawing('"+ readerFrag.cInfo.getContentID() +"','"+readerFrag.iFrameid+"','"+readerFrag.highlightColorBtn.getTag().toString() +"');");
						}
						
						closeErsorSelector();
						setPenBtnTheme(readerFrag.penBtn, true);
						setHighlightBtnTheme(readerFrag.highlighterBtn,false);
						readerFrag.isHighlter = false;
						readerFrag.isPen = true;
					}
				},readerAct.getResources().getString(R.string.YES),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Keeps the drawing: closes the eraser panel, then restores the selected
						// image of the active tool, which showErasorSelector had shown unselected.
						// Any state with isPen false restores the highlighter.
						closeErsorSelector();
						if(readerFrag.isPen) {
							setPenBtnTheme(readerFrag.penBtn, true);
						}
						else
						{
							setHighlightBtnTheme(readerFrag.highlighterBtn, true);
						}
						
					}
				},readerAct.getResources().getString(R.string.NO), null, null,readerAct,true);
	}
	
	/*
	 * The following functions set the disabled Theme of the drawing Tool Buttons.
	 * Each takes a Button and sets the disabled Theme.
	 */
	void setPenBtnDisabledTheme(Button btn) {
		// Unlike the selected/normal setters, the null check sits outside the try. The image comes
		// from getDisabledImage() with the same path concatenation, and setDefaultDrawingTool uses
		// this when entering view mode.
		if(penItem != null)
		{
			try {
					String imageName = penItem.getElementImage().getDisabledImage();
					LaunchPadUtilities.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);									
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Disabled highlighter image, applied by setDefaultDrawingTool alongside the disabled pen and
	 * eraser images.
	 */
	void setHighlightBtnDisabledTheme(Button btn) {
		if(highlightItem != null)
		{
			try {	
					String imageName = highlightItem.getElementImage().getDisabledImage();
					LaunchPadUtilities.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Disabled eraser image; the eraser button is also made non-clickable by the caller before
	 * this runs.
	 */
	void setErasorBtnDisabledTheme(Button btn) {
		if(erasorItem != null)
		{
				try {	
					String imageName = erasorItem.getElementImage().getDisabledImage();
					LaunchPadUtilities.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Disabled image for highlightColorBtn when its tag is "1".
	 */
	void setRedBtnDisabledTheme(Button btn) {
		if(redItem != null)
		{
					try {	
						String imageName = redItem.getElementImage().getDisabledImage();
						LaunchPadUtilities.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
					}
					catch(Exception e){
						e.printStackTrace();
					}
		}
	}
	
	/**
	 * Disabled image for highlightColorBtn when its tag is "2".
	 */
	void setYellowBtnDisabledTheme(Button btn) {
		if(yellowItem != null)
		{
					try {	
						String imageName = yellowItem.getElementImage().getDisabledImage();
						LaunchPadUtilities.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
					}
					catch(Exception e){
						e.printStackTrace();
					}
		}
	}
	
	/**
	 * Disabled image for highlightColorBtn when its tag is "4" or any value not matched by the
	 * other checks.
	 */
	void setGreenBtnDisabledTheme(Button btn) {
		if(greenItem != null)
		{
					try {	
						String imageName = greenItem.getElementImage().getDisabledImage();
						LaunchPadUtilities.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
					}
					catch(Exception e){
						e.printStackTrace();
					}
		}
	}
	
	/**
	 * Disabled image for highlightColorBtn when its tag is "5".
	 */
	void setVioletBtnDisabledTheme(Button btn) {
		if(violetItem != null)
		{
					try {	
						String imageName = violetItem.getElementImage().getDisabledImage();
						LaunchPadUtilities.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
					}
					catch(Exception e){
						e.printStackTrace();
					}
		}
	}
	
	/**
	 * Disabled image for highlightColorBtn when its tag is "3".
	 */
	void setBlueBtnDisabledTheme(Button btn) {
		if(blueItem != null)
		{
					try {
						String imageName = blueItem.getElementImage().getDisabledImage();
						LaunchPadUtilities.loadBitmapAsynchronously(null,btn,readerAct.readerThemeParser.imagesPath + imageName);
					}
					catch(Exception e){
						e.printStackTrace();
					}
		}
	}
}
