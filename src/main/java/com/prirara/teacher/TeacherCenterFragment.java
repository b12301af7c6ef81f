/*
 * Builds the teacher's bookshelf grid from the book IDs in LaunchPadConstants.viewIds and the
 * BookData in LaunchPadConstants.dataDict, and wires the filter, sort and settings controls above
 * it. A tap opens a book, expires it, or toggles it in the selection set, depending on its licence
 * and the selection mode. Once the activity exists, books are loaded through drmController behind
 * a mask. hideMask then posts to updateViewIDsHandler, which fetches assessment hotspots where
 * enabled and queues each downloaded but unextracted book on a one-thread unzip executor. Download
 * progress reaches only grid items now on screen, found through viewVisibleInGrid. State is shared
 * through static LaunchPadConstants fields and HomeActivity fields such as bookIDGriditemDisable
 * and readerThemeInfoData.
 */
package com.prirara.teacher;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.filters.CompleteFilterDialog;
import com.prirara.launchpad.DRMController;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.ProductAccess;
import com.prirara.launchpad.assessments.AssessmentJsonParser;
import com.prirara.launchpad.assessments.AssessmentVO;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.MultiTenancyManager;
import com.prirara.launchpad.database.BookData;
import com.prirara.launchpad.mreadoffline.AfterPostExecute;
import com.prirara.launchpad.mreadoffline.MreadOfflineDatabaseHandler;
import com.prirara.launchpad.mreadoffline.MreadOfflineHTTPRequestHandler;
import com.prirara.launchpad.settingdialog.SettingDialog;
import com.prirara.launchpad.utilities.ImageCache;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.launchpad.utilities.UnZipper;
import com.prirara.reader.AudioAnnotationsDBHandler;
import com.prirara.reader.NativeReaderDatabaseHandler;
import com.prirara.sortfilter.SortingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The teacher's bookshelf, shown by HomeActivity at R.id.teacher_center_frag. It lists the
 * user's products through DRMController and TeacherGridViewImageAdapter and opens, downloads,
 * archives, sorts and filters them like the student and skip panels do.
 */
@SuppressLint("DefaultLocale")
public class TeacherCenterFragment extends Fragment {
	/**
	 * Created in onCreateView and used to open products, run extraction, fetch reader themes and
	 * handle unzip failures.
	 */
	public ProductAccess prodAccess;
	/**
	 * Static, so the values from the most recent layout pass of any instance are the ones read.
	 */
	public static int dialogX;
	public static int dialogY;
	/**
	 * Holds one of the SortingUtils sort constants. It is set by getDefaultSortFilter and by the
	 * sort popup rows, and setCheckMarkVisibility reads it.
	 */
	public int SORT_VALUE;
	private TextView msgView;
	private RelativeLayout teacherParentRelativeLayout;
	private TextView vertex;
	private ImageButton filterBtn;
	private LinearLayout filterButtonLayout;
	public Button filterLeftArrowButton;
	public Button filterRightArrowButton;
	private HorizontalScrollView filterHorizontalscroller;
	public LinearLayout filterLinearLayout;
	public ImageButton settingsBtn;
	public ImageButton sortFilterBtn;
	public PopupWindow sortPopupWindow;
	private View sortPopupView;
	private ImageView productOrderImageViewSort;
	private ImageView titleImageViewSort;
	private ImageView recentImageViewSort;
	private ImageView lexileImageViewSort;

	/**
	 * Starts at 0 and holds the numeric ID of the last book opened from the grid. onActivityResult
	 * compares the result's request code against it.
	 */
	private int request_code_book_opened;
	public Handler updateViewIDsHandler;
	/**
	 * A single worker, so unzip jobs run one at a time in the order they were queued.
	 */
	private ThreadPoolExecutor unzipThreadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
	// Book IDs whose unzip job is queued or running.
	private final Set<String> queuedUnzipIDs = Collections.synchronizedSet(new HashSet<String>());

	public DRMController drmController;
	private ImageView fadedBG;
	private GridView gridView;
	public TeacherGridViewImageAdapter gridViewAdapter;
	public HomeActivity homeActivity;
	private LaunchPadUtilities launchpadUtils;
	public TextView noContentTextView;
	private MreadOfflineDatabaseHandler mreadOfflineDBHandler;
	/**
	 * Posted to from onActivityCreated only when stored login details exist.
	 */
	private Handler persistenceMaskHandler;

