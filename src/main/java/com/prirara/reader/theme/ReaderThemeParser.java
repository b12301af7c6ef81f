/*
 * Reads a JSON array of styled UI elements from a file into a map keyed by element name, then
 * paints colors and images from that map onto views owned by the reader activity or a reader
 * fragment. initializeContentThemeData has to run first, because until then every lookup returns
 * null. Each public method wraps its work in a try block that prints and swallows any exception. A
 * missing entry or a bad color string therefore stops that method partway, and views styled
 * earlier keep their new look. Image files are named relative to imagesPath, and the content-note
 * getters return file URLs with bundled asset fallbacks.
 */
package com.prirara.reader.theme;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.utilities.ImageCache;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.reader.ReaderFragment;
import com.prirara.reader.ReaderLaunchActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the parsed theme map and the activity whose view fields the styling methods write to. One
 * instance serves both activity-wide views and any fragment passed to setUpReaderPageDesign.
 */
public class ReaderThemeParser {

	/**
	 * Path read each time initializeContentThemeData runs.
	 */
	public String jsonPath;
	/**
	 * Raw text of the last file read, kept after parsing.
	 */
	public String jsonStr;
	/**
	 * Maps element name to parsed entry. initializeContentThemeData fills it and every styling
	 * method reads it. A later entry with the same ElementName replaces the earlier one.
	 */
	public HashMap<String, ThemeItem> themeDict;
	/**
	 * Activity whose public view fields most styling methods write directly. Those views must
	 * already exist when a method runs, or the resulting NullPointerException is swallowed and the
	 * rest of that method is skipped.
	 */
	ReaderLaunchActivity readerAct;
	/**
	 * Prefix joined to every image filename by plain concatenation with no separator added, so it
	 * must end with one. For example "/t/" plus "a.png" gives "/t/a.png".
	 */
	public String imagesPath; 
	
	/**
	 * Only stores the arguments and creates an empty map; no file is read until
	 * initializeContentThemeData.
	 */
	public ReaderThemeParser(String path, String imgPath,
			ReaderLaunchActivity readerActivity) {
		jsonPath = path;
		readerAct = readerActivity;
		imagesPath = imgPath;
		themeDict = new HashMap<String, ThemeItem>();
	}

