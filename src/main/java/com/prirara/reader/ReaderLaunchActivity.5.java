package com.prirara.reader;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.evderex.R;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.MultiTenancyManager;
import com.prirara.launchpad.mreadoffline.MreadOfflineDatabaseHandler;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.launchpad.utilities.Orientation;
import com.prirara.reader.smil.SMILController;
import com.prirara.reader.theme.ReaderThemeParser;
import java.io.File;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * Launch activity for the reader.
 */
public class ReaderLaunchActivity extends FragmentActivity implements
		TextWatcher {

	public String productID;

	public String actualPageNumber;

	int deviceOrientation;

	public MagicViewPager pager;

	public boolean isReflowable, isOnTapNoteEnabled;

	boolean isSMILPresentInBook;

	public boolean isBookLaunch;

	public JSONObject rootPageAnno;

	public HashMap<Integer, JSONObject> bookmarksDict;

	public HashMap<String, String> annotationsSpineHashMap;

	private boolean isSMILEnabled, isPageSweptManually;

	boolean isCollaborationLaunch;

	ActionMode selectionModeBar;

	public String PAGE_AUDIO_REC;

	ReaderFragmentAdapter adapter;

	public ImageView fadedBG;

	public NativeReaderTinCanHandler nativeReaderTinCanHandler;

	ThumbnailPopup thumbnailPopUp;

	MreadOfflineDatabaseHandler mreadOfflineDBHandler;

	public SMILController smilController;

	public TextView msgView, smilTextView;

	public RelativeLayout smilButtonLayout;

	public Button bookSMILMenuBtn;

	LayoutDragUtility smilToolDragger;

	public DrawerLayout mDrawerLayout;

	private ActionBarDrawerToggle mDrawerToggle;

	private int previousPageNum;

	public boolean isMenuItemDisable;

	public ReaderThemeParser readerThemeParser;

	public boolean isDrawingToolVisible = false;
	
	private Menu aMenu;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		cancelSearch();

		dismissMoreOptionsPopup();
		
		setDefaultPositionForSMIL();
		
		smilButtonLayout.setOnTouchListener(smilToolDragger);

		// Audio Recording
		try {
			dismissAudioRecorderAndPlayer();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		isBookLaunch = true;

		// Reflowable books lock rotation: landscape on Chromebook, portrait otherwise.
		if (isReflowable) {
			if (LaunchPadUtilities.isChromebookEnvironment())
				Orientation.disableRotationLandScape(this);
			else
				Orientation.disableRotationPortrait(this);
			
		} else {
			if (LaunchPadUtilities.isChromebookEnvironment()) {
				Orientation.disableRotationLandScape(this);
			} else {
				if (adapter != null) {
					// Fixed-layout pages are laid out again for the new orientation, and on-tap
					// notes stay off until the next idle scroll state re-enables them.
					setPageMode();
					if (!isReflowable)	{
						isOnTapNoteEnabled = false;
					}
				}
				resetSMIL();
			}

			if (thumbnailPopUp != null && thumbnailPopUp.isShowing()) {
				thumbnailPopUp.dismiss();
			}

		}
		deviceOrientation = newConfig.orientation;
		
		// The drawer toggle is told about the configuration change so that its home-button
		// indicator stays in step.
		if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
		
		if (action_drawing_ImageButton != null)
			readerThemeParser.setUpReaderImageButtonThemeForState(action_drawing_ImageButton, "Header_Drawing", false);
	}

	public ImageButton action_drawing_ImageButton;

	public void showMaskWithMessage(String msg) {
		isMenuItemDisable = true;

		LaunchPadConstants.isMaskInFront = true;
		fadedBG.setVisibility(View.VISIBLE);
		// Consumes every touch so that views under the mask receive none while the message shows.
		fadedBG.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		msgView.setVisibility(View.VISIBLE);
		msgView.setText(msg);

	}

	/**
	 * hide mask above from window
	 */
	public void hideMask() {

		LaunchPadConstants.isMaskInFront = false;
		fadedBG.setVisibility(View.INVISIBLE);
		msgView.setVisibility(View.INVISIBLE);
		isMenuItemDisable = false;
		
		try {
			setMenuItemsVisibility(aMenu, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// SMIL controls appear only for fixed-layout books that contain SMIL. In every other case
		// all three SMIL views are removed from layout.
		if (!isReflowable && isSMILPresentInBook) {
			smilButtonLayout.setVisibility(View.VISIBLE);
		} else {
			bookSMILMenuBtn.setVisibility(View.GONE);		
			smilButtonLayout.setVisibility(View.GONE);		
			smilTextView.setVisibility(View.GONE);
		}
		System.out.println("============= hide mask =============");
	}
	
	/**
	 * A null menu is a no-op, because the menu may not have been created yet.
	 */
	private void setMenuItemsVisibility(Menu menu, boolean visibility) throws Exception {
		if (menu != null) {
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				item.setVisible(visibility);
			}
		}
	}

	/**
	 * start the user selected product.
	 * 
	 */
	public void startProductReader() {

		isBookLaunch = true;
		System.out.println("---tincan--- craeting tincan obj");
		nativeReaderTinCanHandler = new NativeReaderTinCanHandler(this);
		nativeReaderTinCanHandler.setProductLaunchTime();
		
		ActionBar acBar = getActionBar();
		acBar.setDisplayHomeAsUpEnabled(true);
		acBar.setHomeButtonEnabled(true);

		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		pager.setVisibility(View.VISIBLE);

		if (LaunchPadConstants.loginnDetails.getUserName() != null
				&& LaunchPadUtilities.isInternetAvailable()) {

			MultiTenancyManager.getInstance().isMReadOfflineEnable();

		}

		bookmarksDict = mreadOfflineDBHandler.getBookMarksDataForProduct(
				productID, LaunchPadConstants.loginnDetails.getUserName(), 0);

		deviceOrientation = getResources().getConfiguration().orientation;

		rootPageAnno = mreadOfflineDBHandler.getAutoBookMarkForProductAndUser(
				productID, LaunchPadConstants.loginnDetails.getUserName());

		int currentPageIndex = 0;
		// A positive Object_ID is a 1-based page number for a collaboration launch. This requires
		// the launching intent to carry extras.
		int collaborationIndex = getIntent().getExtras().getInt("Object_ID");
		if (collaborationIndex > 0) {
			isCollaborationLaunch = true;
			currentPageIndex = collaborationIndex - 1;
		} else if (rootPageAnno != null
				&& !rootPageAnno.optString("object_id", "").equals("")) {
			try {
				currentPageIndex = Integer.parseInt(rootPageAnno
						.optString("object_id")) - 1;
			} catch (Exception e) {

			}
		}
		// The adapter must be set on the pager before moveToRecentPage selects the page.
		adapter = new ReaderFragmentAdapter(getSupportFragmentManager(), this);
		pager.setAdapter(adapter);
		moveToRecentPage(currentPageIndex);

	}

	public void pageLoadedAfterFragment(ReaderFragment currentFragment) {
		// Uses the thread pool executor so that page loads run in parallel instead of queueing on
		// the serial default executor. The task is kept on the fragment.
		currentFragment.lazyLoadTask = (LazyLoadPages) new LazyLoadPages(this)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						currentFragment);

	}

	/**
	 * move to recent page bookmarked by the user
	 * 
	 * @param currentPageIndex
	 */
	public void moveToRecentPage(int currentPageIndex) {

		// Moves to the page before the listener is attached.
		moveToPage(currentPageIndex);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			private int currPage;

			@Override
			public void onPageSelected(int arg0) {
				System.out.println("<><><>--- onPageSelected");
				if (selectionModeBar != null) {
					selectionModeBar.finish();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				System.out.println("<><><>--- onPageScrolled");
				ReaderFragment readerFrag = getCurrentFragment();
				if (readerFrag != null) {
					// Stored 1-based. setPageNumber receives currPage - 1.
					currPage = readerFrag.pageIndex + 1;
				}
			}

			/**
			 * onPageScrollStateChanged()
			 * 0 = SCROLL_STATE_IDLE
			 * 1 = SCROLL_STATE_DRAGGING
			 */
			@Override
			public void onPageScrollStateChanged(int arg0) {

				performActionAsPerDrawing(arg0, currPage);
				
				setDefaultPositionForSMIL();
			}

		});
		invalidateOptionsMenu();
	}

	/**
	 * arg0 is a ViewPager scroll state: 0 is idle, 1 is dragging, and all others are ignored. On
	 * dragging, the current page is recorded in previousPageNum. On idle, a page change is
	 * detected by comparing that recorded page with the current one.
	 */
	public void performActionAsPerDrawing(int arg0,
			int currPage) {
		switch (arg0) {
		case 0:
			try {
				isBookLaunch = false;
				System.out.println("<><><>--- IDLE");
				
				ReaderFragment readerFragment = getCurrentFragment();

				// Stop any audio playing on the page
				readerFragment.readerWebView.loadUrl("javascript:stop_audio();");
				boolean isPageLoaded = readerFragment.readerWebView.isPageLoaded();

				// First and last pages return early. This skips lazy loading, page numbering, time
				// tracking and SMIL handling, and it also skips the reset of previousPageNum.
				if ((readerFragment.pageIndex == 0 || isLastPageOfBook()) && isPageLoaded) {
					
					System.out.println("---returning---");
					isOnTapNoteEnabled = true;
					isSMILEnabled = true;
					isPageSweptManually = false;
					enableDisableSMILMenuItem(readerFragment);

					if (HTMLPageCreator.isTwoPageView(this)) {
						if (readerFragment.leftPageDrawObj == null && readerFragment.rightPageDrawObj == null) {
							readerFragment.isDrawingPresent = false;
							isDrawingToolVisible = false;
						} else {
							readerFragment.drawingUtils.setDefaultDrawingTool();
							readerFragment.isDrawingPresent = true;
							isDrawingToolVisible = true;
						}
					} else {
						if(readerFragment.leftPageDrawObj == null) {
							readerFragment.isDrawingPresent = false;
							isDrawingToolVisible = false;
						} else {
							readerFragment.drawingUtils.setDefaultDrawingTool();
							readerFragment.isDrawingPresent = true;
							isDrawingToolVisible = true;
						}
					}

					if (!LaunchPadUtilities.isChromebookEnvironment()) 
					{
						if(readerFragment != null) {
							if(readerFragment.isDrawingPresent && isDrawingToolVisible)
								readerThemeParser.setUpReaderImageButtonThemeForState(action_drawing_ImageButton, "Header_Drawing", true);
							else
								readerThemeParser.setUpReaderImageButtonThemeForState(action_drawing_ImageButton, "Header_Drawing", false);
						}
						action_drawing_ImageButton.setEnabled(true);
					}
					
					if(audioRecordingFeatureAvailable())
						checkAudioPlayButtonVisibility();
					return;
				}

				
				// Only pages not yet loaded start a lazy load.
				if (!isPageLoaded) {
					readerFragment.lazyLoadTask = (LazyLoadPages) new LazyLoadPages(
							ReaderLaunchActivity.this).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							getCurrentFragment());
				}

				invalidateOptionsMenu();

				if(isPageLoaded){
					try {
						Log.e("Page Number", "Page is loaded already, getting page number");
						setPageNumber(currPage - 1);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

				nativeReaderTinCanHandler.setTimeSpendOnpage(actualPageNumber);

				if (isPageSweptManually
						&& smilController != null
						&& smilController.getPageIndexForPlayingSmil() != readerFragment.pageIndex) {
					System.out.println("<><><>--- inside if condition");
					smilController.stopSMILPlayer(isPageSweptManually);
				}

				if (previousPageNum != readerFragment.pageIndex ) {

					// Page change confirmed, either after a drag or because previousPageNum was
					// left at -1 by an earlier idle state.
					boolean isSMILInAutoMode = (smilController != null && smilController
							.isInAutoMode());
					
					System.out.println("<><><>--- " +isSMILInAutoMode );

					if (isPageLoaded) {
						System.out.println("----<>----page cached");

						boolean isPageHaveSMIL = readerFragment
								.isPageHavingSmil();
						System.out.println(readerFragment.pageIndex+" onPageScrollStateChanged ----<>----page cached isSMILInAutoMode isPageHaveSMIL isPageSweptManually "+isSMILInAutoMode +isPageHaveSMIL+ isPageSweptManually);
						// isPageSweptManually is false inside this branch, so the argument to
						// startCreatingMediaPlayer reduces to isSMILCompletedForPage(). Because &&
						// binds tighter than ||, the expression reads as (swept && state == 1) ||
						// completed.
						if (!isPageSweptManually
								&& ((!isLastPageOfBook()) || isPageHaveSMIL || !isSMILInAutoMode)) {

							if (!(!isPageHaveSMIL && isSMILInAutoMode)) {
								
								if (isSMILInAutoMode) {
									System.out.println(">>>>>>isSMILInAutoMode>");
									byte currStateOfSmil = smilController.getCURRENT_STATE();
									smilController.startCreatingMediaPlayer(isPageSweptManually && currStateOfSmil == 1 || smilController.isSMILCompletedForPage());

								} else if (!isSMILInAutoMode) {                                                                                      
									resetSMIL();
								}
							} else {
								// Auto mode skips pages without SMIL
								moveToPage(HTMLPageCreator
										.isTwoPageView(ReaderLaunchActivity.this) ? readerFragment.pageIndex + 2
										: readerFragment.pageIndex + 1);
							}
						} else {
							resetSMIL();
						}
						
						readerFragment.onTapUtils.populateOntapNotes();

					}

				}
				
				if (isPageLoaded) {
					System.out.println("<<<--->>>");
					isOnTapNoteEnabled = true;
					isSMILEnabled = true;
					isPageSweptManually = false;

					if (!LaunchPadUtilities.isChromebookEnvironment()) {
						Handler handler = new Handler();
						// This runs after previousPageNum has been set to -1 below. Its
						// page-change test therefore passes unless a drag starting within the 1000
						// ms delay records a page again.
						handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (previousPageNum != readerFragment.pageIndex) {
								if (HTMLPageCreator.isTwoPageView(ReaderLaunchActivity.this)) {
									if (readerFragment.leftPageDrawObj == null && readerFragment.rightPageDrawObj == null) {
										enableActionBarItems();
										readerFragment.isDrawingPresent = false;
										isDrawingToolVisible = false;
									} else {
										disableActionBarItemsExcept(action_drawing_ImageButton); 
										try {
											readerFragment.drawingUtils.setDefaultDrawingTool();
										} catch (Exception e) {
											e.printStackTrace();
										}
										readerFragment.isDrawingPresent = true;

										isDrawingToolVisible = true;
									}
								} else {
									if (readerFragment.leftPageDrawObj == null) {
										enableActionBarItems();
										readerFragment.isDrawingPresent = false;
										isDrawingToolVisible = false;
									} else {
										disableActionBarItemsExcept(action_drawing_ImageButton);
										try {
											readerFragment.drawingUtils.setDefaultDrawingTool();
										} catch (Exception e) {
											e.printStackTrace();
										}
										readerFragment.isDrawingPresent = true;
										isDrawingToolVisible = true;
										
									}
								}
								action_drawing_ImageButton.setEnabled(true);
							}
							checkForEnableDisableSMILButton();

							}
						}, 1000);
					}
				}

				enableDisableSMILMenuItem(readerFragment);

				// With -1 recorded, the next idle state not preceded by a drag is treated as a
				// page change, because pageIndex is never negative.
				previousPageNum = -1;
				
				if(audioRecordingFeatureAvailable())
					checkAudioPlayButtonVisibility();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		// Drag start: hides the page audio buttons, and suspends SMIL and on-tap notes until the
		// next idle state.
		case 1:
			try {
				System.out.println("<><><>--- DRAGGING");
				ReaderFragment readerFragment = getCurrentFragment();
				readerFragment.pageAudioPlayBtnLeft.setVisibility(View.INVISIBLE);
				readerFragment.pageAudioPlayBtnRight.setVisibility(View.INVISIBLE);
				isSMILEnabled = false;
				isOnTapNoteEnabled = false;
				isPageSweptManually = true;
				previousPageNum = getCurrentFragment().pageIndex;
				System.out.println("<><><>---DRAGGING previousPageNum"+previousPageNum);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the printed page label from a 0-based index, using annotationsSpineHashMap to replace
	 * an index with its label where one exists. In two-page view the label covers both pages. For
	 * example, currPage 4 with no map entries gives "4-5". If the map has "4"→"iv", it gives
	 * "iv-5". currPage -1 gives only the entry for "0", which is null if that key is absent.
	 */
	public void setPageNumber(int currPage) throws Exception {
		if (HTMLPageCreator.isTwoPageView(this)) {
			actualPageNumber = String.valueOf(currPage);

			if (annotationsSpineHashMap.containsKey(actualPageNumber)) {
				actualPageNumber = annotationsSpineHashMap
						.get(actualPageNumber);
			}

			// -1 means no left page, so only the right page's label is used.
			if (currPage == -1) {
				actualPageNumber = annotationsSpineHashMap
						.get(String.valueOf(currPage + 1));
			} else {

				if (annotationsSpineHashMap
						.containsKey(String.valueOf(currPage + 1))) {
					actualPageNumber += "-"
							+ annotationsSpineHashMap.get(String
									.valueOf(currPage + 1));
				} else {
					actualPageNumber += "-" + (currPage + 1);
				}
			}

		} else {
			actualPageNumber = String.valueOf(currPage);
			if (annotationsSpineHashMap.containsKey(actualPageNumber)) {
				actualPageNumber = annotationsSpineHashMap
						.get(actualPageNumber);

			}

		}
		System.out
				.println(">>>>>>>>>>>>>>>> actualPageNumber >>>>>>>>  "
						+ actualPageNumber);
		
		
	}
	
	public void checkAudioPlayButtonVisibility() throws Exception {
		final ReaderFragment readerFragment = getCurrentFragment();
		// Audio keys are 1-based page numbers: pageIndex + 1 for the left page, and pageIndex + 2
		// for the right page, which is checked only when cInfo2 is non-null.
		boolean isPageHavingAudioLeft = checkForAudioFileLinked(Integer.toString((readerFragment.pageIndex + 1)));
		boolean isPageHavingAudioRight = false;
		if(readerFragment.cInfo2 != null)
			isPageHavingAudioRight = checkForAudioFileLinked(Integer.toString((readerFragment.pageIndex + 2)));
		
		if (isPageHavingAudioLeft) {
			// The path is resolved when the button is set up. Whether the file exists is checked
			// only on click, which shows a toast if it is gone.
			final String audioFileSystemPath = callForAudio(Integer.toString((readerFragment.pageIndex + 1)));
			readerFragment.pageAudioPlayBtnLeft.setVisibility(View.VISIBLE);
			readerFragment.pageAudioPlayBtnLeft.setOnClickListener(new View.OnClickListener() {                                    
				
				@Override
				public void onClick(View v) {
					if (checkForAudioFileExists(audioFileSystemPath)) {
						resetSMIL();
						String pageTitle = AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).getAudioPageTitle(productID, audioFileSystemPath);
						System.out.println("pageTitle ====== " + pageTitle);
						showAudioPlayerDialog(audioFileSystemPath, Integer.toString((readerFragment.pageIndex + 1)), pageTitle, PAGE_AUDIO_REC, null);
					} else {
						Toast.makeText(ReaderLaunchActivity.this, getResources().getString(R.string.rec_file_not_found), Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			readerFragment.pageAudioPlayBtnLeft.setVisibility(View.INVISIBLE);
		}
		if (isPageHavingAudioRight) {
			final String audioFileSystemPath = callForAudio(Integer.toString((readerFragment.pageIndex +2)));
			readerFragment.pageAudioPlayBtnRight.setVisibility(View.VISIBLE);
			readerFragment.pageAudioPlayBtnRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (checkForAudioFileExists(audioFileSystemPath)) {
						resetSMIL();
						String pageTitle = AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).getAudioPageTitle(productID, audioFileSystemPath);
						System.out.println("pageTitle ====== " + pageTitle);
						showAudioPlayerDialog(audioFileSystemPath, Integer.toString((readerFragment.pageIndex + 2)), pageTitle, PAGE_AUDIO_REC, null);
					} else {
						Toast.makeText(ReaderLaunchActivity.this, getResources().getString(R.string.rec_file_not_found), Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			readerFragment.pageAudioPlayBtnRight.setVisibility(View.INVISIBLE);
		}
	}
	
	private boolean checkForAudioFileExists(String filePath) {
		File file = new File(filePath);
		if(file.exists())
			return true;
		else
			return false;
		}
}
