package com.prirara.reader;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import com.evderex.R;
import com.prirara.epub_extratctor.ContentInfo;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.MultiTenancyManager;
import com.prirara.launchpad.mreadoffline.MreadOfflineDatabaseHandler;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.reader.ontapnote.NoteDragHandler;
import com.prirara.reader.smil.SMILController;
import com.prirara.reader.theme.ReaderThemeParser;
import com.prirara.reader.theme.ThemeItem;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public class ReaderLaunchActivity extends FragmentActivity implements TextWatcher
{
	public SMILController smilController;
	public ReaderPageAudioRecorder readerAudioRecorder;
	public ReaderPageAudioPlayer readerPageAudioPlayer;
	public PopupWindow sortPopupWindow;
	public ImageButton action_more_optionsImageButton;
	public JSONObject rootPageAnno;
	public RelativeLayout smilButtonLayout;
	public TextView smilTextView;
	public boolean isOnTapNoteEnabled;
	public boolean isMenuItemDisable;
	private boolean isPageSweptManually;
	private boolean isSMILEnabled;
	public ReaderThemeParser readerThemeParser;
	private String mAssessmentID;
	public Button bookSMILMenuBtn;
	public ImageView imageViewNoteMenu;
	public boolean isDrawingToolVisible=false;
	private NoteDragHandler noteDragHandler;
	MenuItem searchViewMenuItem;
	private Menu aMenu;
	public boolean isReflowable;
	public com.prirara.launchpad.utilities.MagicBoxWebView assessmentWebView;
	public String assessmentURL;
	boolean isSMILPresentInBook;
	private ActionBarDrawerToggle mDrawerToggle;
	private ReaderWorkerTimer readerTimer;
	public HashMap<String, ContentInfo> contentDict;
	MreadOfflineDatabaseHandler mreadOfflineDBHandler;
	public MagicViewPager pager;
	public ArrayList<String> spineArrayList;
	public String productID;
	public ImageButton action_drawing_ImageButton;
	public SearchView searchView;
	private ThumbnailUtilities thumbNailUtils;
	int deviceOrientation;
	int pageViewMode;
	public boolean isActionDrawingButton;

	/**
	 * Moves to the requested page in the book.
	 *
	 * @param pageNo
	 *            - The page number to be moved
	 *
	 * */
	public void moveToPage(int pageNo)
	{
		// The target index is corrected before comparing, so asking for either page of the visible
		// spread does nothing.
		if (pager.getCurrentItem() != getCorrectedPageindex(pageNo))
		{
			try
			{
				System.out.println("<-->smil moveToPage");
				isOnTapNoteEnabled = false;
				isSMILEnabled = false;
				// Reset before stopSMILPlayer, so it always receives false from here.
				isPageSweptManually = false;
				if (smilController != null)
				{
					if (smilController.isInAutoMode())
					{
						System.out.println("<-->smil moveToPage2");
						smilController.stopSMILPlayer(isPageSweptManually);
						hideSoftKeyboard();
					} else
					{
						System.out.println("<-->smil moveToPage3");
						resetSMIL();
					}
				}
				// Any exception above is only printed, so a failed SMIL reset leaves the pager on
				// its current page.
				pager.setCurrentItem(getCorrectedPageindex(pageNo), true);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Gets the corrected page index, page views except single page mode will
	 * have  two pages.
	 *
	 * @param pageNo
	 *            - The page number to be corrected
	 *
	 * */
	public int getCorrectedPageindex(int pageNo)
	{
		// Halves the index, rounding up, when pages are shown two at a time. That applies in mode
		// 2, and in mode 0 only when deviceOrientation is 2. For example 0 gives 0, 1 gives 1, 4
		// gives 2 and 5 gives 3. Negatives are clamped to 0 only in these two modes. Any other
		// mode returns pageNo unchanged.
		switch (pageViewMode)
		{
		case 0:
			if (pageNo < 0)
				pageNo = 0;
			if (deviceOrientation == 2)
			{
				if (pageNo % 2 == 0)
				{
					pageNo = pageNo / 2;
				} else
				{
					pageNo = pageNo / 2;
					pageNo += 1;
				}
			}
			break;
		case 2:
			if (pageNo < 0)
				pageNo = 0;
			if (pageNo % 2 == 0)
			{
				pageNo = pageNo / 2;
			} else
			{
				pageNo = pageNo / 2;
				pageNo += 1;
			}
			break;
		}
		return pageNo;
	}

	@Override
	protected void onDestroy()
	{
		// The bookmark is saved and the timer flagged before the fragment's web view is destroyed.
		ReaderFragment readerFragment = getCurrentFragment();
		resetSMIL();
		if (readerFragment != null)
		{
			if (readerFragment.pageIndex < 0)
			{
				readerFragment.pageIndex = 0;
			}
			// saveRecentPageViewIndex expects a 1-based index, so the zero-based pageIndex is
			// clamped and shifted. Page 0 is saved as 1.
			saveRecentPageViewIndex(readerFragment.pageIndex + 1);
		}
		if (readerTimer != null)
		{
			readerTimer.isBookClosed = true;
			if (!LaunchPadUtilities.isChromebookEnvironment())
				readerTimer.syncToServerAfterBookclosing();
		}
		if (readerFragment != null)
		{
			readerFragment.readerWebView.clearCache(true);
			readerFragment.readerWebView.clearHistory();
			readerFragment.readerWebView.clearView();
			readerFragment.readerWebView.stopLoading();
			readerFragment.readerWebView.destroy();
		}
		// The sync manager is created before CookieManager is used, as older platform versions
		// require. The removal clears cookies for every web view in the app, not only this one.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		super.onDestroy();
	}

	public ThumbnailUtilities getThumbNailUtils()
	{
		return thumbNailUtils;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		resetSMIL();
	}
	
	/**
	 * Saves the recently read page index in auto book mark, for resume the
	 * book.
	 *
	 * @param index
	 *            - The page index for ref
	 *
	 * */
	private void saveRecentPageViewIndex(int index)
	{
		if (rootPageAnno != null)
		{
			try
			{
				String pageTitle = spineArrayList.get(index - 1);
				ContentInfo cInfo = contentDict.get(pageTitle);
				rootPageAnno.putOpt("href", cInfo.getHref());
				rootPageAnno.put("pageTitle", (pageTitle));
				rootPageAnno.put("index", (index-1));
				rootPageAnno.putOpt("object_id", "" + index);
				rootPageAnno.putOpt("path", "" + index);

				rootPageAnno.putOpt("action", "update");

				// The date is formatted in the device's default locale.
				SimpleDateFormat curFormater = new SimpleDateFormat(LaunchPadConstants.DATE_FORMAT_2,
						Locale.getDefault());
				Date currentDate = new Date();
				rootPageAnno.putOpt("modifyDate", curFormater.format(currentDate));

				mreadOfflineDBHandler.updateAutoBookMarkForProductAndUser(rootPageAnno);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		} else
		{
			try
			{
				// Once this object is assigned, later saves take the update branch instead of
				// inserting again.
				rootPageAnno = new JSONObject();
				String transactionID = LaunchPadUtilities.getTransactionId(LaunchPadConstants.loginnDetails.getGuid());
				String pageTitle = spineArrayList.get(index - 1);
				ContentInfo cInfo = contentDict.get(pageTitle);
				rootPageAnno.putOpt("href", cInfo.getHref());
				rootPageAnno.putOpt("id", transactionID);
				rootPageAnno.put("type", "autobookmark");
				rootPageAnno.put("pageTitle", (pageTitle));
				rootPageAnno.put("index", (index-1));
				rootPageAnno.put("src", "assets/img/sample.png");
				rootPageAnno.put("cfi", "{\"content\":\"/4/2@0:0\",\"isSyntheticSpread\":false}");
				rootPageAnno.putOpt("transactionId", transactionID);
				rootPageAnno.putOpt("content_id", productID);
				rootPageAnno.putOpt("tenant", LaunchPadConstants.TENANT_MAGIC);
				rootPageAnno.putOpt("object_id", "" + index);
				rootPageAnno.putOpt("userName", LaunchPadConstants.loginnDetails.getUserName());

				SimpleDateFormat curFormater = new SimpleDateFormat(LaunchPadConstants.DATE_FORMAT_2,
						Locale.getDefault());
				Date currentDate = new Date();
				rootPageAnno.putOpt("type_id", "8");
				rootPageAnno.putOpt("action", "insert");
				rootPageAnno.putOpt("creationDate", curFormater.format(currentDate));
				rootPageAnno.putOpt("modifyDate", curFormater.format(currentDate));
				rootPageAnno.putOpt("path", "" + index);

				mreadOfflineDBHandler.insertAutoBookMarkForProductAndUser(rootPageAnno);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The drawer toggle gets the item first. When it consumes the home tap, the activity is
		// not finished.
		if (mDrawerToggle != null)
			if (mDrawerToggle.onOptionsItemSelected(item))
			{
				return true;
			}
		switch (item.getItemId())
		{
		case android.R.id.home:
			hideSoftKeyboard();
			finish();
			return true;
		case R.id.home_button:
			hideSoftKeyboard();
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Sets the action bar title.
	 *
	 * @param title
	 *            the new action bar title
	 */

	void setReaderActionBarTitleThemed(String title)
	{
		ActionBar actionBar = getActionBar();
		Spannable actionBarTitle = new SpannableString(title);
		// This default colour stays if the theme entry is missing or its colour does not parse.
		// Otherwise the second span below takes precedence.
		actionBarTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.actionbar_appname_color)), 0,
				actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		try
		{
			ThemeItem item = readerThemeParser.themeDict.get("Header_PageNo_Label");
			String colorCode = item.getTextColor().getNormalColor();
			actionBarTitle.setSpan(new ForegroundColorSpan(Color.parseColor(colorCode)), 0, actionBarTitle.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		actionBar.setTitle(actionBarTitle);
	}

	/**
	 * Show assessment view in the opened book in web view.
	 * 
	 * @param assessmentID
	 *            the Assessment ID
	 */

	public void showAssessmentView(final String assessmentID)
	{
		this.mAssessmentID = assessmentID;
		// The handler is bound to the calling thread's looper, so this must be called from a
		// thread that has one. The page loads about 500 ms later, on the UI thread.
		Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						ActionBar actionBar = getActionBar();
						actionBar.hide();

						String path = "http://" + LaunchPadConstants.SERVER_BASE_URL + "/static/assessment/rendering"
								+ "/index.html?lsType=android" + "&domain=" + assessmentURL + "&assignmentID=" + assessmentID
								+ "&username=" + LaunchPadConstants.loginnDetails.getUserName() + "&ws=true"
								+ "&integrated=true&showHeader=" + "true";
						System.out.println("path  " + path);
						assessmentWebView.loadUrl(path);
						assessmentWebView.setVisibility(View.VISIBLE);

					}
				});
			}
		};

		handler.sendEmptyMessageDelayed(0, 500);

	}

	public void getImagePath()
	{
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Request code 1 identifies this picker's result.
		startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_picture)),
				1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		aMenu = menu;

		// On Chromebook only the alternate menu is inflated. Search, drawing, notes and SMIL setup
		// are skipped, so their view fields stay unset there.
		if (LaunchPadUtilities.isChromebookEnvironment())
		{
			getMenuInflater().inflate(R.menu.chromebook_reader_menu, menu);
		} else
		{
			// Inflate the menu; this adds items to the action bar if it is
			// present.
			getMenuInflater().inflate(R.menu.reader_menu, menu);

			setUpSearch(menu);

			action_more_optionsImageButton = (ImageButton) ((RelativeLayout) menu.findItem(R.id.action_more_options)
					.getActionView()).findViewById(R.id.goto_layout_btn);
			action_more_optionsImageButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					resetSMIL();
					if (sortPopupWindow != null && sortPopupWindow.isShowing())
					{
						dismissMoreOptionsPopup();
					} else
					{
						showActionBarPopup();
					}
				}
			});

		
			checkForEnableDisableSMILButton();

			// This must run before the drawing item can be removed below, because it looks that
			// item up by id.
			setDrawingOptions(menu);

			imageViewNoteMenu = (ImageView) menu.findItem(R.id.action_notes).getActionView()
					.findViewById(R.id.note_menu_item_imageview);

			imageViewNoteMenu.setOnLongClickListener(noteDragHandler);
			imageViewNoteMenu.setOnTouchListener(noteDragHandler);
			imageViewNoteMenu.setOnDragListener(noteDragHandler);
			imageViewNoteMenu.setLongClickable(true);
			noteDragHandler.setImageViewNoteMenuItem(imageViewNoteMenu);
			// Drawing is dropped for reflowable books or when the tenant lacks the tool. Notes are
			// dropped only for reflowable books.
			if (isReflowable||!MultiTenancyManager.getInstance().isDrawingToolAvaliable()) {
				menu.removeItem(R.id.action_drawing);
			}
			if(isReflowable)
			{
				menu.removeItem(R.id.action_notes);
			}
			if (!isReflowable && isSMILPresentInBook)
			{
				bookSMILMenuBtn.setVisibility(View.VISIBLE);
				smilButtonLayout.setVisibility(View.VISIBLE);
				smilTextView.setVisibility(View.VISIBLE);
				closeDrawer();
				setUpSMILPlayer(menu);
			}
			else{
				bookSMILMenuBtn.setVisibility(View.GONE);
				smilButtonLayout.setVisibility(View.GONE);
				smilTextView.setVisibility(View.GONE);
			}
			if (isMenuItemDisable)
			{
				try
				{
					setMenuItemsVisibility(menu, false);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		// Runs for both menu variants.
		readerThemeParser.setUpActionBarDesign(getActionBar(), aMenu);
		return true;
	}

	public void checkForEnableDisableSMILButton()
	{
		//-- Disable smil button if note player is already playing
		if (readerPageAudioPlayer == null && readerAudioRecorder == null && !isDrawingToolVisible)
		{
			checkSMILButtonEnable();
		} else
		{
			//-- Disable smil button if note player is playing audio notes
			bookSMILMenuBtn.setEnabled(false);
			readerThemeParser.setSMILThemeState(0);
			smilTextView.setText("");
		}
	}

 
	/**
	 * Buttons are matched by reference. Every listed control except the given one is disabled, and
	 * search is hidden as well.
	 */
	public void disableActionBarItemsExcept(View button)
	{
		hideSearchResults();
		if (action_drawing_ImageButton != null)
		{
			if (button != action_drawing_ImageButton)
			{
				action_drawing_ImageButton.setEnabled(false);
			}
		}

		if (searchViewMenuItem != null)
		{
			if (button != searchView)
			{
				searchViewMenuItem.setEnabled(false);
				searchViewMenuItem.setVisible(false);
			}
		}

		if (bookSMILMenuBtn != null)
		{
			if (button != bookSMILMenuBtn)
			{
				bookSMILMenuBtn.setEnabled(false);
				readerThemeParser.setSMILThemeState(0);
				smilTextView.setText("");
			}
		}

		if (imageViewNoteMenu != null)
		{
			if (button != imageViewNoteMenu)
			{

			}
		}
	}

	public void enableActionBarItems()
	{
		// Nothing is re-enabled while the menu is meant to stay disabled.
		if (!isMenuItemDisable)
		{
			hideSearchResults();
			if (action_drawing_ImageButton != null)
			{
				action_drawing_ImageButton.setEnabled(true);
				action_drawing_ImageButton.setVisibility(View.VISIBLE);
			}

			if (searchViewMenuItem != null)
			{
				searchViewMenuItem.setEnabled(true);
				searchViewMenuItem.setVisible(true);
			}

			if (bookSMILMenuBtn != null && readerPageAudioPlayer == null && readerAudioRecorder == null)
			{
				ReaderFragment readerFrag = getCurrentFragment();
				// A size of -1 keeps the SMIL controls as they are.
				if (readerFrag.smilxmlParser.getSmilTagsSize() != -1)
				{
					bookSMILMenuBtn.setVisibility(View.VISIBLE);
					smilButtonLayout.setVisibility(View.VISIBLE);
					smilTextView.setVisibility(View.VISIBLE);
					bookSMILMenuBtn.setEnabled(true);
					readerThemeParser.setSMILThemeState(1);
					smilTextView.setText(R.string.smil_play_btn);
				}
			}
			if (imageViewNoteMenu != null)
			{
				imageViewNoteMenu.setEnabled(true);
				readerThemeParser.setSMILThemeState(1);
				imageViewNoteMenu.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setDrawingOptions(Menu menu)
	{

		action_drawing_ImageButton = (ImageButton) ((RelativeLayout) menu.findItem(R.id.action_drawing).getActionView())
				.findViewById(R.id.drawingImageButton);
		// The button starts disabled. It is themed for its active state only when the page has a
		// drawing and the tool is already shown.
		action_drawing_ImageButton.setEnabled(false);

		ReaderFragment readerFragment = getCurrentFragment();
		if (readerFragment != null)
		{
			if (readerFragment.isDrawingPresent && isDrawingToolVisible)
			{
				readerThemeParser.setUpReaderImageButtonThemeForState(action_drawing_ImageButton, "Header_Drawing", true);
			}
		}
		action_drawing_ImageButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				closeDrawer();
				resetSMIL();
				cancelSearch();
				isActionDrawingButton = true;
				final ReaderFragment readerFragment = getCurrentFragment();
				// Clicks do nothing unless on-tap notes are enabled.
				if (isOnTapNoteEnabled())
				{
					if (!isDrawingToolVisible)
					{
						disableActionBarItemsExcept(action_drawing_ImageButton);
						if (readerFragment.isDrawingPresent)
						{
							// zoomOut returns true while it can still zoom, so this loops until
							// the page is fully zoomed out.
							while (readerFragment.readerWebView.zoomOut())
							{
								System.out.print("Zooming Out");
							}
							try
							{
								readerFragment.drawingUtils.setDefaultDrawingTool();
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						} else
						{
							// Paging stays off while drawing, so swipes are not taken as page
							// turns.
							pager.setPagingEnabled(false);
							boolean isEnteredLoop = false;
							while (readerFragment.readerWebView.zoomOut())
							{
								isEnteredLoop = true;
								System.out.print("Zooming Out");
							}
							// The drawing tool is shown about one second later only if a zoom-out
							// actually happened.
							if (isEnteredLoop)
							{
								// Wait for the zoom out to settle before showing the drawing tool
								Handler handler = new Handler();
								handler.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										readerFragment.drawingUtils.showDrawingTool();
										readerFragment.drawingUtils.enableDrawingTool();
									}
								}, 1000);
							} else
							{
								readerFragment.drawingUtils.showDrawingTool();
								readerFragment.drawingUtils.enableDrawingTool();
							}
						}
					} else
					{
						// Closing the drawing tool hands the existing drawing data and content IDs
						// to the page script. Two-page view sends both pages.
						enableActionBarItems();
						String leftPageExistingDrawingData = null, rightPageExistingDrawingData = null;
						String leftPageContentID = "";
						String rightPageContentID = "";

						try
						{
							if (readerFragment.leftPageDrawObj != null)
							{
								// If a page has no drawing object, its data stays null and is
								// concatenated into the script call as the text null.
								leftPageExistingDrawingData = (String) readerFragment.leftPageDrawObj.get("data");
							}

							if (readerFragment.rightPageDrawObj != null)
							{
								rightPageExistingDrawingData = (String) readerFragment.rightPageDrawObj.get("data");
							}

							if (readerFragment.cInfo2 != null)
							{
								rightPageContentID = readerFragment.cInfo2.getContentID();
								// A "toc" content ID, in any case, is sent as an empty string.
								if (rightPageContentID.equalsIgnoreCase("toc"))
								{
									rightPageContentID = "";
								}
							}

							if (readerFragment.cInfo != null)
							{
								leftPageContentID = readerFragment.cInfo.getContentID();
								if (leftPageContentID.equalsIgnoreCase("toc"))
								{
									leftPageContentID = "";
								}
							}

							if (HTMLPageCreator.isTwoPageView(ReaderLaunchActivity.this))
							{
								readerFragment.readerWebView.loadUrl("javascript:getNewDrawingStatusOnTwoPage('"
										+ leftPageContentID + "','" + readerFragment.iFrameid + "','"
										+ leftPageExistingDrawingData + "','" + rightPageContentID + "','"
												+ readerFragment.iFrameid2 + "','" + rightPageExistingDrawingData + "');");
							} else
							{
								readerFragment.readerWebView.loadUrl("javascript:getNewDrawingStatus('" + leftPageContentID
										+ "','" + readerFragment.iFrameid + "','" + leftPageExistingDrawingData + "');");
							}

						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}

			}
		});

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (!LaunchPadUtilities.isChromebookEnvironment())
		{
			searchViewMenuItem = menu.findItem(R.id.reader_search);
			searchView = (SearchView) searchViewMenuItem.getActionView();
			// The hint is shown in grey through inline HTML.
			searchView.setQueryHint(Html
					.fromHtml("<font color = #666666>" + getResources().getString(R.string.reader_serach_hint) + "</font>"));
			// The search icon and text field are found through framework ids resolved by name. If
			// the theme fails, their defaults remain.
			int searchImgId = getResources().getIdentifier("android:id/search_button", null, null);
			ImageView v = (ImageView) searchView.findViewById(searchImgId);

			int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
			TextView textView = (TextView) searchView.findViewById(id);
			try
			{
				ThemeItem searchItem = readerThemeParser.themeDict.get("Header_Search");
				String imageName = searchItem.getElementImage().getNormalImage();
				LaunchPadUtilities.loadBitmapAsynchronously(v, null,
						readerThemeParser.imagesPath + imageName);
				String colorCode = searchItem.getBackgroundColor().getNormalColor();
				textView.setBackgroundColor(Color.parseColor(colorCode));
				textView.setTextColor(Color.parseColor(searchItem.getTextColor().getNormalColor()));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

}