	/**
	 * Parses the theme file into themeDict and returns true, or returns false if reading or
	 * parsing throws. Entries stored before a failure stay in the map, so a false result can leave
	 * a partly filled theme. A second call adds to the existing map rather than clearing it.
	 */
	public boolean initializeContentThemeData() {

		try {
			jsonStr = LaunchPadUtilities.readFileData(jsonPath);
			JSONArray jArr = new JSONArray(jsonStr);
			for (int i = 0; i < jArr.length(); i++) {
				// Array slots that are not objects are skipped rather than failing the whole load.
				JSONObject jobj = jArr.optJSONObject(i);
				if (jobj == null)
					continue;

				ThemeItem theItem = new ThemeItem();
				// optString yields an empty string when ElementName is missing, so such an entry
				// is stored under the empty key.
				theItem.setElementName(jobj.optString("ElementName"));

				if (jobj.has("BackgroundColor")) {
					// If BackgroundColor is present but is not an object, jb is null and the next
					// call throws, ending the whole load with false.
					JSONObject jb = jobj.optJSONObject("BackgroundColor");
					ThemeColor col = new ThemeColor();
					// Missing states become empty strings, which Color.parseColor later rejects,
					// so a method that asks for an absent state stops at that point.
					col.setNormalColor(jb.optString("Normal", ""));
					col.setSelectedColor(jb.optString("Selected", ""));
					col.setDisabledColor(jb.optString("Disabled", ""));
					theItem.setBackgroundColor(col);
				}
				if (jobj.has("TintColor")) {
					ThemeColor tint = new ThemeColor();
					// TintColor is a single string, not a state object, so it is stored as the
					// normal color only.
					tint.setNormalColor(jobj.optString("TintColor", ""));
					theItem.setTintColor(tint);
				}
				if (jobj.has("TextColor")) {
					JSONObject j = jobj.optJSONObject("TextColor");
					ThemeColor text = new ThemeColor();
					text.setNormalColor(j.optString("Normal", ""));
					text.setSelectedColor(j.optString("Selected", ""));
					text.setDisabledColor(j.optString("Disabled", ""));
					theItem.setTextColor(text);
				}
				if (jobj.has("Image")) {
					JSONObject k = jobj.optJSONObject("Image");
					ThemeImage imgs = new ThemeImage();
					// Filenames are stored as given; imagesPath is prepended only when an image is
					// loaded.
					imgs.setNormalImage(k.optString("Normal", ""));
					imgs.setSelectedImage(k.optString("Selected", ""));
					imgs.setDisabledImage(k.optString("Disabled", ""));
					theItem.setElementImage(imgs);
				}

				themeDict.put(theItem.getElementName(), theItem);
			}
			
			return true;	

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Loads the Selected or Normal image of the named entry onto a Button, passed in the second
	 * argument of loadBitmapAsynchronously like the other button targets. If the entry or its
	 * Image block is missing, the call throws inside the try and the button is left as it was.
	 */
	public void setUpReaderButtonThemeForState(Button btn, String elemName,
			boolean isSelected) {
		try {
			ThemeItem theItem = themeDict.get(elemName);
			if (isSelected) {
				String selectImg = theItem.getElementImage().getSelectedImage();
				LaunchPadUtilities.loadBitmapAsynchronously(null, btn, imagesPath + selectImg);
			}else {
				String normalImg = theItem.getElementImage().getNormalImage();
				LaunchPadUtilities.loadBitmapAsynchronously(null, btn, imagesPath + normalImg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as setUpReaderButtonThemeForState but for an ImageButton. It goes in the first argument
	 * slot of loadBitmapAsynchronously, the slot also used for plain ImageViews.
	 */
	public void setUpReaderImageButtonThemeForState(ImageButton btn, String elemName,
			boolean isSelected) {
		try {
			ThemeItem theItem = themeDict.get(elemName);
			if (isSelected) {
				String selectImg = theItem.getElementImage().getSelectedImage();
				LaunchPadUtilities.loadBitmapAsynchronously(btn, null, imagesPath + selectImg);
			}else {
				String normalImg = theItem.getElementImage().getNormalImage();
				LaunchPadUtilities.loadBitmapAsynchronously(btn, null, imagesPath + normalImg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Colors one segmented-control button from the shared Drawer_Segmented_Buttons entry. When
	 * selected it uses the Normal background and text colors; otherwise it uses the Selected ones.
	 * If the text color fails to parse, the background has already changed while the text keeps
	 * its old color.
	 */
	public void setUpSegmentThemeForState(Button btn, boolean isSelected) {
		try {
			ThemeItem theItem = themeDict.get("Drawer_Segmented_Buttons");
			if (isSelected) {
				String bgColorCode = theItem.getBackgroundColor().getNormalColor();
				btn.setBackgroundColor(Color.parseColor(bgColorCode));
				btn.setTextColor(Color.parseColor(theItem.getTextColor().getNormalColor()));
			}else {
				String bgColorCode = theItem.getBackgroundColor().getSelectedColor();
				btn.setBackgroundColor(Color.parseColor(bgColorCode));
				btn.setTextColor(Color.parseColor(theItem.getTextColor().getSelectedColor()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//set reader sidemenu design 
	public void setUpReaderMenuDesign() {
		// The text colors read from Drawer_Menu_View are reused for every drawer button and label
		// below.
		try {
			ThemeItem themeItem = themeDict.get("Drawer_Menu_View");
			String bgColorCode = themeItem.getBackgroundColor().getNormalColor();
			readerAct.sideMenuButtonsView.setBackgroundColor(Color.parseColor(bgColorCode));
			String textColorCodeNormal = themeItem.getTextColor().getNormalColor();
			String textColorCodeSelected = themeItem.getTextColor().getSelectedColor();
			
			
			ThemeItem themeDetailItem = themeDict.get("Drawer_Detail_View");
			bgColorCode = themeDetailItem.getBackgroundColor().getNormalColor();
			readerAct.menuDetailView.setBackgroundColor(Color.parseColor(bgColorCode));

			readerAct.tocBtn.setTextColor(Color.parseColor(textColorCodeNormal));
			// Each icon call has its own try/catch, so a missing icon entry skips only that icon
			// and does not stop the rest of the drawer styling.
			setUpReaderButtonThemeForState(readerAct.tocBtn, "Drawer_Contents_Icon", false);
			
			readerAct.resourceButton.setTextColor(Color.parseColor(textColorCodeNormal));
			setUpReaderButtonThemeForState(readerAct.resourceButton, "Drawer_Resources_Icon", false);
			
			readerAct.bookmarksBtn.setTextColor(Color.parseColor(textColorCodeNormal));
			setUpReaderButtonThemeForState(readerAct.bookmarksBtn, "Drawer_Bookmark_Icon", false);
			
			readerAct.annotationsBtn.setTextColor(Color.parseColor(textColorCodeNormal));
			setUpReaderButtonThemeForState(readerAct.annotationsBtn, "Drawer_Notes_Icon", false);
			
			readerAct.highlightBtn.setTextColor(Color.parseColor(textColorCodeNormal));
			setUpReaderButtonThemeForState(readerAct.highlightBtn, "Drawer_Highlight_Icon", false);
			
			readerAct.pageViewBtn.setTextColor(Color.parseColor(textColorCodeNormal));
			setUpReaderButtonThemeForState(readerAct.pageViewBtn, "Drawer_Settings_Icon", false);
			
			readerAct.helpBtn.setTextColor(Color.parseColor(textColorCodeNormal));
			setUpReaderButtonThemeForState(readerAct.helpBtn, "Drawer_Help_Icon", false);
			
			readerAct.subMenu1.setTextColor(Color.parseColor(textColorCodeNormal));
			readerAct.subMenu2.setTextColor(Color.parseColor(textColorCodeNormal));

			// The SMIL settings container is set to the app's transparent color rather than a
			// theme color, while its three labels take the drawer text color.
			readerAct.smilPlayerLinearLayout.setBackgroundColor(readerAct.getResources().getColor(R.color.TRANSPARENT));
			((TextView) readerAct.smilPlayerLinearLayout.findViewById(R.id.wordHighlightManual)).setTextColor(Color.parseColor(textColorCodeNormal));
			((TextView) readerAct.smilPlayerLinearLayout.findViewById(R.id.tv_auto_manual)).setTextColor(Color.parseColor(textColorCodeNormal));
			((TextView) readerAct.smilPlayerLinearLayout.findViewById(R.id.smilSettingTitle)).setTextColor(Color.parseColor(textColorCodeNormal));
			readerAct.annotationsTextView.setTextColor(Color.parseColor(textColorCodeNormal));

			ThemeItem segItem = themeDict.get("Drawer_Segmented_Buttons");
			

			// Builds the border for the teacher resources panel. setColor(0) is ARGB 0x00000000, a
			// fully transparent fill, and the 1-pixel stroke uses the Selected background color of
			// the segmented buttons.
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(0);
			gd.setStroke(1, Color.parseColor(segItem.getBackgroundColor().getSelectedColor()));
			readerAct.teacherResourcesLayout.setBackground(gd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	//setup action bar design
	public void setUpActionBarDesign(ActionBar actionBar, Menu menu) {
		// Header's Normal background fills the action bar. Each menu item is then matched by id,
		// and only the notes, drawing and overflow items get icons; other items are left
		// unchanged.
		try {
			ThemeItem themeItem = themeDict.get("Header");
			String bgColorCode = themeItem.getBackgroundColor().getNormalColor();
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(bgColorCode)));
			for (int i = 0, count = menu.size(); i < count; i++) {
				MenuItem item = menu.getItem(i);
				switch (item.getItemId()) {
				case R.id.action_notes:
					// The notes item uses a custom action view, so its icon is the ImageView
					// inside it. If the action view is missing, the exception escapes the loop and
					// later items are not styled.
					ImageView imageView = (ImageView)menu.findItem(R.id.action_notes).getActionView().findViewById(R.id.note_menu_item_imageview);
					ThemeItem notes = themeDict.get("Header_Ontap");
					String noteImg = notes.getElementImage().getNormalImage();
					LaunchPadUtilities.loadBitmapAsynchronously(imageView, null, imagesPath + noteImg);
					break;

				case R.id.action_drawing:
					// These go through the helper, which catches its own failures, so a bad entry
					// here does not end the loop.
					setUpReaderImageButtonThemeForState(readerAct.action_drawing_ImageButton, "Header_Drawing", false);
					break;

				case R.id.action_more_options:
					setUpReaderImageButtonThemeForState(readerAct.action_more_optionsImageButton, "Header_OverflowMenu", false);
					break;

				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//setup action over flow design
	public void setUpActionBarOverFlowDesign() {
		// All three popup rows share Header_Menu_Extension's Normal background and text color, and
		// each row's icon then comes from its own entry. A failure at any step leaves the later
		// steps undone.
		try {
			ThemeItem themeItem = themeDict.get("Header_Menu_Extension");
			String textColorCode = themeItem.getTextColor().getNormalColor();
			String bgColorCode = themeItem.getBackgroundColor().getNormalColor();
			readerAct.audioRecLayoutPopupView.setBackgroundColor(Color.parseColor(bgColorCode));
			readerAct.exitLayout.setBackgroundColor(Color.parseColor(bgColorCode));
			readerAct.goToLayout.setBackgroundColor(Color.parseColor(bgColorCode));
			readerAct.recordAudioTextView.setTextColor(Color.parseColor(textColorCode));
			readerAct.exitTextView.setTextColor(Color.parseColor(textColorCode));
			readerAct.gotoTextView.setTextColor(Color.parseColor(textColorCode));
			ThemeItem recoradItem = themeDict.get("Header_Audio_Recorder_Android");
			String recordImg = recoradItem.getElementImage().getNormalImage();
			LaunchPadUtilities.loadBitmapAsynchronously(readerAct.recordAudioImageView, null, imagesPath + recordImg);
			ThemeItem goToItem = themeDict.get("Header_GoTopage");
			String goToImg = goToItem.getElementImage().getNormalImage();
			LaunchPadUtilities.loadBitmapAsynchronously(readerAct.goToImageView, null, imagesPath + goToImg);
			ThemeItem exitItem = themeDict.get("Header_CloseReader_Android");
			String exitImg = exitItem.getElementImage().getNormalImage();
			LaunchPadUtilities.loadBitmapAsynchronously(readerAct.exitImageView, null, imagesPath + exitImg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the layered backgrounds from the outer reader layout down through the pager, mask and
	 * message box. It then styles the thumbnail toggle, both list dividers and the search panel,
	 * and finally the SMIL button.
	 */
	public void setUpReaderBaseDesign() {
		try {
			ThemeItem themeItem = themeDict.get("Reader_BaseLayer");
			String bgColorCode = themeItem.getBackgroundColor().getNormalColor();
			readerAct.readerLayout.setBackgroundColor(Color.parseColor(bgColorCode));
			ThemeItem pagerItem = themeDict.get("Reader_CollectionViewLayer");
			bgColorCode = pagerItem.getBackgroundColor().getNormalColor();
			readerAct.pager.setBackgroundColor(Color.parseColor(bgColorCode));
			ThemeItem fadedItem = themeDict.get("Reader_Mask_Fullscreen");
			bgColorCode = fadedItem.getBackgroundColor().getNormalColor();
			readerAct.fadedBG.setBackgroundColor(Color.parseColor(bgColorCode));
			ThemeItem msgBoxItem = themeDict.get("Reader_Message");
			bgColorCode = msgBoxItem.getBackgroundColor().getNormalColor();
			readerAct.msgView.setBackgroundColor(Color.parseColor(bgColorCode));
			String textColorCode = msgBoxItem.getTextColor().getNormalColor();
			readerAct.msgView.setTextColor(Color.parseColor(textColorCode));
			ThemeItem tvbtnItem = themeDict.get("Thumbnail_View_Toggle_Btn");
			String tvBtnImg = tvbtnItem.getElementImage().getNormalImage();
			LaunchPadUtilities.loadBitmapAsynchronously(null, readerAct.tvBtn, imagesPath + tvBtnImg);
			
			// Looked up through the activity's readerThemeParser field rather than this instance's
			// themeDict.
			ThemeItem contentItem = readerAct.readerThemeParser.themeDict.get("Drawer_Other_Cell_Separator_Line");
			
			readerAct.menuListView.setDivider(new ColorDrawable(Color.parseColor(contentItem.getBackgroundColor().getNormalColor())));
			// ListView.setDivider takes its height from the drawable's intrinsic height, which a
			// ColorDrawable does not have, so the 1-pixel height is set afterwards.
			readerAct.menuListView.setDividerHeight(1);
			
			
			ThemeItem search = themeDict.get("Search_Results_Panel");
			
			bgColorCode = search.getBackgroundColor().getNormalColor();			
			readerAct.searchLinearLayout.setBackgroundColor(Color.parseColor(bgColorCode));
			
			textColorCode = search.getTextColor().getNormalColor();
			readerAct.searchCountTextView.setTextColor(Color.parseColor(textColorCode));
			readerAct.searchTitleText.setTextColor(Color.parseColor(textColorCode));
			readerAct.searchUserText.setTextColor(Color.parseColor(textColorCode));
			readerAct.searchForText.setTextColor(Color.parseColor(textColorCode));

			search = readerAct.readerThemeParser.themeDict.get("Search_Results_Cell_Separator");
			
			readerAct.menuListView2.setDivider(new ColorDrawable(Color.parseColor(search.getBackgroundColor().getNormalColor())));
			readerAct.menuListView2.setDividerHeight(1);
			// The SMIL button is put into its normal state only if every lookup above succeeded,
			// because any earlier failure jumps to the catch.
			setSMILThemeState(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs an Image block on the word-highlighting switch entry. The selected image shows
	 * while isSelected, the normal one otherwise.
	 */
	public void setSMILSettingsImageForState(boolean isSelected) {
		// switchTextHighlight goes in the button argument slot. A missing entry or Image block
		// leaves the switch image unchanged.
		try {
			ThemeItem smilItem = themeDict.get("Drawer_Settings_Switch_Word_Highlighting");
			
			if (isSelected) {
				String image = smilItem.getElementImage().getSelectedImage();
				LaunchPadUtilities.loadBitmapAsynchronously(null, readerAct.switchTextHighlight, imagesPath + image);
			}else {
				String image = smilItem.getElementImage().getNormalImage();
				LaunchPadUtilities.loadBitmapAsynchronously(null, readerAct.switchTextHighlight, imagesPath + image);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	// state: 0 = disabled, 1 = normal, 2 = selected
	public void setSMILThemeState(int state) {
		// The draggable button image is loaded before the switch, so it is refreshed for every
		// state. State values outside 0 to 2 change nothing else.
		try {
			
			ThemeItem item = themeDict.get("Drawing_Tool_Draggable_Button");		
			String  image = item.getElementImage().getNormalImage();
			LaunchPadUtilities.loadBitmapAsynchronously(readerAct.bookSMILDragView, null, imagesPath + image);
			switch (state) {
			case 0:
				// Each case reads Page_SMIL_Button and takes the matching state from both
				// TextColor and Image. For state 0 that is the Disabled text color and the
				// Disabled image.
				ThemeItem smilItem = themeDict.get("Page_SMIL_Button");
				String textColorCode = smilItem.getTextColor().getDisabledColor();
				readerAct.smilTextView.setTextColor(Color.parseColor(textColorCode));
				readerAct.bookSMILMenuBtn.setBackground(readerAct.getResources().getDrawable(R.drawable.smil_disable));
				image = smilItem.getElementImage().getDisabledImage();
				// Takes the cached bitmap directly from ImageCache.getImage and wraps it at once,
				// instead of going through loadBitmapAsynchronously like the other image loads.
				readerAct.bookSMILMenuBtn.setBackground(new BitmapDrawable(null, ImageCache.getImage(imagesPath+image)));
				break;

			case 1:
				ThemeItem smilItem2 = themeDict.get("Page_SMIL_Button");
				// State 1 takes the Normal variants; setUpReaderBaseDesign applies this state at
				// the end of its run.
				textColorCode = smilItem2.getTextColor().getNormalColor();
				readerAct.smilTextView.setTextColor(Color.parseColor(textColorCode));
				readerAct.bookSMILMenuBtn.setBackground(readerAct.getResources().getDrawable(R.drawable.smilaudioicon_select));
				image = smilItem2.getElementImage().getNormalImage();
				readerAct.bookSMILMenuBtn.setBackground(new BitmapDrawable(null, ImageCache.getImage(imagesPath+image)));
				
				break;
			case 2:
				ThemeItem smilItem3 = themeDict.get("Page_SMIL_Button");
				textColorCode = smilItem3.getTextColor().getSelectedColor();
				readerAct.smilTextView.setTextColor(Color.parseColor(textColorCode));
				readerAct.bookSMILMenuBtn.setBackground(readerAct.getResources().getDrawable(R.drawable.smilaudioicon_unselect));
				image = smilItem3.getElementImage().getSelectedImage();
				readerAct.bookSMILMenuBtn.setBackground(new BitmapDrawable(null, ImageCache.getImage(imagesPath+image)));
				
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Styles one page fragment, so it runs per fragment instance rather than once per activity.
	 * Its views come from the fragment passed in, not from readerAct.
	 */
	public void setUpReaderPageDesign(ReaderFragment readerFrag) {
		try {
			ThemeItem themeItem = themeDict.get("Reader_Page");
			String bgColorCode = themeItem.getBackgroundColor().getNormalColor();
			readerFrag.view.setBackgroundColor(Color.parseColor(bgColorCode));
			
			ThemeItem drawingItem =  themeDict.get("Drawing_Tool");
			bgColorCode = drawingItem.getBackgroundColor().getNormalColor();
			readerFrag.selectToolsLayout.setBackgroundColor(Color.parseColor(bgColorCode));
			
			ThemeItem parentMenuItem =  themeDict.get("Drawing_Tool_Submenu_View");
			bgColorCode = parentMenuItem.getBackgroundColor().getNormalColor();
			readerFrag.colorLayout.setBackgroundColor(Color.parseColor(bgColorCode));
			// Both tool submenus share the Drawing_Tool_Submenu_View background.
			readerFrag.eraosrLayout.setBackgroundColor(Color.parseColor(bgColorCode));
			
			ThemeItem smilDragItem = themeDict.get("Drawing_Tool_Draggable_Button");
			String  image = smilDragItem.getElementImage().getNormalImage();
			// Reuses the Drawing_Tool_Draggable_Button image that setSMILThemeState puts on the
			// activity's drag view, here on the fragment's button.
			LaunchPadUtilities.loadBitmapAsynchronously(null, readerFrag.dragBtn, imagesPath + image);
			ThemeItem pageAudioItem = themeDict.get("Page_AudioRecorderIcon");
			String pageImg = pageAudioItem.getElementImage().getNormalImage();
			// The left and right page audio buttons get the same image.
			LaunchPadUtilities.loadBitmapAsynchronously(null, readerFrag.pageAudioPlayBtnLeft, imagesPath + pageImg);
			LaunchPadUtilities.loadBitmapAsynchronously(null, readerFrag.pageAudioPlayBtnRight, imagesPath + pageImg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	public String getContentNoteNonTextImage(int content_type){
		String WIDGET_IMG_URL = "";
		try {
			switch (content_type) {
			case 1:
				WIDGET_IMG_URL = "file:///android_asset/content_notes_img/note_video.png";
				ThemeItem videoItem = themeDict.get("Page_ContentNoteVideo_Icon");
				String videoImg = videoItem.getElementImage().getNormalImage();
				WIDGET_IMG_URL = "file://"+ imagesPath + videoImg;
				break;
			case 2:
				WIDGET_IMG_URL = "file:///android_asset/content_notes_img/note_audio.png";
				ThemeItem audioItem = themeDict.get("Page_ContentNoteAudio_Icon");
				String audioImg = audioItem.getElementImage().getNormalImage();
				WIDGET_IMG_URL = "file://"+ imagesPath + audioImg;
				break;
			case 3:
				WIDGET_IMG_URL = "file:///android_asset/content_notes_img/note_image.png";
				ThemeItem imageItem = themeDict.get("Page_ContentNoteImage_Icon");
				String imageImg = imageItem.getElementImage().getNormalImage();
				WIDGET_IMG_URL = "file://"+ imagesPath + imageImg;
				break;
			case 4:
				WIDGET_IMG_URL = "file:///android_asset/content_notes_img/note_link.png";
				ThemeItem imageURL = themeDict.get("Page_ContentNoteURL_Icon");
				String urlImg = imageURL.getElementImage().getNormalImage();
				WIDGET_IMG_URL = "file://"+ imagesPath + urlImg;
				break;
				
			
			case 6:
				WIDGET_IMG_URL = "file:///android_asset/content_notes_img/note_doc.png";
				ThemeItem documentItem = themeDict.get("Page_ContentNoteDocument_Icon");
				String docImg = documentItem.getElementImage().getNormalImage();
				WIDGET_IMG_URL = "file://"+ imagesPath + docImg;
				break;
			
			default:
				WIDGET_IMG_URL = "file:///android_asset/content_notes_img/note_link.png";
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		return WIDGET_IMG_URL;
	}
	
	
	/**
	 * The bundled asset URL is returned only if looking up Page_ContentNoteText_Icon or its Image
	 * block throws. An entry with an Image block but no Normal image still yields a URL ending at
	 * imagesPath.
	 */
	public String getContentNoteTextImage(){
		String WIDGET_IMG_URL = "";
		try {
			WIDGET_IMG_URL = "file:///android_asset/content_notes_img/note_text.png";
			ThemeItem textItem = themeDict.get("Page_ContentNoteText_Icon");
			String textImg = textItem.getElementImage().getNormalImage();
			WIDGET_IMG_URL = "file://"+ imagesPath + textImg;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return WIDGET_IMG_URL;

	}
	
	
	/**
	 * Same fallback pattern as getContentNoteTextImage, using the Page_ContentNoteRecording_Icon
	 * entry.
	 */
	public String getContentNoteTeacherRecordingImage(){
		String WIDGET_IMG_URL = "";
		try {
			WIDGET_IMG_URL = "file:///android_asset/content_notes_img/audio_icon_page.png";
			ThemeItem recItem = themeDict.get("Page_ContentNoteRecording_Icon");
			String recImg = recItem.getElementImage().getNormalImage();
			WIDGET_IMG_URL = "file://"+ imagesPath + recImg;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return WIDGET_IMG_URL;

	}
	
	/**
	 * Same fallback pattern for the assessment icon: the themed file URL replaces the asset URL
	 * once Page_Assessment_Icon and its Image block are found.
	 */
	public String getAssessmentPageIconImage(){
		String ASESSMENT_IMAGE = "";
		try {
			ASESSMENT_IMAGE = "file:///android_asset/content_notes_img/assessmetHotpsot.png";
			ThemeItem assessmentItem = themeDict.get("Page_Assessment_Icon");
			String assesImg = assessmentItem.getElementImage().getNormalImage();
			ASESSMENT_IMAGE = "file://"+ imagesPath + assesImg;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ASESSMENT_IMAGE;

	}
	
	
	
	
	/**
	 * Swaps the auto page-view button between the Selected and Normal images of
	 * Drawer_Menu_AutoPageView. The one-page and two-page methods below do the same with their own
	 * entries, so keeping the three buttons consistent is up to the caller.
	 */
	public void setAutoPageButtonImage(Button btn, boolean isSelected) {
		
		try {
			ThemeItem autoItemTable = themeDict.get("Drawer_Menu_AutoPageView");
			if (isSelected) {
				String  autoSelectImg = autoItemTable.getElementImage().getSelectedImage();
				LaunchPadUtilities.loadBitmapAsynchronously(null, btn, imagesPath + autoSelectImg);
			}else {
				String autoImg = autoItemTable.getElementImage().getNormalImage();
				LaunchPadUtilities.loadBitmapAsynchronously(null, btn, imagesPath + autoImg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as setAutoPageButtonImage, using the Drawer_Menu_OnePageView entry.
	 */
	public void setOnePageButtonImage(Button btn, boolean isSelected) {
		
		try {
			ThemeItem autoItemTable = themeDict.get("Drawer_Menu_OnePageView");
			if (isSelected) {
				String  autoSelectImg = autoItemTable.getElementImage().getSelectedImage();
				LaunchPadUtilities.loadBitmapAsynchronously(null, btn, imagesPath + autoSelectImg);
			}else {
				String autoImg = autoItemTable.getElementImage().getNormalImage();
				LaunchPadUtilities.loadBitmapAsynchronously(null, btn, imagesPath + autoImg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Same as setAutoPageButtonImage, using the Drawer_Menu_TwoPageView entry.
	 */
	public void setTwoPageButtonImage(Button btn, boolean isSelected) {
		
		try {
			ThemeItem autoItemTable = themeDict.get("Drawer_Menu_TwoPageView");
			if (isSelected) {
				String  autoSelectImg = autoItemTable.getElementImage().getSelectedImage();
				LaunchPadUtilities.loadBitmapAsynchronously(null, btn, imagesPath + autoSelectImg);
			}else {
				String autoImg = autoItemTable.getElementImage().getNormalImage();
				LaunchPadUtilities.loadBitmapAsynchronously(null, btn, imagesPath + autoImg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
}
