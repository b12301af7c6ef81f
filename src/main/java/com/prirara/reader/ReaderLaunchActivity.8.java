package com.prirara.reader;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.evderex.R;
import com.prirara.epub_extratctor.ContentInfo;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.MultiTenancyManager;
import com.prirara.launchpad.mreadoffline.AfterPostExecute;
import com.prirara.launchpad.mreadoffline.MreadOfflineHTTPRequestHandler;
import com.prirara.launchpad.reader.contentnotes.ContentNoteDataBean;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.launchpad.utilities.MagicBoxWebView;
import com.prirara.reader.smil.SMILController;
import com.prirara.reader.smil.SMILElementTimeControl;
import com.prirara.reader.theme.ReaderThemeParser;
import com.prirara.reader.theme.ThemeItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ReaderLaunchActivity extends FragmentActivity implements
TextWatcher {
	public MagicBoxWebView assessmentWebView;
	public boolean isAssessmentShowing;
	private View sortPopupView;
	public PopupWindow sortPopupWindow;
	private LayoutInflater layoutInflater;
	public ImageButton action_more_optionsImageButton;
	public LinearLayout sideMenuButtonsView;
	public String productID;
	public boolean isReflowable;
	public ReaderPageAudioRecorder readerAudioRecorder;
	public PopupWindow audioRecPopupWindow;
	private ThreadPoolExecutor executorService;
	public String PAGE_AUDIO_REC, TEACHER_AUDIO_REC;
	public ArrayList<String> spineArrayList;
	public LinearLayout audioRecLayoutPopupView, exitLayout, goToLayout;
	public ImageView recordAudioImageView, exitImageView, goToImageView;
	public TextView recordAudioTextView, popupSecondLineView, exitTextView, gotoTextView;
	public ReaderPageAudioPlayer readerPageAudioPlayer;
	public PopupWindow audioPlayerPopupWindow;
	private String audioFilePath;
	ArrayList<Uri> imageUriList;
	private String mAssessmentID;
	public ReaderThemeParser readerThemeParser;
	public SMILController smilController;
	public Button bookSMILMenuBtn;
	public TextView smilTextView;
	public boolean isDrawingToolVisible = false;
	private boolean isSMILEnabled;
	private boolean isPageSweptManually;

	public void validateAndUpload() {
		String documentURL = "http://" + LaunchPadConstants.SERVER_BASE_URL
				+ "/services/assessment/rendering/save-attachment.json"
				+ "?assignmentId=" + mAssessmentID + "&tenant="
				+ LaunchPadConstants.TENANT_MAGIC + "&userName="
				+ LaunchPadConstants.loginnDetails.getUserName();
		String path = "";
		Cursor c = getContentResolver()
				.query(imageUriList.get(0), new String[] {
						android.provider.MediaStore.Images.ImageColumns.DATA,
						MediaStore.Images.Media.MIME_TYPE,
						OpenableColumns.SIZE }, null, null, null);
		if (c != null && c.moveToFirst()) {
			int pathColumnIndex = c
					.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATA);
			if (pathColumnIndex != -1)
				path = c.getString(pathColumnIndex);
			String mimeType = c.getString(1); // image/png
			Long fileSize = c.getLong(2);
			mimeType = mimeType.substring(mimeType.indexOf("/") + 1,
					mimeType.length());
			if ((fileSize < 2097152)
					&& (mimeType.equals("svg") || mimeType.equals("jpg")
							|| mimeType.equals("jpeg")
							|| mimeType.equals("gif") || mimeType
								.equals("png"))) {
				if (haveNetworkConnection()) {
					if (imageUriList.size() > 0) {
						assessmentWebView
								.loadUrl("javascript:_objCommunicationBridge.onUploadStart();");
						MreadOfflineHTTPRequestHandler requestHandler = new MreadOfflineHTTPRequestHandler(
								true, new AfterPostExecute() {
									@Override
									public void takeActionAfterPostExecute(
											String JSONString) {
										assessmentWebView
												.loadUrl("javascript:_objCommunicationBridge"
														+ ".uploadFileResponse("
														+ toScriptArgument(JSONString) + ");");
										System.out
												.println("upload image result"
														+ JSONString);
									}
								}, true);
						requestHandler.executeOnExecutor(executorService,
								new String[] { documentURL, path });
					}
				} else {
					AlertDialog.Builder b = new AlertDialog.Builder(this);
					b.setTitle(getResources().getString(R.string.APP_NAME));
					b.setMessage(getResources().getString(
							R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG));
					b.setPositiveButton(R.string.BUTTON_OK,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					b.show();
				}
			}
		}
	}

	private static String toScriptArgument(String json) {
		if (json == null) {
			return "null";
		}
		try {
			Object value = new JSONTokener(json).nextValue();
			if (value instanceof JSONObject || value instanceof JSONArray) {
				return value.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return JSONObject.quote(json);
	}

	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo[] = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	public boolean isLastPageOfBook() {
		boolean isLastPage = false;
		ReaderFragment currentFragment = getCurrentFragment();
		if (currentFragment != null) {
			if (HTMLPageCreator.isTwoPageView(this)) {
				int pageIndex = currentFragment.cInfo2 == null ? spineArrayList
						.size() - 1 : spineArrayList.size() - 2;
				isLastPage = (currentFragment.pageIndex == pageIndex);
			} else if (currentFragment.pageIndex == spineArrayList.size() - 1) {
				isLastPage = true;
			}
		}
		return isLastPage;
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		if (smilController != null) {
			try {
				smilController.stopAudio(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onAttachFragment(fragment);
	}

	
	/**
	 * This method is used to close assessment view through delaying the
	 * assessment closing process when assessment is closed.
	 */
	public void closeAssessmentView() {
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				runOnUiThread(new Runnable() {
					public void run() {
						ActionBar actionBar = getActionBar();
						actionBar.show();
						isAssessmentShowing = false;
						assessmentWebView.setVisibility(View.GONE);
						assessmentWebView.loadUrl("about:blank");
					}
				});
			}
		};
		handler.sendEmptyMessageDelayed(0, 500);
	}
	
	@Override
	protected void onPause() {
		if (smilController != null) {
			try {
				smilController.stopAudio(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onPause();
	}
	
	public int getSMILtagSize() {
		return getCurrentFragment().smilxmlParser.getSmilTagsSize();
	}

	public SMILElementTimeControl getSMILElement(int pos) {
		return getCurrentFragment().smilxmlParser.getSmilElement(pos);
	}

	public void setSMILEnabled(boolean isSMILEnabled) {
		this.isSMILEnabled = isSMILEnabled;
	}


	public boolean isPageSweptManually() {
		return isPageSweptManually;
	}

	public void setPageSweptManually(boolean isPageSweptManually) {
		this.isPageSweptManually = isPageSweptManually;
	}
	/**
	 * This method parses JSON files which is in assets folder and add the links
	 * provided in the JSON file to side menu
	 */
	public void setAdditionalLinkButtons() {
		try {
			AssetManager mngr = getApplicationContext().getAssets();
			InputStream is = mngr.open("additional_links.json");
			final Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(is,
						"UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			JSONArray linkArray = new JSONArray(writer.toString());
			byte loginType = LaunchPadConstants.loginnDetails.getLoginType();
			for (int i = 0; i < linkArray.length(); i++) {
				JSONObject obj = linkArray.optJSONObject(i);
				String visib = obj.optString("VISIBILITY", null);
				if (visib != null) {
					Boolean isFound = false;
					String[] visibility = visib.split(",");
					if (visibility[0].equalsIgnoreCase("")) {
						continue;
					}
					for (int j = 0; j < visibility.length; j++)
						if (Byte.parseByte(visibility[j]) == loginType) {
							isFound = true;
							break;
						}
					if (!isFound) {
						continue;
					}
				}
				final String link = obj.optString("LINK");
				if (link != null && !link.equalsIgnoreCase(""))
					addButtonToView(obj.optString("TITLE"), link,
							obj.optString("IMAGE"));
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * This method is used to add Buttons to the SideMenu drawer.
	 * 
	 * @param title
	 * @param URL
	 * @param imageName
	 *            : Name of the Button image in assests.
	 */
	private void addButtonToView(final String title, final String URL,
			String imageName) {
		final LinearLayout linearLayout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(layoutParams);
		layoutParams.setMargins(0, 0, 0, 0);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		final Button btn = new Button(this);
		btn.setLayoutParams(new ViewGroup.LayoutParams(90, 90));
		btn.setPadding(0, 50, 0, 0);
		btn.setText(title);
		btn.setTextColor(-1);
		btn.setTextSize(12);
		btn.setTag(URL);
		InputStream ims;
		Drawable d;
		try {
			ims = getAssets().open(imageName);
			d = Drawable.createFromStream(ims, null);
			if (d != null)
				btn.setBackground(d);
			else
				btn.setBackground(getResources().getDrawable(
						R.drawable.default_link));
		} catch (IOException e) {
			btn.setBackground(getResources().getDrawable(
					R.drawable.default_link));
			e.printStackTrace();
		}
		ThemeItem themeItem = readerThemeParser.themeDict
				.get("Drawer_Menu_View");
		String colorCode = themeItem.getBackgroundColor().getNormalColor();
		linearLayout.setBackgroundColor(Color.parseColor(colorCode));
		String textColorCodeNormal = themeItem.getTextColor().getNormalColor();
		btn.setTextColor(Color.parseColor(textColorCodeNormal));
		themeItem = readerThemeParser.themeDict.get("Drawer_Link_Icon");
		String ImageNameTheme = themeItem.getElementImage().getNormalImage();
		LaunchPadUtilities.loadBitmapAsynchronously(null, btn,
				readerThemeParser.imagesPath + ImageNameTheme);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReaderMenuHelper.loadLinkInFragment(URL,
						ReaderLaunchActivity.this);
			}
		});
		linearLayout.addView(btn);
		sideMenuButtonsView.addView(linearLayout);
	}

	/**
	 * Pop up the three dot option on click of theON Screen App Bar Options.
	 */
	public void showActionBarPopup() {
		cancelSearch();
		closeDrawer();

		layoutInflater = (LayoutInflater) getBaseContext().getSystemService(
				LAYOUT_INFLATER_SERVICE);
		sortPopupView = layoutInflater.inflate(R.layout.reader_popup_options,
				null);
		sortPopupWindow = new PopupWindow(sortPopupView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Binding UI resources
		audioRecLayoutPopupView = (LinearLayout) sortPopupView
				.findViewById(R.id.recordAudioLayout);
		recordAudioImageView = (ImageView) sortPopupView
				.findViewById(R.id.recordAudioImageView);
		recordAudioTextView = (TextView) sortPopupView
				.findViewById(R.id.recordAudioTextView);
		popupSecondLineView = (TextView) sortPopupView
				.findViewById(R.id.secondLineView);
		goToLayout = (LinearLayout) sortPopupView.findViewById(R.id.goToLayout);
		goToImageView = (ImageView) sortPopupView
				.findViewById(R.id.goToImageView);
		gotoTextView = (TextView) sortPopupView.findViewById(R.id.goToTextView);
		exitLayout = (LinearLayout) sortPopupView.findViewById(R.id.exitLayout);
		exitImageView = (ImageView) sortPopupView
				.findViewById(R.id.exitImageView);
		exitTextView = (TextView) sortPopupView.findViewById(R.id.exitTextView);

		// On Chromebook the popup is offset by 56dp only, without the API 17 gap
		if (LaunchPadUtilities.isChromebookEnvironment()) {
			sortPopupWindow.showAtLocation(
					(View) findViewById(R.id.action_more_options),
					Gravity.RIGHT
					| Gravity.TOP,
					(int) 0, (int) LaunchPadUtilities.convertDpToPixel(56, this));
		} else {
			sortPopupWindow.showAtLocation(
					(View) findViewById(R.id.action_more_options),
					Gravity.RIGHT
					| Gravity.TOP,
					(int) 0,
					(int) LaunchPadUtilities.convertDpToPixel(
							56 + ((Build.VERSION.SDK_INT >= 17) ? getResources()
									.getInteger(
											R.integer.API_17_SORT_POP_UP_WINDOW_GAP)
											: 0), this));
		}
		
		
        // Show the Audio Recording action only for login type 2 or
        // individual users
		if (LaunchPadConstants.loginnDetails.getLoginType() == 2 || LaunchPadConstants.loginnDetails.isIND_USER()) {
			if (MultiTenancyManager.getInstance().isAudioRecordingFeatureAvailable()) {
				// Audio Recording feature will be available based on tenant configuration
				if (isReflowable) {
					audioRecLayoutPopupView.setVisibility(View.GONE);
		            popupSecondLineView.setVisibility(View.GONE);
				}
			} else {
				audioRecLayoutPopupView.setVisibility(View.GONE);
	            popupSecondLineView.setVisibility(View.GONE);
			}
		} else {
			audioRecLayoutPopupView.setVisibility(View.GONE);
            popupSecondLineView.setVisibility(View.GONE);
		}
		invokeAudioOnClickListner();
		readerThemeParser.setUpReaderImageButtonThemeForState(
				action_more_optionsImageButton, "Header_OverflowMenu",
				true);
		readerThemeParser.setUpActionBarOverFlowDesign();
	}
	
	public void invokeAudioOnClickListner() {
		// Handle btn click listener
		recordAudioTextView.setOnClickListener(new View.OnClickListener() {

			/**
			 * This method will given handle when record audio popup item is
			 * clicked
			 */
			@Override
			public void onClick(View v) {
				try {

					showAudioRecorderDialog(null);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		audioRecLayoutPopupView.setOnClickListener(new View.OnClickListener() {

			/**
			 * This method will given handle when record audio popup item is
			 * clicked
			 */
			@Override
			public void onClick(View v) {
				try {

					showAudioRecorderDialog(null);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		recordAudioImageView.setOnClickListener(new View.OnClickListener() {

			/**
			 * This method will given handle when record audio popup item is
			 * clicked
			 */
			@Override
			public void onClick(View v) {
				try {

					showAudioRecorderDialog(null);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Toggles audio recording for the current page: cancels a recording in
	 * progress, otherwise plays the page audio if one is linked or starts a
	 * new page or content note recording.
	 * 
	 * @throws Exception
	 */
	public void showAudioRecorderDialog(final ContentNoteDataBean contentNoteDataBean) throws Exception {
		
		bookSMILMenuBtn.setEnabled(false);
		readerThemeParser.setSMILThemeState(0);
		smilTextView.setText("");
		
		dismissMoreOptionsPopup();

		if (audioPlayerPopupWindow != null
				&& audioPlayerPopupWindow.isShowing()) {
			try {
				readerPageAudioPlayer.cancelAudioPlaying();
				audioPlayerPopupWindow.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (audioRecPopupWindow != null) {
			try {
				readerAudioRecorder.cancelAudioRecording();
				audioRecPopupWindow.dismiss();
				checkSMILButtonEnable();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			readerAudioRecorder = new ReaderPageAudioRecorder();
			ReaderFragment readerFrag = getCurrentFragment();
			String objectID = String.valueOf(readerFrag.pageIndex + 1);
			if (readerFrag.pageIndex < 0) {
				objectID = "1";
			}

			// Get the Page Name on which Zero Based page Index is coming

			String pageTitle = spineArrayList.get(Integer.parseInt(objectID)-1);
			if (contentNoteDataBean != null || !checkForAudioFileLinked(objectID)) {
				// If Page Audio not already recorded so record it
				if (contentNoteDataBean != null) {
				    HashMap<String, String> infoHashMap = new HashMap<String, String>();
				    infoHashMap.put("hotSpotID", contentNoteDataBean.getHotSpotID());
				    infoHashMap.put("transactionId", contentNoteDataBean.getTransactionId());
				    infoHashMap.put("recDuration", contentNoteDataBean.getAudioRecDuration());
				    infoHashMap.put("pageTitle", pageTitle);
				    
					audioRecPopupWindow = readerAudioRecorder.getAudioRecorder(
							getWindow().getDecorView().findViewById(android.R.id.content),
							this, productID, getContentInfoObject()
							.getContentID() + "-" + contentNoteDataBean.getHotSpotID(), objectID,
							TEACHER_AUDIO_REC, infoHashMap, getContentInfoObject()
							.getContentID());
				} else {
					audioRecPopupWindow = readerAudioRecorder.getAudioRecorder(
							getWindow().getDecorView().findViewById(android.R.id.content),
							this, productID, getContentInfoObject()
							.getContentID(), objectID, PAGE_AUDIO_REC,
							new HashMap<String, String>(), getContentInfoObject()
							.getContentID());
				}
			} else {
				readerAudioRecorder = null;
				String audioFilePath = callForAudio(objectID);
				showAudioPlayerDialog(audioFilePath, objectID, pageTitle, PAGE_AUDIO_REC, null);
			}
		}

	}

	public void showAudioRecorderDialog(final String objectID,
			final String pageTitle, final String caller) throws Exception {
		bookSMILMenuBtn.setEnabled(false);
		readerThemeParser.setSMILThemeState(0);
		smilTextView.setText("");
		
		dismissMoreOptionsPopup();

		if (audioRecPopupWindow != null) {
			readerAudioRecorder.cancelAudioRecording();
			audioRecPopupWindow.dismiss();
			checkSMILButtonEnable();
		} else {
			readerAudioRecorder = new ReaderPageAudioRecorder();
			audioRecPopupWindow = readerAudioRecorder.getAudioRecorder(getWindow().getDecorView()
					.findViewById(android.R.id.content), this, productID, pageTitle,
					objectID, caller, new HashMap<String, String>(), pageTitle);
		}

	}

	/**
	 * This method is used for teacher recording
	 * 
	 * @param objectID
	 * @param pageTitle
	 * @param caller
	 * @param infoHashMap
	 * @throws Exception
	 */
	public void showTeacherAudioRecorderDialog(final String objectID,
			final String pageTitle, final String caller,
			final HashMap<String, String> infoHashMap) throws Exception {
		bookSMILMenuBtn.setEnabled(false);
		readerThemeParser.setSMILThemeState(0);
		smilTextView.setText("");
		
		dismissMoreOptionsPopup();

		if (audioRecPopupWindow != null) {

			readerAudioRecorder.cancelAudioRecording();
			audioRecPopupWindow.dismiss();
			checkSMILButtonEnable();
		} else {

			readerAudioRecorder = new ReaderPageAudioRecorder();

			audioRecPopupWindow = readerAudioRecorder.getAudioRecorder(getWindow().getDecorView()
					.findViewById(android.R.id.content), this, productID, pageTitle,
					objectID, caller, infoHashMap, pageTitle);

		}

	}

	/**
	 * Returns the ContentInfo of the current fragment, falling back to its
	 * second ContentInfo.
	 * 
	 * @return ContentInfo, or null when there is no current fragment
	 */
	public ContentInfo getContentInfoObject() {

		ReaderFragment readerFragment = getCurrentFragment();
		ContentInfo cInfo = null;
		if (readerFragment != null) {
			cInfo = readerFragment.cInfo;
			if (cInfo == null) {
				cInfo = readerFragment.cInfo2;
			}
		}
		return cInfo;
	}
	
	public void checkSMILButtonEnable(){
		if (getCurrentFragment() != null) {
			if (getCurrentFragment() != null && isDrawingToolVisible == false
                    && getCurrentFragment().smilxmlParser.getSmilTagsSize() != -1) {
                bookSMILMenuBtn.setEnabled(true);
                readerThemeParser.setSMILThemeState(1);
            } else {
            	bookSMILMenuBtn.setEnabled(false);
            	readerThemeParser.setSMILThemeState(0);
            }
		}
	}

	/**
	 * This method will be responsible for showing the audio play bar and
	 * starting playback of the given audio file.
	 * 
	 * @param audioFileSystemPath
	 */
	public void showAudioPlayerDialog(final String audioFileSystemPath,
			final String objectID, final String pageTitle,final String caller, final HashMap<String, String> infoHashMap) {
		bookSMILMenuBtn.setEnabled(false);
		readerThemeParser.setSMILThemeState(0);
		smilTextView.setText("");
		
		
		dismissMoreOptionsPopup();
		
		System.out.println("audioFileSystemPath >>>>>> " + audioFileSystemPath);
		if (readerAudioRecorder != null && audioRecPopupWindow.isShowing()) {
			Toast.makeText(this, R.string.rec_in_progress_msg,
					Toast.LENGTH_LONG).show();
			checkSMILButtonEnable();
		} else {
			if (audioPlayerPopupWindow != null) {
				readerPageAudioPlayer.cancelAudioPlaying();
				audioPlayerPopupWindow.dismiss();
			}
			readerPageAudioPlayer = new ReaderPageAudioPlayer();

			audioPlayerPopupWindow = readerPageAudioPlayer.getAudioRecorderPlayer(getWindow().getDecorView()
					.findViewById(android.R.id.content), this, audioFileSystemPath,
					"", objectID, pageTitle,caller, infoHashMap);
			try {
				readerPageAudioPlayer.playAudio();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