	private AdapterView.OnItemClickListener gridViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			launchBook(position);
		}
	};

	/**
	 * Opens, selects or expires the tapped book, an index into LaunchPadConstants.viewIds. Books
	 * in bookIDGriditemDisable, such as those still extracting, ignore taps.
	 */
	private void launchBook(int position) {
		// Grid positions are taken to match the order of viewIds, since the same index is used for
		// both.
		String bookId = LaunchPadConstants.viewIds.get(position);
		if (!homeActivity.bookIDGriditemDisable.contains(bookId)) {
			final BookData BD = LaunchPadConstants.dataDict.get(bookId);
			if (LaunchPadUtilities.isProductExpired(BD.SYSDate, BD.SUBExpiryDate)) {
				LaunchPadUtilities.showMessageAlert(-1, homeActivity.getString(R.string.APP_NAME), homeActivity.getString(R.string.LICENSE_EXPIRED), homeActivity);
				// Only an expired book that was downloaded gets cleanup. For eBookPath "/p/123/",
				// the trailing slash is the last "/", so the second deletion targets "/p/123.zip".
				if (BD.eBookPath != null) {
					removeItemFromPath(BD.eBookPath);
					removeItemFromPath(BD.eBookPath.substring(0, BD.eBookPath.lastIndexOf("/")) + ".zip");
					BD.eBookPath = null;
					BD.progress = -1;
					// The database write runs on its own thread so the tap handler does not block.
					new Thread() {
						public void run() {
							LaunchPadConstants.dbHelper.updateProduct(BD, false);
						}
					}.start();
					// Sends 0, so archiveRefreshHandler clears the selection, hides the mask and
					// refreshes without reopening any book.
					archiveRefreshHandler.sendEmptyMessage(0);
				}
			}
			// if user is not in selection mode
			else if (!LaunchPadConstants.isSelectionMode) {
				// The book ID is the request code, so onActivityResult can tell when this book's
				// reader closes.
				request_code_book_opened = Integer.parseInt(BD.bookID);
				prodAccess.productAccessedFor(BD, -1);
			}
			// if user is in selecting mode
			else {
				// The selection set is created on the first tap in selection mode.
				if (LaunchPadConstants.selectionLinkedHashSet == null) {
					LaunchPadConstants.selectionLinkedHashSet = new LinkedHashSet<String>();
				}
				addSelectedBookIDs(bookId);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.teacher_center_fragment, container, false);
		homeActivity = (HomeActivity) getActivity();
		gridView = (GridView) result.findViewById(R.id.gridView);
		launchpadUtils = LaunchPadUtilities.getLaunchPadUtilitiesInstance(homeActivity);
		noContentTextView = (TextView) result.findViewById(R.id.noContentTextView);

		// Publishes the utilities instance globally for other launchpad classes.
		LaunchPadConstants.launchUtils = launchpadUtils;

		filterLeftArrowButton = (Button) result.findViewById(R.id.leftArrowButton);
		filterRightArrowButton = (Button) result.findViewById(R.id.rightArrowButton);
		filterHorizontalscroller = (HorizontalScrollView) result.findViewById(R.id.filterHorizontalScroll);
		teacherParentRelativeLayout = (RelativeLayout) result.findViewById(R.id.teacherParentRelativeLayout);

		filterLeftArrowButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Scrolls the filter strip by a fixed 500 pixels, not by a number of items.
				filterHorizontalscroller.smoothScrollBy(-500, 0);
			}
		});
		filterRightArrowButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				filterHorizontalscroller.smoothScrollBy(500, 0);
			}
		});

		// The default sort is picked before any view exists, from the first sort option the tenant
		// enables.
		SORT_VALUE = getDefaultSortFilter();

		filterLinearLayout = (LinearLayout) result.findViewById(R.id.innerFilterLayout);
		filterButtonLayout = (LinearLayout) result.findViewById(R.id.l1);
		filterBtn = (ImageButton) result.findViewById(R.id.btnFilter);
		vertex = (TextView) result.findViewById(R.id.vertex);
		filterBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showFilterDialog();
			}
		});

		// Stores, on every layout pass, where CompleteFilterDialog anchors itself: dialogX is the
		// gap between the filter buttons' right edge and the parent's right edge, less 10dp;
		// dialogY is the bottom of vertex plus 28dp.
		teacherParentRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Worked example: parent width 1200 and filter layout right edge 1000 give
				// rightGap 200. If 10dp converts to 20px, dialogX is 180. With vertex bottom 60
				// and 28dp as 56px, dialogY is 116.
				int rightGap = teacherParentRelativeLayout.getWidth() - filterButtonLayout.getRight();
				int vertexBottom = vertex.getBottom();
				TeacherCenterFragment.dialogX = rightGap - (int) LaunchPadUtilities.convertDpToPixel(10f, homeActivity);
				TeacherCenterFragment.dialogY = vertexBottom + (int) LaunchPadUtilities.convertDpToPixel(28f, homeActivity);
			}
		});
		// Returns false, so the touch still reaches the views beneath after the popup is
		// dismissed.
		teacherParentRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				dismissSortPopupWindow();
				return false;
			}
		});

		// The sort popup content is inflated once and reused; getSortPopUpWindow looks its views
		// up on each opening.
		sortPopupView = inflater.inflate(R.layout.sorted_popup, null);
		sortPopupWindow = new PopupWindow(sortPopupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

		MultiTenancyManager multiTenancymanager = MultiTenancyManager.getInstance();
		sortFilterBtn = (ImageButton) result.findViewById(R.id.btnSortTeacher);
		// With sorting off for the tenant, the sort button is hidden whatever the single options
		// say.
		if (multiTenancymanager.isSortingsVisible()) {
			// Sorting enabled but no sort option enabled: the button is hidden so an empty popup
			// cannot open.
			if (!multiTenancymanager.isproductOrderSortVisible() && !multiTenancymanager.isRecentSortingVisible()
					&& !multiTenancymanager.isTitleSortingVisible() && !multiTenancymanager.isLexileSortingVisible()) {
				sortFilterBtn.setVisibility(View.GONE);
			} else {
				sortFilterBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The button toggles the popup: a second tap closes it.
						if (sortPopupWindow.isShowing()) {
							dismissSortPopupWindow();
						} else {
							getSortPopUpWindow();
						}
					}
				});
			}
		} else {
			sortFilterBtn.setVisibility(View.GONE);
		}

		settingsBtn = (ImageButton) result.findViewById(R.id.btnSettingsTeacher);
		settingsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSettingsDialog();
			}
		});

		// The download list and connection pool are reset each time the view is created. Any
		// downloads tracked there before are dropped from these collections.
		LaunchPadConstants.productDownloads = new ArrayList<>();
		LaunchPadConstants.connectionPool = new HashMap<>();
		drmController = new DRMController(this, true);

		gridViewAdapter = new TeacherGridViewImageAdapter(homeActivity);
		// Exposed globally so other classes can reach the adapter.
		LaunchPadConstants.teacherGridAdapter = this.gridViewAdapter;
		gridView.setAdapter(gridViewAdapter);

		// Used when stored login details exist: refreshes the shelf, then removes the loading mask.
		persistenceMaskHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The shelf is refreshed before the mask is removed.
				homeActivity.refreshBookShelfData(false);
				hideMask();
			}
		};

		// if the teacher has no assigned books, show the no content message
		if (LaunchPadConstants.loginnDetails.getAssignedBookIds().size() == 0) {
			noContentTextView.setVisibility(View.VISIBLE);
		} else {
			noContentTextView.setVisibility(View.INVISIBLE);
		}

		// The teacher shelf shows neither the downloaded-only view nor the pending view.
		LaunchPadConstants.isDownloadedView = false;
		LaunchPadConstants.isPendingView = false;

		// clear the selected filters
		LaunchPadConstants.selectedFilters = new ArrayList<>();

		// set up the filters
		LaunchPadUtilities.setFiltersData();

		gridView.setOnItemClickListener(gridViewOnItemClickListener);
		// Returns false, so item clicks and scrolling still happen after the popup and keyboard
		// are dismissed.
		gridView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				dismissSortPopupWindow();
				hideSoftKeyboard();
				return false;
			}
		});

		// A progress dialog left from an earlier screen is closed and cleared. A failure to
		// dismiss is only printed.
		if (LaunchPadConstants.progressDialog != null) {
			if (LaunchPadConstants.progressDialog.isShowing()) {
				try {
					LaunchPadConstants.progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			LaunchPadConstants.progressDialog = null;
		}

		// The singleton gets the application context, so it does not hold on to this activity.
		mreadOfflineDBHandler = MreadOfflineDatabaseHandler.getInstance(homeActivity.getApplicationContext());
		// Needs dbHelper, launchpadUtils and mreadOfflineDBHandler, so it is created after all
		// three are set.
		prodAccess = new ProductAccess(this, LaunchPadConstants.dbHelper, launchpadUtils, mreadOfflineDBHandler);
		// The fragment instance is kept across activity re-creation, so its executors survive a
		// rotation.
		setRetainInstance(true);

		DRMController.fetchFiltersData();

		homeActivity.refreshBookShelfData(false);
		return result;
	}

	@Override
	public void onResume() {
		// The filter arrows start hidden on every resume.
		super.onResume();
		if (filterLeftArrowButton != null) {
			filterLeftArrowButton.setVisibility(View.INVISIBLE);
		}
		if (filterRightArrowButton != null) {
			filterRightArrowButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The mask is shown here, after persistenceMaskHandler has been posted to, so fadedBG and
	 * msgView are already found when hideMask runs.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The book list is requested before the mask decisions below.
		drmController.getAllBooks();
		if (homeActivity.isLoginDetailsPresent()) {
			persistenceMaskHandler.sendEmptyMessage(0);
		}

		fadedBG = (ImageView) homeActivity.findViewById(R.id.blackMask);
		msgView = (TextView) homeActivity.findViewById(R.id.information);

		if (homeActivity.isLoginDetailsPresent()) {
			showMaskWithMessage(getString(R.string.ID_THUMBNAILS_FETCHED_MSG));
		}

		// Without stored login details, the mask appears only when more than one product is
		// assigned.
		if ((drmController.getNumOfProductsAssigned() > 1) && (!homeActivity.isLoginDetailsPresent())) {
			showMaskWithMessage(getString(R.string.ID_THUMBNAILS_FETCHED_MSG));
		}

		// Without stored login details, book data is fetched here instead.
		if (!homeActivity.isLoginDetailsPresent()) {
			drmController.fetchBooksData(false);
		}

		// hideMask sends to this handler. Because persistenceMaskHandler's message is handled only
		// after this method returns, the handler is set by then. If it were null, the failure
		// would be caught and printed inside hideMask.
		updateViewIDsHandler = new Handler() {
			public void handleMessage(Message msg) {
				for (String bookID : LaunchPadConstants.viewIds) {
					final BookData bd = LaunchPadConstants.dataDict.get(bookID);
					// Each call ends in unzipBookDataOnLaunch, which scans every book again.
					// queuedUnzipIDs stops a book from being queued more than once.
					if (bd.eBookPath != null && !bd.isProductExtracted()) {
						getAssessmentJsonData(bd);
					}
				}
			}
		};
	}

	/**
	 * When assessments are enabled, hotspot data for the book is stored first. Only a response
	 * whose "code" is "200" is saved. Unzipping starts whether the request succeeds or not.
	 */
	public void getAssessmentJsonData(final BookData BD) {
		if (MultiTenancyManager.getInstance().isAssessmentsVisible()) {
			new MreadOfflineHTTPRequestHandler(false, new AfterPostExecute() {
				@Override
				public void takeActionAfterPostExecute(String jsonStr) {
					try {
						if (jsonStr != null) {
							// Expects a response shaped like {"object":{"code":"200"}}. A missing
							// "object" throws, which is caught, and unzipping still starts from
							// the finally block.
							if (new JSONObject(jsonStr).getJSONObject("object").optString("code").equals("200")) {
								ArrayList<AssessmentVO> assessmentsAL = new AssessmentJsonParser().parseServerResponse(jsonStr);
								MreadOfflineDatabaseHandler.getInstance(homeActivity).insertAssessmentsHotSpotInfo(assessmentsAL);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						unzipBookDataOnLaunch();
					}
				}
			}, false).execute(new String[] { LaunchPadConstants.ASSESSMENT_HOTSPOT_DOWNLOAD + BD.bookID + "&tenant=" + LaunchPadConstants.TENANT_MAGIC + "&userName=" + LaunchPadConstants.loginnDetails.getUserName() });
		} else {
			unzipBookDataOnLaunch();
		}
	}

	/**
	 * Queues every shelf book that is downloaded but not extracted, except external-resource
	 * products. Each queued book is disabled in the grid until its job ends.
	 */
	private void unzipBookDataOnLaunch() {
		for (String bookID : LaunchPadConstants.viewIds) {
			final BookData bd = LaunchPadConstants.dataDict.get(bookID);
			// queuedUnzipIDs.add is checked last. It returns false for a book already queued or
			// running, and books that fail the earlier tests are never added.
			if (bd.eBookPath != null && !bd.isProductExtracted() && !LaunchPadUtilities.isExternalResourceProduct(bd) && queuedUnzipIDs.add(bd.bookID)) {
				// The item is disabled and the shelf redrawn before the job is queued, so taps are
				// ignored while the job waits.
				addbookIDGriditemDisableData(bd);
				homeActivity.refreshBookShelfData(false);
				unzipThreadPoolExecutor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							// Each job waits two seconds first. Because the executor has one
							// thread, queued books are spaced at least that far apart.
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						UnZipper uz = new UnZipper(bd.eBookPath, LaunchPadConstants.ProductLocation);
						if (uz.unzip()) {
							// Example: "/p/123.zip" becomes "/p/123/", the folder the archive was
							// extracted into.
							bd.eBookPath = bd.eBookPath.substring(0, bd.eBookPath.lastIndexOf(".")) + "/";
							try {
								// For "/p/123/", the first argument is "/p/123.zip", which still
								// exists because it is deleted only afterwards. The second is
								// "/p//": every occurrence of the book ID is removed from the
								// path.
								prodAccess.setePubExtractor((bd.eBookPath.substring(0, bd.eBookPath.length() - 1)) + ".zip", bd.eBookPath.replace(bd.bookID, ""), bd.bookID, bd);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Marked as extracted only after setePubExtractor has run or its
							// failure has been printed.
							bd.setProductExtracted("TRUE");
							// Uses the new folder path: for "/p/123/" the last "/" is the trailing
							// one, so "/p/123.zip" is deleted.
							removeItemFromPath(bd.eBookPath.substring(0, bd.eBookPath.lastIndexOf("/")) + ".zip");

							// The database write is posted to the UI thread, where the dbHelper
							// null check runs, and then moved to a fresh thread.
							homeActivity.runOnUiThread(new Runnable() {
								public void run() {
									if (LaunchPadConstants.dbHelper != null) {
										new Thread() {
											public void run() {
												LaunchPadConstants.dbHelper.updateProduct(bd, false);
											}
										}.start();
									}
								}
							});

							// A reader theme not downloaded yet is fetched when online. The finally
							// block always re-enables the grid item and clears the theme
							// bookkeeping.
							if (!NativeReaderDatabaseHandler.getInstance(homeActivity).checkThemeDownloadStatus().contains(bd.readerThemeId)) {
								try {
									if (LaunchPadUtilities.isInternetAvailable()) {
										prodAccess.readerThemeDownloadInit(bd);
									}
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									homeActivity.currentThemeDownloadingID = -1;
									homeActivity.readerThemeInfoData.remove(bd.readerThemeId);
									homeActivity.bookIDGriditemDisable.remove(bd.bookID);
								}
							} else {
								// The theme is already downloaded, so the product can be shown at
								// once.
								prodAccess.hideProgessorAndViewProduct(bd);
							}
						}
						// Unzipping failed: the handler, keyed by book ID, shows the download
						// button again.
						else if (prodAccess != null) {
							// The message's what field carries the book ID, for example 123 for
							// book "123".
							prodAccess.unzipFailedHandler.sendEmptyMessage(Integer.parseInt(bd.bookID));
						}
						// Runs after both success and failure, so a later scan can queue a failed
						// book again.
						queuedUnzipIDs.remove(bd.bookID);
					}
				});
			}
		}
	}

	private void addbookIDGriditemDisableData(BookData bd) {
		if (!bd.isProductExtracted()) {
			homeActivity.bookIDGriditemDisable.add(bd.bookID);
		} else {
			homeActivity.bookIDGriditemDisable.remove(bd.bookID);
		}
	}

	/**
	 * When the item is scrolled off screen, only the disabled set is updated; the extraction
	 * spinner is updated when its view is visible.
	 */
	public void hideProductExtractProgressor(BookData bd) {
		// viewVisibleInGrid returns null for an item off screen. In that case only the disabled
		// set is updated.
		if (LaunchPadConstants.viewIds.contains(bd.bookID)) {
			TeacherGridItem gItem = (TeacherGridItem) viewVisibleInGrid(LaunchPadConstants.viewIds.indexOf(bd.bookID));
			if (gItem == null) {
				addbookIDGriditemDisableData(bd);
			} else if (!bd.isProductExtracted()) {
				gItem.progressBarExtract.setVisibility(View.VISIBLE);
				homeActivity.bookIDGriditemDisable.add(bd.bookID);
			} else {
				gItem.progressBarExtract.setVisibility(View.GONE);
				homeActivity.bookIDGriditemDisable.remove(bd.bookID);
			}
		}
	}

	/**
	 * Any open filter dialog is removed first, so at most one exists under the "filterDialog" tag.
	 * The back stack entry lets Back close it.
	 */
	public void showFilterDialog() {
		dismissSortPopupWindow();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("filterDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		DialogFragment dialog = CompleteFilterDialog.newInstance(filterBtn);
		dialog.show(ft, "filterDialog");
	}

	public void showSettingsDialog() {
		dismissSortPopupWindow();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("settingDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		DialogFragment dialog = SettingDialog.newInstance(settingsBtn, homeActivity);
		dialog.show(ft, "settingDialog");

		// The first entry offers deselect all only when every listed book is selected.
		if (LaunchPadConstants.selectionLinkedHashSet.size() == LaunchPadConstants.viewIds.size()) {
			SettingDialog.second_items[0] = getString(R.string.DESELECT_ALL);
		} else {
			SettingDialog.second_items[0] = getString(R.string.SELECT_ALL);
		}
	}

	/**
	 * Opens the sort popup with a check mark on the current sort. Only the options the tenant
	 * enables are listed; a tap sorts the shelf at once.
	 */
	private void getSortPopUpWindow() {
		// The selected icon stays until dismissSortPopupWindow restores the normal one.
		sortFilterBtn.setImageResource(R.drawable.sort_select);

		productOrderImageViewSort = (ImageView) sortPopupView.findViewById(R.id.check_product_order);
		titleImageViewSort = (ImageView) sortPopupView.findViewById(R.id.check_title);
		recentImageViewSort = (ImageView) sortPopupView.findViewById(R.id.check_recent);
		lexileImageViewSort = (ImageView) sortPopupView.findViewById(R.id.check_lexile);
		// Runs after the four check views are looked up, so its null guard passes from here on.
		setCheckMarkVisibility();

		MultiTenancyManager multiTenancyManager = MultiTenancyManager.getInstance();
		// Only the product order and recent rows have separators. The title and lexile rows pass 0
		// for none.
		setSortOption(multiTenancyManager.isproductOrderSortVisible(), R.id.product_order_linear_layout, R.id.text_product_order, R.id.separator_product_order, SortingUtils.SORT_BY_PRODUCT_ORDER);
		setSortOption(multiTenancyManager.isTitleSortingVisible(), R.id.title_linear_layout, R.id.text_title, 0, SortingUtils.SORT_BY_TITLE);
		setSortOption(multiTenancyManager.isRecentSortingVisible(), R.id.recent_linear_layout, R.id.text_recent, R.id.separator_recent, SortingUtils.SORT_BY_RECENT);
		setSortOption(multiTenancyManager.isLexileSortingVisible(), R.id.lexile_linear_layout, R.id.text_lexile, 0, SortingUtils.SORT_BY_LEXICAL_LEVEL);

		// Anchored to the top right of the fragment's view, 145 pixels down.
		sortPopupWindow.showAtLocation(getView(), Gravity.RIGHT | Gravity.TOP, 0, 145);
	}

	/**
	 * Wires one row of the sort popup, or hides the row (and its separator, if any) when the
	 * tenant disables that sort.
	 */
	private void setSortOption(boolean isVisible, int rowId, int textId, int separatorId, final int sortValue) {
		View row = sortPopupView.findViewById(rowId);
		if (isVisible) {
			View.OnClickListener onClick = new View.OnClickListener() {
				public void onClick(View v) {
					// The popup stays open after a choice. SORT_VALUE changes first, so the
					// refresh that follows uses the new sort.
					SORT_VALUE = sortValue;
					homeActivity.refreshBookShelfData(false);
				}
			};
			row.setVisibility(View.VISIBLE);
			row.setOnClickListener(onClick);
			// The row and its text share one listener, so a tap on either applies the same sort.
			sortPopupView.findViewById(textId).setOnClickListener(onClick);
		} else {
			row.setVisibility(View.GONE);
			// A separatorId of 0 means the row has no separator.
			if (separatorId != 0) {
				sortPopupView.findViewById(separatorId).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the check mark of SORT_VALUE only; does nothing before the popup was first opened.
	 */
	private void setCheckMarkVisibility() {
		// The check views are set only by getSortPopUpWindow, while refreshAdapters may call this
		// at any time.
		if (productOrderImageViewSort == null) {
			return;
		}
		productOrderImageViewSort.setVisibility(SORT_VALUE == SortingUtils.SORT_BY_PRODUCT_ORDER ? View.VISIBLE : View.INVISIBLE);
		titleImageViewSort.setVisibility(SORT_VALUE == SortingUtils.SORT_BY_TITLE ? View.VISIBLE : View.INVISIBLE);
		recentImageViewSort.setVisibility(SORT_VALUE == SortingUtils.SORT_BY_RECENT ? View.VISIBLE : View.INVISIBLE);
		lexileImageViewSort.setVisibility(SORT_VALUE == SortingUtils.SORT_BY_LEXICAL_LEVEL ? View.VISIBLE : View.INVISIBLE);
	}

	public void dismissSortPopupWindow() {
		if (sortPopupWindow != null && sortPopupWindow.isShowing()) {
			sortPopupWindow.dismiss();
			// The icon is reset only when a showing popup is closed.
			sortFilterBtn.setImageResource(R.drawable.sortbg);
		}
	}

	public void archiveSelectedBooks(final LinkedHashSet<String> booksIDHashSet, final boolean startBookDownload) {
		if (booksIDHashSet != null && booksIDHashSet.size() > 0) {
			showMaskWithMessage(getString(R.string.ID_ARCHIVING_IN_PROGRESS_MSG));
			new Thread() {
				public void run() {
					// Ends as the last ID in the set's insertion order. With startBookDownload,
					// only that book is reopened through archiveRefreshHandler; 0 reopens none.
					int bookID = 0;
					// Example: with {"12","34"} and startBookDownload, message 34 reopens book 34.
					// Book 34 is reopened even if it had no download and so was skipped below.
					for (Iterator<String> iterator = booksIDHashSet.iterator(); iterator.hasNext();) {
						String bookIDNext = iterator.next();
						final BookData bookData = LaunchPadConstants.dataDict.get(bookIDNext);
						bookID = Integer.parseInt(bookIDNext);

						// Books with no download, and external-resource products, are left as they
						// are.
						if (bookData.eBookPath != null && !LaunchPadUtilities.isExternalResourceProduct(bookData)) {
							removeItemFromPath(bookData.eBookPath);
							removeItemFromPath(bookData.eBookPath.substring(0, bookData.eBookPath.lastIndexOf("/")) + ".zip");

							// Resets the download state so the book shows as not downloaded, with
							// no pending content update.
							bookData.eBookPath = null;
							bookData.progress = -1;
							bookData.setProductExtracted("FALSE");
							bookData.newContentVersion = "";
							bookData.forceUpdate = "false";
							new Thread() {
								public void run() {
									LaunchPadConstants.dbHelper.updateProduct(bookData, false);
								}
							}.start();
							// remove the reader data of the archived book
							homeActivity.runOnUiThread(new Runnable() {
								public void run() {
									NativeReaderDatabaseHandler.getInstance(homeActivity).clearData(bookData.bookID);
								}
							});
							AudioAnnotationsDBHandler.getInstance(homeActivity).clearData(bookData.bookID);
							AudioAnnotationsDBHandler.getInstance(homeActivity).clearTeacherAudioData(bookData.bookID);
							mreadOfflineDBHandler.deleteAssessmentsData(bookData.bookID);
						}
					}
					archiveRefreshHandler.sendEmptyMessage(startBookDownload ? bookID : 0);
				}
			}.start();
		}
	}

	/**
	 * Built with the looper of the thread that constructs the fragment. A what of 0 means no
	 * reopen; any other value is the ID of the book to open.
	 */
	Handler archiveRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LaunchPadConstants.isSelectionMode = false;
			// Requires the selection set to exist; it is emptied here, not replaced.
			LaunchPadConstants.selectionLinkedHashSet.clear();
			hideMask();
			if (msg.what != 0) {
				prodAccess.productAccessedFor(LaunchPadConstants.dataDict.get(String.valueOf(msg.what)), -1);
			}
			homeActivity.refreshBookShelfData(false);
		}
	};

	/**
	 * Toggles the book in the selection, then updates the first settings entry. Returns the new
	 * selection size.
	 */
	private int addSelectedBookIDs(String bookID) {
		if (LaunchPadConstants.selectionLinkedHashSet.contains(bookID)) {
			LaunchPadConstants.selectionLinkedHashSet.remove(bookID);
		} else {
			LaunchPadConstants.selectionLinkedHashSet.add(bookID);
		}
		homeActivity.refreshBookShelfData(false);
		if (LaunchPadConstants.selectionLinkedHashSet.size() == LaunchPadConstants.viewIds.size()) {
			SettingDialog.second_items[0] = getString(R.string.DESELECT_ALL);
		} else {
			SettingDialog.second_items[0] = getString(R.string.SELECT_ALL);
		}
		return LaunchPadConstants.selectionLinkedHashSet.size();
	}

	/**
	 * Sets isMaskInFront and disables the action bar. The listener makes the mask swallow every
	 * touch, so the shelf below stays inert.
	 */
	public void showMaskWithMessage(String msg) {
		// disable action bar
		LaunchPadConstants.isMaskInFront = true;
		homeActivity.toggleActionBarComponents(false);
		fadedBG.setVisibility(View.VISIBLE);
		// consume touch event on the fadedBG ImageView
		fadedBG.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		msgView.setVisibility(View.VISIBLE);
		msgView.setText(msg);
	}

	/**
	 * Callers (DRMController, HomeActivity) do not catch, so every failure is caught here.
	 */
	public void hideMask() {
		try {
			// After a sync or login, themes are updated once and the downloaded zips deleted.
			if (LaunchPadConstants.isSyncOrLogin) {
				Log.e("Theme Update", "Theme updating on sync or login");
				NativeReaderDatabaseHandler.getInstance(homeActivity).getThemesToUpdateForUser(LaunchPadConstants.dataDict, homeActivity);
				// The flag is cleared before the theme work, so later hideMask calls skip this
				// block.
				LaunchPadConstants.isSyncOrLogin = false;
				checkThemeDownloadTask();
				if (LaunchPadConstants.dataDict != null) {
					homeActivity.deleteAllDownloadedZips(this);
				}
			}
			LaunchPadConstants.isMaskInFront = false;
			homeActivity.toggleActionBarComponents(true);
			fadedBG.setVisibility(View.INVISIBLE);
			msgView.setVisibility(View.INVISIBLE);
			// The no-content text depends on what the adapter lists now, not on the assigned IDs.
			noContentTextView.setVisibility(gridViewAdapter.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
			homeActivity.refreshBookShelfData(false);
			// Starts the extraction scan for books downloaded but not yet extracted.
			updateViewIDsHandler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void checkThemeDownloadTask() {
		if (homeActivity.readerThemeInfoData != null && homeActivity.readerThemeInfoData.size() > 0) {
			for (final Map.Entry<Integer, BookData> themesDownloadMap : homeActivity.readerThemeInfoData.entrySet()) {
				// This test does not depend on the entry, so either every entry is queued or none.
				// Example: keys {5,7} with 5 downloading queue none; with -1 they queue both.
				if (!homeActivity.readerThemeInfoData.keySet().contains(homeActivity.currentThemeDownloadingID)) {
					homeActivity.readerThemeDownloadExecutor.execute(new Runnable() {
						@Override
						public void run() {
							try {
								prodAccess.readerThemeDownloadInit(themesDownloadMap.getValue());
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								homeActivity.currentThemeDownloadingID = -1;
								homeActivity.readerThemeInfoData.remove(Integer.valueOf(themesDownloadMap.getValue().readerThemeId));
								homeActivity.bookIDGriditemDisable.remove(themesDownloadMap.getValue().bookID);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Deletes a file, or a directory with its contents. Synchronized because UI and worker
	 * threads both call it.
	 */
	public synchronized void removeItemFromPath(String path) {
		File pagesDirectoryFile = new File(path);
		// A path that is not a file is treated as a directory. Its contents are deleted
		// depth-first before the directory itself.
		if (pagesDirectoryFile.isFile()) {
			pagesDirectoryFile.delete();
		} else {
			if (pagesDirectoryFile.exists()) {
				File[] fileArray = pagesDirectoryFile.listFiles();
				for (int f = 0; f < fileArray.length; f++) {
					if (fileArray[f].isDirectory()) {
						removeItemFromPath(fileArray[f].getAbsolutePath());
					} else {
						fileArray[f].delete();
					}
				}
			}
			// For a path that does not exist, this delete simply fails. Failed deletions are
			// ignored throughout.
			pagesDirectoryFile.delete();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (LaunchPadConstants.menuItem != null) {
			LaunchPadConstants.menuItem.collapseActionView();
		}
		// Checked before the codes 101 and 102. A book with ID 101 or 102 takes this branch only
		// when mRead offline is enabled.
		if ((requestCode == request_code_book_opened) && MultiTenancyManager.getInstance().isMReadOfflineEnable()) {
			syncToServerAfterBookclosing(Integer.toString(request_code_book_opened));
		} else if (requestCode == 101) {
			prodAccess.updateTimeTakenOnProduct();
		} else if (requestCode == 102) {
			// Result code 1000 carries the "BOOKID" of content to archive as corrupted. The shelf
			// is refreshed either way.
			if (resultCode == 1000) {
				prodAccess.acrhiveCorruptedContent(data.getExtras().getString("BOOKID", ""));
			}
			homeActivity.refreshBookShelfData(false);
		}
	}

	private int getDefaultSortFilter() {
		MultiTenancyManager multiTenancymanager = MultiTenancyManager.getInstance();
		// Product order wins whenever the tenant enables it, then title, recent and lexile in that
		// order. With none enabled, it also falls back to product order.
		if (!multiTenancymanager.isproductOrderSortVisible()) {
			if (multiTenancymanager.isTitleSortingVisible()) {
				return SortingUtils.SORT_BY_TITLE;
			} else if (multiTenancymanager.isRecentSortingVisible()) {
				return SortingUtils.SORT_BY_RECENT;
			} else if (multiTenancymanager.isLexileSortingVisible()) {
				return SortingUtils.SORT_BY_LEXICAL_LEVEL;
			}
		}
		return SortingUtils.SORT_BY_PRODUCT_ORDER;
	}

	private void syncToServerAfterBookclosing(String bookID) {
		// Nothing is sent when offline or when there are no annotations.
		if (LaunchPadUtilities.isInternetAvailable()) {
			JSONArray productDataArray = mreadOfflineDBHandler.getAnnotationsData();
			if (productDataArray.length() > 0) {
				new MreadOfflineHTTPRequestHandler(true, new AfterPostExecute() {
					@Override
					public void takeActionAfterPostExecute(String responseStr) {
						// Any response other than null, "CONNECTIVITY_ERROR" or one starting with
						// "NOT_OK" counts as success and is passed on as it is.
						if (responseStr != null && !(responseStr.equals("CONNECTIVITY_ERROR")) && !(responseStr.startsWith("NOT_OK"))) {
							mreadOfflineDBHandler.updateDirtyStatus(responseStr);
						}
					}
				}, false).execute(new String[] { LaunchPadConstants.SYNC_SERVICE + "?content_id=" + bookID + "&userName=" + LaunchPadConstants.loginnDetails.getUserName() + "&tenant=" + LaunchPadConstants.TENANT_MAGIC, productDataArray.toString() });
			}
		}
	}

	/**
	 * Updates the UI when a download is in progress
	 * 
	 * @param progressMap
	 *            holds the BookID and the Progress of the download
	 */
	public void updateProgress(HashMap<String, String> progressMap) {
		String bookID = progressMap.get("BookID");
		final BookData BD = LaunchPadConstants.dataDict.get(bookID);
		// The value may be the text "null", which keeps the old progress.
		boolean hasProgress = progressMap.get("Progress") != null && !progressMap.get("Progress").equals("null");
		try {
			// A value that cannot be parsed is printed, and the old progress stays.
			if (hasProgress) {
				BD.progress = Integer.parseInt(progressMap.get("Progress"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Writes to the database only on multiples of 10.
			if (BD.progress % 10 == 0) {
				new Thread() {
					public void run() {
						LaunchPadConstants.dbHelper.updateProduct(BD, false);
					}
				}.start();
			}
			if (LaunchPadConstants.viewIds.contains(bookID)) {
				TeacherGridItem gItem = (TeacherGridItem) viewVisibleInGrid(LaunchPadConstants.viewIds.indexOf(bookID));
				// An off-screen item or a "null" progress leaves the grid as it is; only BookData
				// changed.
				if (gItem != null && hasProgress) {
					gItem.downloaded.setText(BD.progress + "%");
					gItem.progessor.setProgress(BD.progress);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideProgressor(String bookID, boolean unzipSuccess) {
		if (LaunchPadConstants.viewIds.contains(bookID)) {
			TeacherGridItem gItem = (TeacherGridItem) viewVisibleInGrid(LaunchPadConstants.viewIds.indexOf(bookID));
			if (gItem != null) {
				gItem.downloaded.setVisibility(View.VISIBLE);
				gItem.download.setVisibility(View.VISIBLE);
				gItem.progessor.setVisibility(View.INVISIBLE);
				// If unzipping failed, the percent text and download button show again. On
				// success, every overlay is hidden.
				if (unzipSuccess) {
					gItem.downloaded.setVisibility(View.INVISIBLE);
					gItem.faded.setVisibility(View.INVISIBLE);
					gItem.download.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	public void showProgressor(String bookID) {
		BookData BD = LaunchPadConstants.dataDict.get(bookID);
		if (LaunchPadConstants.viewIds.contains(bookID)) {
			TeacherGridItem gItem = (TeacherGridItem) viewVisibleInGrid(LaunchPadConstants.viewIds.indexOf(bookID));
			if (gItem != null) {
				// Swaps the overlay to the running-download image and shows the progress bar in
				// place of the labels.
				gItem.faded.setImageBitmap(ImageCache.getImage(R.drawable.downloadbutton_running, homeActivity.getResources()));
				gItem.progessor.setProgress(BD.progress);
				gItem.downloaded.setText(BD.progress + "%");
				gItem.download.setText(getString(R.string.DOWNLOAD));
				gItem.download.setPadding(0, 0, 0, 0);
				gItem.download.setVisibility(View.INVISIBLE);
				gItem.downloaded.setVisibility(View.INVISIBLE);
				gItem.progessor.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * @param position
	 *            - index of the item whose corresponding view is required
	 * @return tag of the view at index position if it's visible; if not null is returned
	 */
	public Object viewVisibleInGrid(int position) {
		int firstVisiblePosition = gridView.getFirstVisiblePosition();
		View v = null;
		// Example: first visible 12 with 6 children. Position 15 is child 3; position 20 gives
		// null.
		if (position >= firstVisiblePosition && position < firstVisiblePosition + gridView.getChildCount()) {
			v = gridView.getChildAt(position - firstVisiblePosition);
		}
		return (v != null) ? v.getTag() : null;
	}

	/**
	 * Refreshes the grid adapter and the sort check marks on the UI thread, so worker threads can
	 * call this.
	 */
	public synchronized void refreshAdapters() {
		// Only the posting is synchronized; the refresh itself runs later on the UI thread.
		try {
			homeActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setCheckMarkVisibility();
					gridViewAdapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideSoftKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) homeActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// getView() is null once the view is gone. The resulting exception is caught and
			// printed.
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// As the instance is retained, this runs only when the fragment really ends, not on
		// rotation.
		super.onDestroy();
		dismissSortPopupWindow();
		if (prodAccess != null && prodAccess.downloadExecutor != null) {
			prodAccess.downloadExecutor.cancelThemeDownload();
		}
	}

}
