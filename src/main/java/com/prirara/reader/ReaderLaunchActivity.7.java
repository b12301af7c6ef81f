package com.prirara.reader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.evderex.R;
import com.prirara.epub_extratctor.BookInfoDataBean;
import com.prirara.epub_extratctor.EpubExtratctor;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.reader.smil.SMILController;
import com.prirara.reader.theme.ReaderThemeParser;
import com.prirara.reader.theme.ThemeItem;
import java.io.File;
import java.util.ArrayList;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ReaderLaunchActivity extends FragmentActivity implements TextWatcher
{
	public String 								productID;
	public String 								decryptionKey;
	public String 								productPath;
	public String 								destPath;
	public String 								resourceFolder;
	public boolean 								isOPSFolder;
	LayoutDragUtility							smilToolDragger;

	public Button								bookSMILMenuBtn;
	public TextView 							smilTextView;
	public SMILController 						smilController;
	public RelativeLayout						smilButtonLayout;
	private boolean 							isSMILEnabled;
	ArrayList<Uri> 								imageUriList;
	private Button 								btn_gallery;
	private Button 								btn_camera;
	private Uri 								picUri;
	private final int 							SELECT_PICTURE;
	Boolean 									isProductUnzipped	= false;

	private Handler 							extractorSuccessHandler;
	public JSONObject							toUpdateHighlightObj;
	public JSONObject							toUpdateNoteObj;
	boolean 									isSMILPresentInBook;
	boolean 									isURLOpened;
	public EpubExtratctor 						extractor;
	public boolean 								isOnTapNoteEnabled;
	ActionMode 									selectionModeBar;
	private boolean 							switchHighLightIsChecked;
	public ReaderPageAudioRecorder				readerAudioRecorder;
	public ReaderPageAudioPlayer				readerPageAudioPlayer;
	BookInfoDataBean 							bookInfoData;
	public String 								actualPageNumber;
	public ReaderThemeParser   				    readerThemeParser;

	public NativeReaderTinCanHandler nativeReaderTinCanHandler;
	
	private void setUpSMILPlayer(final Menu menu) {
		final ReaderFragment readerFrag = getCurrentFragment();
		if (readerFrag != null) {
			enableDisableSMILMenuItem(readerFrag);
			// SMIL is turned off only when neither page of the spread has a SMIL file; cInfo2 is
			// checked the same way as cInfo.
			if ((readerFrag.cInfo == null || readerFrag.cInfo.getSmilFileName() == null)
					&& (readerFrag.cInfo2 == null || readerFrag.cInfo2.getSmilFileName() == null)) {
				isSMILEnabled = false;
			}
		}

		bookSMILMenuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeDrawer();
				dismissMoreOptionsPopup();

				ReaderFragment readerFrag = getCurrentFragment();
				// The tap is ignored while SMIL is disabled or the parser reports -1 tags;
				// enableDisableSMILMenuItem greys the button out for the same -1 case.
				if (!isSMILEnabled || readerFrag.smilxmlParser.getSmilTagsSize() == -1){
					System.out.println("<<--smil-->> smilMenuBtn.setOnClickListener "+readerFrag.pageIndex);
					System.out.println("-------smilMenuButtonOnClick----------");
					return;
				}
				cancelSearch();
				// The controller is created on first use and again after resetSMIL has cleared it.
				if(smilController==null) {
					smilController = new SMILController(ReaderLaunchActivity.this,findViewById(R.id.smil_settings_layout));
				}
				if (smilController.isErrorOccuredInCreatingMediaPlayer()) {
					//It will show dialog of "file may be corrupted"
					LaunchPadUtilities.showMessageAlert(-1,getString(R.string.APP_NAME),getString(R.string.media_file_corrupted),ReaderLaunchActivity.this);
					// Dropping the failed controller lets the next tap build a new media player
					// instead of reusing the broken one.
					resetSMIL();
					return;
				} 

				// The attempt is recorded before playPauseAudio, so the state tested is the one
				// before this tap toggles it.
				if(nativeReaderTinCanHandler!=null && (smilController.CURRENT_STATE==3 || smilController.CURRENT_STATE==2)){
					nativeReaderTinCanHandler.setProductResourceAttempt("smil",actualPageNumber);
					System.out.println(">>>>>>>>>>>><<<<<<<<<<<<  value at resource attempt  "+actualPageNumber);
				}
				smilController.playPauseAudio();
				
			}
		});
	}
	/*
	 * getTextImageString method is used to get image string 
	 * based on requirements
	 * @param iconName is the passed image name
	 * @return returns image string
	 */
	public SpannableStringBuilder getTextImageString(String iconName)
	{
		SpannableStringBuilder stringBuilder = null;
		Bitmap bmp					= null;
		ImageSpan img 				= null;
		String spanString		    =null;	
		if(iconName.equals(LaunchPadConstants.EMPTY_BOOKMARK))
		{
			spanString = getResources().getString(R.string.native_reader_empty_bookmarks);
			stringBuilder = new SpannableStringBuilder (spanString);
		    
		    try {
				// The theme icon is preferred. A missing theme entry throws into the catch, and an
				// unreadable file leaves bmp null; both fall back to the bundled drawable.
				ThemeItem  item      = (ThemeItem)readerThemeParser.themeDict.get("Small_Bookmark_Icon");
				String normalImage   = item.getElementImage().getNormalImage();
				bmp  = BitmapFactory.decodeFile(readerThemeParser.imagesPath + normalImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		    
		    if(bmp==null)
		    	bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bookmark_small);
		}
		else if(iconName.equals(LaunchPadConstants.EMPTY_NOTES))
		{
			spanString = getResources().getString(R.string.native_reader_empty_notes);
			stringBuilder = new SpannableStringBuilder(spanString);
		   
		    try {
				ThemeItem  item      = (ThemeItem)readerThemeParser.themeDict.get("Small_Note_Icon");
				String normalImage   = item.getElementImage().getNormalImage();
				bmp  = BitmapFactory.decodeFile(readerThemeParser.imagesPath + normalImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		    
		    if(bmp==null)
		    	bmp = BitmapFactory.decodeResource(getResources(), R.drawable.note_small);
		}
		else if(iconName.equals(LaunchPadConstants.ADD_NOTES))
		{
			spanString = getResources().getString(R.string.native_reader_add_notes);
			stringBuilder = new SpannableStringBuilder(spanString);
	
		    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.addnote_small);
		    
		    try {
				ThemeItem  item      = (ThemeItem)readerThemeParser.themeDict.get("Small_Note_Icon");
				String normalImage   = item.getElementImage().getNormalImage();
				bmp  = BitmapFactory.decodeFile(readerThemeParser.imagesPath + normalImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		    
		    if(bmp==null)
		    	bmp = BitmapFactory.decodeResource(getResources(), R.drawable.addnote_small);
		    	
		}
		else
		{
			spanString = getResources().getString(R.string.native_reader_empty_highlights);
			stringBuilder = new SpannableStringBuilder(spanString);
		    
		    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.highlight_small);
		    
		    try {
				ThemeItem  item      = (ThemeItem)readerThemeParser.themeDict.get("Small_Highlight_Icon");
				String normalImage   = item.getElementImage().getNormalImage();
				bmp  = BitmapFactory.decodeFile(readerThemeParser.imagesPath + normalImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		    
		    if(bmp==null)
		    	bmp = BitmapFactory.decodeResource(getResources(), R.drawable.highlight_small);
		}
		// An alignment of 1 puts the icon on the text baseline.
		img = new ImageSpan(ReaderLaunchActivity.this, bmp, 1);
	
		try
		{
			// the icon replaces the "<...>" placeholder in the text
			int openIndex = spanString.indexOf("<");
			int closeIndex = spanString.indexOf(">");
			stringBuilder.setSpan(img, openIndex, closeIndex + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return stringBuilder;
		
	}
	public void openCameraGalleryForPicture()
	{

		//custom dialog
		final Dialog cameraGallerySelectDialog = new Dialog(ReaderLaunchActivity.this);
		cameraGallerySelectDialog.setContentView(R.layout.profile_picture_select_dialog);
		cameraGallerySelectDialog.setTitle(getString(R.string.SELECT_IMAGE));
		cameraGallerySelectDialog.setCanceledOnTouchOutside(true);

		btn_gallery = (Button) cameraGallerySelectDialog.findViewById(R.id.button_gallery);
		btn_gallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Launch Gallery
				cameraGallerySelectDialog.dismiss();
				Intent intent = new Intent();
				intent.setType("image/*");	     
				intent.setAction(Intent.ACTION_GET_CONTENT);	     
				startActivityForResult(Intent.createChooser(intent, getString(R.string.SELECT_PICTURE)), 11);

			}
		});
		btn_camera = (Button) cameraGallerySelectDialog.findViewById(R.id.button_camera);

		btn_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Launch Camera
				cameraGallerySelectDialog.dismiss();
				// With no camera app, the user sees a toast and the exception is reported instead
				// of the activity crashing.
				try{
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, 22);

				}catch(ActivityNotFoundException anfe){

					Toast.makeText(ReaderLaunchActivity.this, getString(R.string.ID_CAMERA_ERROR_MSG), Toast.LENGTH_LONG).show();
					BugSenseHandler.sendException(anfe);
				}
			}
		});

		cameraGallerySelectDialog.show();
	}
	public boolean isSwitchHighLightIsChecked() {
		return switchHighLightIsChecked;
	}
	public void setSwitchHighLightIsChecked(boolean switchHighLightIsChecked) {
		this.switchHighLightIsChecked = switchHighLightIsChecked;
	}

	public void toggleSMILMenuitem(boolean isAudioPlaying)
	{
		bookSMILMenuBtn.setSelected(isAudioPlaying);
		// While audio plays the button shows "pause" and cannot be dragged; when stopped, dragging
		// is restored. Theme state 2 is used for playing, 1 for stopped and 0 for a page without
		// SMIL tags.
		if(true==isAudioPlaying){
			readerThemeParser.setSMILThemeState(2);
			smilTextView.setText(R.string.smil_pause_btn);
			smilButtonLayout.setOnTouchListener(null);
		}
		else{
			readerThemeParser.setSMILThemeState(1);
			smilTextView.setText(R.string.smil_play_btn);
			smilButtonLayout.setOnTouchListener(smilToolDragger);
		}
	}
	public void enableDisableSMILMenuItem(ReaderFragment readerFragment)
	{
		// On Chromebook the SMIL button is left as it is.
		if(LaunchPadUtilities.isChromebookEnvironment())
		{
			return;
		}
		
		if(isSMILPresentInBook && readerFragment.smilxmlParser!=null)
		{		
			if(readerFragment.smilxmlParser.getSmilTagsSize() == -1)
			{
				bookSMILMenuBtn.setEnabled(false);
				readerThemeParser.setSMILThemeState(0);
				smilTextView.setText("");
			} 
			else 
			{
				// The button is refreshed only when no page audio player or recorder exists.
				if(readerPageAudioPlayer==null && readerAudioRecorder==null)
				{
					checkSMILButtonEnable();
					toggleSMILMenuitem(false);
				}
			}
		}

	}

	
	//*************************Tin can ************************************************************
	//Tin_Can_Implementation
	public NativeReaderTinCanHandler getNativeReaderTinCanHandler() 
	{
		return nativeReaderTinCanHandler;
	}

	//****************************************************************************************


	
	public void setePubExtractor(){
		destPath = "";
		if(productPath.endsWith("/")){
			isProductUnzipped = true;
			// A product given as an unzipped folder is mapped back to its archive name, e.g.
			// ".../books/123/" becomes ".../books/123.zip", and destPath becomes ".../books/".
			productPath = productPath.replace(productID+"/", productID+".zip");
			destPath = productPath.replaceFirst(productID+".zip", "");
		}else if(productPath.endsWith(".zip")){
			// For ".zip" and ".epub" the destination is the archive's parent, e.g.
			// ".../books/123.epub" gives ".../books/". If the file name is not productID plus the
			// suffix, destPath stays the full path.
			destPath = productPath.replaceFirst(productID+".zip", "");
		}else if(productPath.endsWith(".epub")){
			destPath = productPath.replaceFirst(productID+".epub", "");
		}

		// destPath is empty here when the path has none of the three endings, or when the whole
		// path is just productID plus its suffix. The activity then finishes once the alert is
		// acknowledged.
		if(destPath.equals("")){
			new AlertDialog.Builder(this)
			.setTitle(R.string.APP_NAME)
			.setMessage(getResources().getString(R.string.native_reader_content_not_supported))
			.setPositiveButton(getResources().getString(R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.show();
		}else{
			// This checks the extracted folder before extraction starts, so it only finds "OPS"
			// when the product was already unzipped; otherwise resource paths use "/OEBPS/".
			isOPSFolder	= new File(destPath+productID+"/OPS").exists();

			if(isOPSFolder) {
				resourceFolder = "/OPS/";
			} else {
				resourceFolder = "/OEBPS/";
			}

			// Creating the folder and building the extractor run off the UI thread. extractor
			// stays null until this thread reaches its assignment.
			Thread 	extractorThread = new Thread(){

				@Override
				public void run() {
					File f = new File(destPath);
					f.mkdirs();
					extractor = new EpubExtratctor(productPath, destPath, ReaderLaunchActivity.this,decryptionKey);
					if(isProductUnzipped){
						// Only the already-unzipped case is signalled from here. productID must
						// parse as an int, or this thread throws before sending.
						extractorSuccessHandler.sendEmptyMessage(Integer.parseInt(productID));
					}
				}
			};
			extractorThread.start();
		}
	}

	
	public void startNoteEditor() {
		// Any dialog already shown under the same tag is removed in the same transaction, so only
		// one note editor is open. show() commits it, and the back-stack entry lets Back close the
		// dialog.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("noteDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		// Create and show the dialog.
		DialogFragment newFragment = new NoteFragment();
		newFragment.show(ft, "noteDialog");
	}

	public void startHighlightEditor() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("highlightDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		// Create and show the dialog.
		DialogFragment newFragment = new HighLightDialog();
		newFragment.show(ft, "highlightDialog");
	}

	@Override
	public void onActionModeStarted(ActionMode mode) 
	{
		// Disable selection if image-based Product
		if (LaunchPadUtilities.isChromebookEnvironment()
				|| bookInfoData.getContentImageType().trim()
						.equalsIgnoreCase("ImageBased")) {
			mode.finish();
		}
		// keep a reference of mode
		selectionModeBar = mode;

		final MenuItem.OnMenuItemClickListener onMenuItemclick = new MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem menuItem)
			{
				switch (menuItem.getItemId()) 
				{
				// Item ids 100 and 200 are the ones added to the menu below.
				case 100:
					// Cleared before opening so the editor does not see an earlier object;
					// updateHighlight opens the same editor only when this field is set.
					toUpdateHighlightObj = null;
					startHighlightEditor();
					break;
				case 200:
					toUpdateNoteObj = null;
					startNoteEditor();
					break;
				default:
					break;
				}

				return true;
			}

		};

		Menu menu = selectionModeBar.getMenu();
		// Clearing removes the items the action mode started with, leaving only the highlight and
		// note entries.
		menu.clear();

		Resources res = getResources();
		menu.add(0, 100, 0, " " + res	.getString(R.string.native_reader_activity_submenu1))
			.setOnMenuItemClickListener(onMenuItemclick)
			.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, 200, 0, " " + res.getString(R.string.native_reader_activity_submenu2))
			.setOnMenuItemClickListener(onMenuItemclick)
			.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}
	
	public void hideDialogs()
	{
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		
		DialogFragment prevNote = (DialogFragment) getFragmentManager().findFragmentByTag("noteDialog");
		removeFragment(ft, prevNote);
		
		prevNote = (DialogFragment) getFragmentManager().findFragmentByTag("contentNoteDialog");
		removeFragment(ft, prevNote);
		
		DialogFragment prevHighlight = (DialogFragment) getFragmentManager().findFragmentByTag("highlightDialog");
		removeFragment(ft, prevHighlight);
		
		ft.addToBackStack(null);
	}
	private void removeFragment(FragmentTransaction ft, DialogFragment prevNote) {
		if (prevNote != null)
		{
			// A detached dialog is not dismissed, but it is still removed through the transaction.
			if(!prevNote.isDetached())
				 prevNote.dismiss();
			
			ft.remove(prevNote);
		}
	}
	public void updateHighlight(){
		if(toUpdateHighlightObj != null){
			startHighlightEditor();
		}
	}
	public SMILController getSmilAudioPlayer()
	{
		return smilController;
	}
	@Override
	public void afterTextChanged(Editable s) {/*empty implementation*/}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {/*empty implementation*/}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {/*empty implementation*/}
	public void resetSMIL()
	{
		if(smilController!=null) {
			// A failure while stopping is ignored so that resources are still released and the
			// controller is still cleared.
			try {
				smilController.stopAudio(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			smilController.releaseResources();

			toggleSMILMenuitem(false);

			smilController = null;
		}
	}
	public boolean isOnTapNoteEnabled()
	{
		return isOnTapNoteEnabled;
	}

	public void setOnTapNoteEnabled(boolean isOnTapNoteEnabled)
	{
		this.isOnTapNoteEnabled = isOnTapNoteEnabled;
	}

	@Override
	protected void onActivityResult(int requstCode , int resultCode, Intent intent )
	{
		super.onActivityResult(requstCode,resultCode,intent);
		// 11: picture from gallery, 22: picture from camera
		if(resultCode == RESULT_OK && (requstCode == 11 || requstCode == 22)){
			picUri = intent.getData();
			// The picture is kept in the list even without network; the upload is only attempted
			// when a connection exists.
			imageUriList.add(intent.getData());
			System.out.println("Pic Uri array size :"+imageUriList.size());
			if (haveNetworkConnection()) {
				validateAndUpload();
			}
		}
		// Tin_Can_Implementation
		try {
				// Reset on every result, whatever the request code.
				isURLOpened = false;
				switch (requstCode) {
		        case 7:
		        	if(nativeReaderTinCanHandler!=null)
		        	{
		        		nativeReaderTinCanHandler.setProductResourceTimeSpend("link",intent.getStringExtra(getString(R.string.key_content_note_path)));
		        	}
		        	break;
		        case 10:
		        	if(nativeReaderTinCanHandler!=null)
		        	{
		        		nativeReaderTinCanHandler.setProductResourceTimeSpend("video",intent.getStringExtra(getString(R.string.key_content_note_path)));
		        	}
		        	break;
		        case 8:
		        	if(nativeReaderTinCanHandler!=null)
		        	{
		        		nativeReaderTinCanHandler.setProductResourceTimeSpend("image",intent.getStringExtra(getString(R.string.key_content_note_path)));
		        	}
		        	break;
				case 103:
					if (nativeReaderTinCanHandler != null) {
						nativeReaderTinCanHandler.setProductResourceTimeSpend(
								"video",
								intent.getStringExtra("path"));
					}
					break;
				case 104:
					// Besides logging time, this result also moves the reader back to the current
					// fragment's page.
					moveToPage(this.getCurrentFragment().pageIndex);
					if (nativeReaderTinCanHandler != null) {
						nativeReaderTinCanHandler.setProductResourceTimeSpend(
								"link",
								intent.getStringExtra("path"));
					}
					break;
				case 105:
					if (nativeReaderTinCanHandler != null) {
						nativeReaderTinCanHandler.setProductResourceTimeSpend(
								"link",
								intent.getStringExtra("path"));
					}
					break;
				case 106:
					if (nativeReaderTinCanHandler != null) {
						nativeReaderTinCanHandler
								.setProductResourceTimeSpend(
										"animation",
										intent.getStringExtra("path"));
					}
					break;
				case 102:
					if (nativeReaderTinCanHandler != null) {
						nativeReaderTinCanHandler.setProductResourceTimeSpend(
								"audio",
								intent.getStringExtra("path"));
					}
					break;
		        }
		   
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Tin_Can_Implementation
	}


}
