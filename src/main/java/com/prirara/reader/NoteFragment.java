/*
 * Shows a themed pop-up dialog where the reader writes, edits or deletes a note, and keeps its
 * state in ReaderLaunchActivity's toUpdateNoteObj field. onCreate takes the theme items from the
 * activity's theme dictionary. onCreateView inflates and themes the layout, reads the "ontapnote"
 * argument and, when toUpdateNoteObj is already set, fills the text box so the note can be edited.
 * Saving takes one of three paths: a new text-selection note handed to the reader web view, a new
 * tap note built and inserted into the offline database, or an update written back for the
 * existing object. Deleting writes the object with action "delete", removes its mark from the page
 * and reloads the page's annotation arrays; dismissing clears the shared object in edit mode.
 */
package com.prirara.reader;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.mreadoffline.MreadOfflineDatabaseHandler;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.reader.theme.ThemeItem;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteFragment extends DialogFragment implements View.OnClickListener{

	/**
	 * Set from the "ontapnote" argument in onCreateView and stays false when there are no
	 * arguments; it picks the tap-note path over the text-selection path in saveNote and
	 * deleteNote.
	 */
	private boolean isOnTapNote;
	/**
	 * Filled in onCreate from the theme dictionary; a key that is absent leaves its item null, and
	 * every method that uses these items catches the resulting exceptions.
	 */
	ThemeItem bgItem, closeItem,deleteItem,saveItem,boxItem,titleItem;
	private ReaderLaunchActivity readerAct;
	private EditText noteTextView;
	private Button deleteButton,saveButton,closeButton;
	private TextView titleView;
	private LinearLayout noteLayout;
	/**
	 * True when the dialog opened with an existing toUpdateNoteObj; it is set in onCreateView and
	 * read in onDismiss.
	 */
	private Boolean isUpdate;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME,0);
		// The host activity must be a ReaderLaunchActivity, or this cast throws
		// ClassCastException.
		readerAct = (ReaderLaunchActivity)getActivity();
		try {
			bgItem = readerAct.readerThemeParser.themeDict.get("Annotation_PopUp_Notes");
			closeItem = readerAct.readerThemeParser.themeDict.get("Annotation_CloseIcon");
			deleteItem = readerAct.readerThemeParser.themeDict.get("Annotation_DeleteIcon");
			saveItem = readerAct.readerThemeParser.themeDict.get("Annotation_SaveIcon");
			boxItem = readerAct.readerThemeParser.themeDict.get("Annotation_TextBox");
			titleItem = readerAct.readerThemeParser.themeDict.get("Annotation_Title");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Shows the delete button's selected image when enabled and its normal image otherwise, and
	 * does nothing when there is no delete theme item.
	 */
	void setDeleteButtonForState(boolean enabled){
		ThemeItem buttonItem = deleteItem;
		try {
			if(buttonItem!=null)
			{
				if(enabled){
					String imagePath = deleteItem.getElementImage().getSelectedImage();
					LaunchPadUtilities.loadBitmapAsynchronously(null, deleteButton, readerAct.readerThemeParser.imagesPath+imagePath);
				}
				else {

					String imagePath = deleteItem.getElementImage().getNormalImage();
					LaunchPadUtilities.loadBitmapAsynchronously(null, deleteButton, readerAct.readerThemeParser.imagesPath+imagePath);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like the delete version but for the save button and its theme item.
	 */
	void setSaveButtonForState(boolean enabled){
		ThemeItem buttonItem = saveItem;
		try {
			if(buttonItem!=null)
			{
				if(enabled){
					String imagePath = saveItem.getElementImage().getSelectedImage();
					LaunchPadUtilities.loadBitmapAsynchronously(null, saveButton,readerAct.readerThemeParser.imagesPath+imagePath);
				}
				else {
					String imagePath = saveItem.getElementImage().getNormalImage();
					LaunchPadUtilities.loadBitmapAsynchronously(null, saveButton, readerAct.readerThemeParser.imagesPath+imagePath);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the starting look: delete uses its disabled image and colour because no note exists
	 * yet, and save uses its normal ones. All steps share one try, so a null item or a colour
	 * string that Color.parseColor rejects skips every later step.
	 */
	void setPopUpTheme(){
		try {

			String imagePath = bgItem.getElementImage().getNormalImage();
			LaunchPadUtilities.loadBitmapLayoutAsynchronously(noteLayout, readerAct.readerThemeParser.imagesPath+imagePath);

			imagePath = closeItem.getElementImage().getNormalImage();
			LaunchPadUtilities.loadBitmapAsynchronously(null, closeButton,readerAct.readerThemeParser.imagesPath+imagePath);

			imagePath = deleteItem.getElementImage().getDisabledImage();
			LaunchPadUtilities.loadBitmapAsynchronously(null, deleteButton,readerAct.readerThemeParser.imagesPath+imagePath);

			imagePath = saveItem.getElementImage().getNormalImage();
			LaunchPadUtilities.loadBitmapAsynchronously(null, saveButton,readerAct.readerThemeParser.imagesPath+imagePath);


			String strcolor= boxItem.getBackgroundColor().getNormalColor();
			noteTextView.setBackgroundColor(Color.parseColor(strcolor));

			strcolor= boxItem.getTextColor().getNormalColor();

			noteTextView.setTextColor(Color.parseColor(strcolor));

			strcolor= saveItem.getTextColor().getNormalColor();
			saveButton.setTextColor(Color.parseColor(strcolor));

			strcolor= deleteItem.getTextColor().getDisabledColor();
			deleteButton.setTextColor(Color.parseColor(strcolor));

			strcolor= titleItem.getTextColor().getNormalColor();
			titleView.setTextColor(Color.parseColor(strcolor));


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void saveNote() {


		// The limit is checked on the untrimmed text: 1000 characters shows an alert and leaves
		// the dialog open, while 999 goes on to save.
		if(noteTextView.getText().toString().length() >= 1000){

			LaunchPadUtilities.showMessageAlert(-1,getResources().getString(R.string.APP_NAME) ,getResources().getString(R.string.note_text_lenght_msg), readerAct);

		}else{

			// A null shared object means a new note, not an edit.
			if (readerAct.toUpdateNoteObj == null) {

				if(!isOnTapNote){
					// The new object stays on the activity after this call; only the update path
					// and onDismiss in edit mode set it back to null.
					readerAct.toUpdateNoteObj = new JSONObject();
					try {
						// One generated value serves as both transactionId and id.
						String transID = LaunchPadUtilities.getTransactionId(LaunchPadConstants.loginnDetails.getGuid());
						readerAct.toUpdateNoteObj.put("transactionId", transID);
						readerAct.toUpdateNoteObj.putOpt("id",transID);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					ReaderFragment readerFrag = readerAct.getCurrentFragment();
					// The trimmed text is URL-encoded before it is passed to the web view along
					// with the object.
					readerFrag.readerWebView.startTextNote(URLEncoder.encode(noteTextView.getText().toString().trim()), readerAct.toUpdateNoteObj);
					readerAct.selectionModeBar.finish();

				}else{
					createAndSaveOntapnote();
				}

			} else {

				// Update path: the existing object gets action "update", the new text, and one
				// timestamp for both date and modifyDate.
				try {
					readerAct.toUpdateNoteObj.put("action", "update");
					readerAct.toUpdateNoteObj.put("body_text", noteTextView.getText().toString().trim());

					SimpleDateFormat dateFormat = new SimpleDateFormat(LaunchPadConstants.DATE_FORMAT_2);
					Date date = new Date();
					readerAct.toUpdateNoteObj.putOpt("date", dateFormat.format(date));
					readerAct.toUpdateNoteObj.putOpt("modifyDate", dateFormat.format(date));
					// update data into database
					readerAct.mreadOfflineDBHandler.updateNoteForProductAndUser(readerAct.toUpdateNoteObj);
					// Cleared after the database write so the next opening starts a new note; a
					// JSONException thrown earlier skips this line.
					readerAct.toUpdateNoteObj = null;

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// Every save path dismisses the dialog, but the over-length case does not.
			dismiss();
		}
	}

	/**
	 * Builds a tap note as JSON. The "page_index" argument is an offset from the fragment's
	 * pageIndex: with pageIndex 10 and page_index 2, index is 11, pageTitle is spine entry 11 and
	 * object_id is 12. It expects the arguments bundle to be set.
	 */
	private void createAndSaveOntapnote(){

		JSONObject j = new JSONObject();
		ReaderFragment readerFrag = readerAct.getCurrentFragment();
		try {

			String transID = LaunchPadUtilities.getTransactionId(LaunchPadConstants.loginnDetails.getGuid());
			// Unlike the other formatters in this file, this one is given the default locale
			// explicitly.
			SimpleDateFormat dateFormat = new SimpleDateFormat(LaunchPadConstants.DATE_FORMAT_2,Locale.getDefault());
			Date date = new Date();
			Bundle b =getArguments();
			int page_index = b.getInt("page_index");
			String pageTitle = readerAct.spineArrayList.get(readerFrag.pageIndex + page_index - 1);
			j.putOpt("id",transID);
			j.putOpt("type","tapnote");
			j.putOpt("date",dateFormat.format(date));
			j.putOpt("index",readerFrag.pageIndex + page_index - 1);
			j.putOpt("pageTitle",pageTitle);
			j.putOpt("href" ,readerAct.contentDict.get(pageTitle).getHref());
			j.putOpt("action","insert");
			j.putOpt("body_text",noteTextView.getText().toString().trim());
			j.putOpt("content_id",readerAct.productID);
			// Index 0 is used as the screen width and index 1 as the height.
			double[] screenSize = readerFrag.setPageHeightWidth();
			// Two pages side by side: each page gets half of the width
			if(readerAct.pageViewMode == ReaderLaunchActivity.TWO_PAGE_MODE || (readerAct.pageViewMode == ReaderLaunchActivity.AUTO_PAGE_MODE && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)){
				// Auto mode in landscape is handled like two-page mode. For example, a width of
				// 1280 passes 640 as the tap's screen width, while the height passes unchanged.
				j.put("coord_x", String.valueOf(readerFrag.onTapUtils.recorrectOnTapCoordX(b.getFloat("coord_x"), (int) screenSize[0]/2,(int) readerFrag.pageWidth)));		
				j.put("coord_y", String.valueOf(readerFrag.onTapUtils.recorrectOnTapCoordY(b.getFloat("coord_y"), (int) screenSize[1],(int) readerFrag.pageHeight)));
			}else{
				j.put("coord_x", String.valueOf(readerFrag.onTapUtils.recorrectOnTapCoordX(b.getFloat("coord_x"), (int) screenSize[0],(int) readerFrag.pageWidth)));		
				j.put("coord_y", String.valueOf(readerFrag.onTapUtils.recorrectOnTapCoordY(b.getFloat("coord_y"), (int) screenSize[1],(int) readerFrag.pageHeight)));				
			}
			j.putOpt("creationDate",dateFormat.format(date));
			j.putOpt("modifyDate",dateFormat.format(date));
			j.putOpt("object_id", readerFrag.pageIndex + page_index);

			// If either screen dimension is zero, the object is built but nothing is stored or
			// drawn.
			if (screenSize[0] != 0 && screenSize[1] != 0) {
				j.putOpt("tenant", LaunchPadConstants.TENANT_MAGIC);
				j.putOpt("transactionId",transID);
				j.putOpt("type_id", "12");
				j.putOpt("userName",LaunchPadConstants.loginnDetails.getUserName());
				// type_id "12" is both stored in the object and passed to the insert, together
				// with an empty array.
				MreadOfflineDatabaseHandler.getInstance(readerAct).insertNoteForProductAndUser(j,new JSONArray(),"12");
				// After the insert, the note's image is marked as completed, a span tag is made
				// from its transactionId and coordinates, and the note is added to the page's
				// list.
				readerFrag.onTapUtils.setNoteCompletedImage(j);
				readerFrag.onTapUtils.createSpanTagForOnTapNote(j.optString("transactionId"), j.optString("coord_x"), j.optString("coord_y"));
				readerFrag.onTapUtils.addOnTapNote(page_index,j);
				System.out.println("-------createAndSaveOntapnote() jsonObj--------------"+j.toString());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs toUpdateNoteObj to be set, which only happens when editing. The delete is written
	 * through the update call with action "delete", and the row is not removed here.
	 */
	public void deleteNote() {
		try {
			readerAct.toUpdateNoteObj.put("action", "delete");
			readerAct.toUpdateNoteObj.put("body_text", noteTextView.getText().toString().trim());
			SimpleDateFormat dateFormat = new SimpleDateFormat(LaunchPadConstants.DATE_FORMAT_2);
			Date date = new Date();
			readerAct.toUpdateNoteObj.putOpt("modifyDate", dateFormat.format(date));
			readerAct.mreadOfflineDBHandler.updateNoteForProductAndUser(readerAct.toUpdateNoteObj);

			ReaderFragment readerFrag = readerAct.getCurrentFragment();
			// A text note loses its highlight in the web view; a tap note loses its image view.
			if(!isOnTapNote)
				readerFrag.readerWebView.removeHighlightFor(readerAct.toUpdateNoteObj);
			else
				readerFrag.onTapUtils.removeOnTapImageView(readerAct.toUpdateNoteObj);
			
			// When cInfo is set, reloads the highlight, note and tap-note arrays for pageIndex;
			// the cInfo2 block does the same for pageIndex + 1.
			if (readerFrag.cInfo != null) {
				readerFrag.highlightsArray = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.productID, LaunchPadConstants.loginnDetails.getUserName(), readerFrag.pageIndex, false);
				readerFrag.notesArray = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.productID, LaunchPadConstants.loginnDetails.getUserName(), readerFrag.pageIndex, false);
				readerFrag.onTapNotesArray = readerAct.mreadOfflineDBHandler.getNotesDataForOnTapNotes(readerAct.productID, LaunchPadConstants.loginnDetails.getUserName(), readerFrag.pageIndex, false);
			}
			if (readerFrag.cInfo2 != null) {
				readerFrag.highlights2Array = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.productID, LaunchPadConstants.loginnDetails.getUserName(), readerFrag.pageIndex+1, false);
				readerFrag.notes2Array = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.productID, LaunchPadConstants.loginnDetails.getUserName(), readerFrag.pageIndex+1, false);
				readerFrag.onTapNotes2Array = readerAct.mreadOfflineDBHandler.getNotesDataForOnTapNotes(readerAct.productID, LaunchPadConstants.loginnDetails.getUserName(), readerFrag.pageIndex+1, false);
			}
			readerAct.toUpdateNoteObj = null;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Dismisses even when a JSONException stopped the steps above.
		dismiss();

	}
	

	/**
	 * In edit mode, clears the shared object so a closed edit does not carry over into the next
	 * note, and removes the image view tagged "imageview". Exceptions are caught so
	 * super.onDismiss always runs.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		try {
			if(isUpdate)
				readerAct.toUpdateNoteObj = null;
			ReaderFragment readerFrag = readerAct.getCurrentFragment();
			readerFrag.onTapUtils.removeOnTapImageView("imageview");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDismiss(dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated without attaching, since the dialog attaches the returned view itself.
		View v = inflater.inflate(R.layout.note_popover, container, false);
		Dialog dialog = getDialog();
		dialog.getWindow().setGravity(Gravity.CENTER);
		// A tap outside the dialog closes it and also goes through onDismiss.
		dialog.setCanceledOnTouchOutside(true);
		noteTextView = (EditText) v.findViewById(R.id.noteTextView);
		deleteButton = (Button) v.findViewById(R.id.deleteBtn);
		saveButton = (Button) v.findViewById(R.id.saveBtn);
		closeButton = (Button)v.findViewById(R.id.closeBtn);
		noteLayout = (LinearLayout)v.findViewById(R.id.noteLayout);

		titleView = (TextView)v.findViewById(R.id.titleView); 

		// Must run after the views are looked up, because it styles them.
		setPopUpTheme();

		deleteButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		v.findViewById(R.id.closeBtn).setOnClickListener(this);



		Bundle b =getArguments();
		if(b!=null)
			isOnTapNote = getArguments().getBoolean("ontapnote");


		// Edit mode: the delete button gets enabled with its normal image and colour, the saved
		// body_text fills the box, and the cursor is placed at the end.
		if (readerAct.toUpdateNoteObj != null) {
			isUpdate = true;
			try {
				deleteButton.setEnabled(true);
				String imagePath = deleteItem.getElementImage().getNormalImage();
				LaunchPadUtilities.loadBitmapAsynchronously(null, deleteButton, readerAct.readerThemeParser.imagesPath+imagePath);
				deleteButton.setTextColor(Color.parseColor(deleteItem.getTextColor().getNormalColor()));
				String text = readerAct.toUpdateNoteObj.getString("body_text");
				noteTextView.setText(text);
				noteTextView.setSelection(text.length());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			isUpdate = false;
		}

		// Switches the save button on when the text becomes non-empty and off when it becomes
		// empty. It acts only when the state changes, so images are reloaded only on a switch; the
		// first state comes from the layout.
		noteTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//do nothing
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//do nothing
			}
			@Override
			public void afterTextChanged(Editable s) {
				boolean enabled = saveButton.isEnabled();



				if (s.toString().length() > 0) {
					if (!enabled) {
						saveButton.setEnabled(true);
						try {

							String imagePath = saveItem.getElementImage().getNormalImage();
							LaunchPadUtilities.loadBitmapAsynchronously(null, saveButton,readerAct.readerThemeParser.imagesPath+imagePath);
							saveButton.setTextColor(Color.parseColor( saveItem.getTextColor().getNormalColor()));

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} else {
					if (enabled) {
						saveButton.setEnabled(false);
						try {
							String imagePath = saveItem.getElementImage().getDisabledImage();
							LaunchPadUtilities.loadBitmapAsynchronously(null, saveButton,readerAct.readerThemeParser.imagesPath+imagePath);
							saveButton.setTextColor(Color.parseColor( saveItem.getTextColor().getDisabledColor()));

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
		});

		return v;
	}
	@Override
	public void onStart() {
		super.onStart();



		Dialog dialog = getDialog();
		Display display = readerAct.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// The dialog size is fixed at 366 by 295 dp; at density 2.0 that gives 732 by 590 pixels.
		int height = ((int) (295 * metrics.density));
		int width = ((int) (366 * metrics.density));


		// Applied in onStart, after the dialog's window is shown, so this size replaces the
		// layout's own size.
		dialog.getWindow().setLayout(width, height);

	}

	@Override
	public void onClick(View v) {
		// Each button id maps to its action; the close button only dismisses, which still runs
		// onDismiss.
		switch (v.getId()) {
		case R.id.deleteBtn:
			deleteNote();
			break;
		case R.id.saveBtn:
			saveNote();
			break;
		case R.id.closeBtn:
			dismiss();
			break;
		}

	}




}
