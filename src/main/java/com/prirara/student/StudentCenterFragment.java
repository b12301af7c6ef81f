/*
 * Runs the student bookshelf: a grid of assigned books where a tap either opens a book through
 * ProductAccess or toggles it in a multi-select set, plus archiving, unzipping, download progress
 * and a blocking mask overlay. Most state is shared through static LaunchPadConstants fields
 * (viewIds, dataDict, selection set, mode flags) and HomeActivity fields such as
 * bookIDGriditemDisable and readerThemeInfoData. onCreateView builds the views, handlers and
 * ProductAccess, and onActivityCreated then loads the books and shows the mask. hideMask posts to
 * updateViewIDsHandler, which calls getAssessmentJsonData for each downloaded but unextracted
 * book, and each of those calls ends in unzipBookDataOnLaunch. Background threads report back
 * through Handlers created on the main thread.
 */
package com.prirara.student;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.filters.CompleteFilterDialog;
import com.prirara.launchpad.DRMController;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.ProductAccess;
import com.prirara.launchpad.UnreadCountManger;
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
import com.prirara.launchpad.utilities.SharedPreferenceAutoLoginUtils;
import com.prirara.launchpad.utilities.UnZipper;
import com.prirara.pullnotifications.NotificationWebServices;
import com.prirara.reader.AudioAnnotationsDBHandler;
import com.prirara.reader.NativeReaderDatabaseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class StudentCenterFragment extends Fragment {
	public ProductAccess prodAccess;
	/**
	 * Anchor for the filter dialog, recomputed by the global layout listener in onCreateView. For
	 * example, a root width of 1200 px and a filter layout right edge of 1100 px give a gap of
	 * 100; if 10dp converts to 20 px, dialogX is 80.
	 */
	public static int dialogX;
	public static int dialogY;
	/**
	 * Set from getDefaultSortFilter when the view is created.
	 */
	public int SORT_VALUE;
	private TextView msgView;
	public RelativeLayout studentParentRelativeLayout;
	private TextView vertex;
	private ImageButton filterBtn;
	private LinearLayout filterButtonLayout;
	public Button filterLeftArrowButton;
	public Button filterRightArrowButton;
	private HorizontalScrollView filterHorizontalscroller;
	public LinearLayout filterLinearLayout;
	private ImageButton collectionBtn;

	/**
	 * Book ID of the last book opened. onActivityResult compares it with the request code to
	 * decide whether to sync annotations once the reader closes.
	 */
	private int request_code_book_opened;
	public Handler updateViewIDsHandler;
	/**
	 * One thread, so queued unzips run one after another in the order they were submitted.
	 */
	private ThreadPoolExecutor unzipThreadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
	/**
	 * IDs currently queued or being unzipped. add() returns false for an ID already present, which
	 * stops repeated unzipBookDataOnLaunch passes from queueing the same book twice. The ID is
	 * removed at the end of the task on both the success and the failure branch.
	 */
	private final Set<String> unzipQueuedIDs = Collections.synchronizedSet(new HashSet<String>());

	public DRMController drmController;
	private ImageView fadedBG;
	private GridView gridView;
	public StudentGridViewImageAdapter gridViewAdapter;
	public HomeActivity homeActivity;
	private LaunchPadUtilities launchpadUtils;
	public TextView noContentTextView;
	private MreadOfflineDatabaseHandler mreadOfflineDBHandler;
	private Handler persistenceMaskHandler;
	/**
	 * Runs the one-off notification check 2 seconds after the view is created, on the timer's own
	 * thread.
	 */
	private Timer notificationsTimer = new Timer();
	private Timer bookShelfTimer = new Timer();

	/**
	 * Grid taps pass their position. onClickGridViewItem reuses this listener with position -1 and
	 * the book ID in id.
	 */
	private AdapterView.OnItemClickListener gridViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			launchBook(position, id);
		}
	};

	/**
	 * Position -1 means id already holds the book ID; otherwise the ID is read from viewIds at
	 * that position. Books listed in bookIDGriditemDisable, which are still extracting or fetching
	 * a theme, ignore taps. An expired book shows an alert, its pages folder and zip are deleted
	 * and its record is reset. A book that has not expired is opened, or toggled in the selection
	 * when selection mode is on.
	 */
	private void launchBook(int position, long id) {
		String bookid;
		if (position == -1) {
			// For example, id 1234 becomes "1234".
			bookid = (new StringBuilder(String.valueOf(id))).toString();
		} else {
			bookid = LaunchPadConstants.viewIds.get(position);
		}
		if (!homeActivity.bookIDGriditemDisable.contains(bookid)) {
			String bookId = bookid;
			System.out.println((new StringBuilder("bookId >>>>> ")).append(bookId).toString());
			final BookData BD = LaunchPadConstants.dataDict.get(bookId);
			if (LaunchPadUtilities.isProductExpired(BD.SYSDate, BD.SUBExpiryDate)) {
				LaunchPadUtilities.showMessageAlert(-1, homeActivity.getString(R.string.APP_NAME), homeActivity.getString(R.string.LICENSE_EXPIRED), homeActivity);
				if (BD.eBookPath != null) {

					String pagesDirectoryPath = BD.eBookPath;
					removeItemFromPath(pagesDirectoryPath);

					// If eBookPath is "/x/books/1234/", the last "/" is the trailing one, so this
					// gives "/x/books/1234.zip", the archive that unzipping produced the folder
					// from.
					String bookZipPath = BD.eBookPath.substring(0, BD.eBookPath.lastIndexOf("/")) + ".zip";
					removeItemFromPath(bookZipPath);

					BD.eBookPath = null;
					BD.progress = -1;

					// The database write runs on its own thread so that the tap handler does not
					// wait for it.
					new Thread() {
						public void run() {
							LaunchPadConstants.dbHelper.updateProduct(BD, false);
						}
					}.start();
					// A what of 0 means no book is reopened. The handler still leaves selection
					// mode, hides the mask and refreshes the shelf.
					archiveRefreshHandler.sendEmptyMessage(0);
				}
			}
			// if user is not in selection mode
			else if (!LaunchPadConstants.isSelectionMode) {
				// The ID must be numeric. It becomes the request code that onActivityResult
				// matches when the reader returns.
				request_code_book_opened = Integer.parseInt(BD.bookID);
				prodAccess.productAccessedFor(BD, -1);
			}
			// if user is in selecting mode
			else {
				// The selection set is created lazily on the first selection.
				if (LaunchPadConstants.selectionLinkedHashSet != null) {
					addSelectedBookIDs(bookId);
				} else {
					LaunchPadConstants.selectionLinkedHashSet = new LinkedHashSet<String>();
					addSelectedBookIDs(bookId);
				}
			}
		}
	}

	/**
	 * Opens or selects a book by ID without the disabled-item and expiry checks that the tap path
	 * applies.
	 */
	public void launchBook(String bookId) {
		System.out.println((new StringBuilder("bookId >>>>> ")).append(bookId).toString());
		final BookData BD = LaunchPadConstants.dataDict.get(bookId);

		// if user is not in selection mode
		if (!LaunchPadConstants.isSelectionMode) {
			request_code_book_opened = Integer.parseInt(BD.bookID);
			prodAccess.productAccessedFor(BD, -1);
		}
		// if user is in selecting mode
		else {
			if (LaunchPadConstants.selectionLinkedHashSet != null) {
				addSelectedBookIDs(bookId);
			} else {
				LaunchPadConstants.selectionLinkedHashSet = new LinkedHashSet<String>();
				addSelectedBookIDs(bookId);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.student_center_fragment, container, false);
		homeActivity = (HomeActivity) getActivity();
		gridView = (GridView) result.findViewById(R.id.gridView);
		launchpadUtils = LaunchPadUtilities.getLaunchPadUtilitiesInstance(homeActivity);
		noContentTextView = (TextView) result.findViewById(R.id.noContentTextView);

		// Publishes the utilities instance statically so that other classes can use it.
		LaunchPadConstants.launchUtils = launchpadUtils;

		filterLeftArrowButton = (Button) result.findViewById(R.id.leftArrowButton);
		filterRightArrowButton = (Button) result.findViewById(R.id.rightArrowButton);
		filterHorizontalscroller = (HorizontalScrollView) result.findViewById(R.id.filterHorizontalScroll);
		studentParentRelativeLayout = (RelativeLayout) result.findViewById(R.id.studentParentRelativeLayout);

		filterLeftArrowButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each arrow scrolls the filter strip by 200 px in its direction.
				filterHorizontalscroller.smoothScrollBy(-200, 0);
			}
		});
		filterRightArrowButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				filterHorizontalscroller.smoothScrollBy(200, 0);
			}
		});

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

		// The listener stays registered, so the dialog anchor is recomputed on every layout pass,
		// for example after a rotation or a filter strip change.
		studentParentRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				int rightGap = studentParentRelativeLayout.getWidth() - filterButtonLayout.getRight();
				int vertexBottom = vertex.getBottom();
				StudentCenterFragment.dialogX = rightGap - (int) LaunchPadUtilities.convertDpToPixel(10f, getActivity());
				StudentCenterFragment.dialogY = vertexBottom + (int) LaunchPadUtilities.convertDpToPixel(28f, getActivity());
			}
		});

		// Fresh download list and connection map for this fragment, set before DRMController is
		// created.
		LaunchPadConstants.productDownloads = new ArrayList<>();
		LaunchPadConstants.connectionPool = new HashMap<>();
		drmController = new DRMController(this, false);

		gridViewAdapter = new StudentGridViewImageAdapter(homeActivity);
		// Published statically so that other classes can notify the same adapter.
		LaunchPadConstants.studentGridAdapter = this.gridViewAdapter;
		gridView.setAdapter(gridViewAdapter);

		// Posted from onActivityCreated when login details are stored. It reloads the shelf,
		// re-parses any cached assignment JSON in the left fragment, then hides the mask, which
		// starts the assessment and unzip chain.
		persistenceMaskHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				homeActivity.refreshBookShelfData(false);

				String filterJsonStr = SharedPreferenceAutoLoginUtils.getAssignmentsData(homeActivity);
				if (filterJsonStr != null) {
					StudentLeftFragment teacherDashboard = (StudentLeftFragment) LaunchPadUtilities.getFragment(homeActivity, R.id.home_left_frag);
					teacherDashboard.parseAssignmentsData(filterJsonStr, false);
				}

				try {
					hideMask();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// if the student has no assigned books, show the no content message
		if (LaunchPadConstants.loginnDetails.getAssignedBookIds().size() == 0) {
			noContentTextView.setVisibility(View.VISIBLE);
		} else {
			noContentTextView.setVisibility(View.INVISIBLE);
		}

		// Created on the main thread, so both cases run there. What 1 fetches notifications at
		// once. What 0 schedules a fetch on a new Timer 10 seconds later, and that fetch happens
		// only if the network is available then.
		final Handler notifiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0:
					Timer serverTimer = new Timer();
					serverTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							if (LaunchPadUtilities.isInternetAvailable()) {
								NotificationWebServices.fetchNotificationsFromWebServer(homeActivity, false);
							}
						}
					}, 10000);
					break;

				case 1:
					NotificationWebServices.fetchNotificationsFromWebServer(homeActivity, false);
					break;

				default:
					break;
				}
			}
		};

		// fetch notifications if none are stored yet
		notificationsTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				try {
					if (MultiTenancyManager.getInstance().isNotificationsVisibile() && LaunchPadUtilities.isInternetAvailable() && SharedPreferenceAutoLoginUtils.getNotificationsData(homeActivity) == null) {
						notifiHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 2000);

		// Both flags are reset so that the grid starts in the plain shelf view, not the downloaded
		// or pending view.
		LaunchPadConstants.isDownloadedView = false;

		LaunchPadConstants.isPendingView = false;

		// clear the selected filters
		LaunchPadConstants.selectedFilters = new ArrayList<>();

		// set up the filters
		LaunchPadUtilities.setFiltersData();

		gridView.setOnItemClickListener(gridViewOnItemClickListener);
		// Returning false lets the grid still scroll and receive clicks after the keyboard is
		// hidden.
		gridView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				return false;
			}
		});

		// A progress dialog left over from an earlier screen is dismissed, and the field is
		// cleared so that later code does not reuse it.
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

		mreadOfflineDBHandler = MreadOfflineDatabaseHandler.getInstance(homeActivity.getApplicationContext());
		prodAccess = new ProductAccess(this, LaunchPadConstants.dbHelper, launchpadUtils, mreadOfflineDBHandler);
		// Keeps this fragment instance, with its handlers and executors, across the activity's
		// configuration changes.
		setRetainInstance(true);
		// With stored login details the unread counts come from preferences; otherwise they are
		// computed from assessments and homework.
		if (homeActivity.isLoginDetailsPresent()) {
			UnreadCountManger.getInstance(homeActivity).setUnreadCountData(SharedPreferenceAutoLoginUtils.getUnreadCountData(homeActivity));
		} else {
			UnreadCountManger.getInstance(homeActivity).setUpAssessmentHomeworkCount(homeActivity);
		}

		DRMController.fetchFiltersData();

		homeActivity.refreshBookShelfData(false);
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();	
		// Both arrows start hidden on every resume. The null checks cover a resume before the
		// views have been found.
		if(filterLeftArrowButton != null){
			filterLeftArrowButton.setVisibility(View.INVISIBLE);
		}
		if(filterRightArrowButton != null)
		filterRightArrowButton.setVisibility(View.INVISIBLE);

	}

	/**
	 * When assessments are enabled, fetches hotspot data for this book and stores it only if
	 * object.code is "200". The finally block calls unzipBookDataOnLaunch whether the request
	 * returns null, fails to parse or succeeds. Because updateViewIDsHandler calls this once per
	 * unextracted book, the unzip pass can run several times, and unzipQueuedIDs keeps each book
	 * queued only once.
	 */
	public void getAssessmentJsonData(final BookData BD) {
		if (MultiTenancyManager.getInstance().isAssessmentsVisible()) {
			new MreadOfflineHTTPRequestHandler(false, new AfterPostExecute() {
				@Override
				public void takeActionAfterPostExecute(String jsonStr) {
					try {
						if (jsonStr != null) {
							if (new JSONObject(jsonStr).getJSONObject("object").optString("code").equals("200")) {
								final AssessmentJsonParser assessmentJsonParser = new AssessmentJsonParser();
								ArrayList<AssessmentVO> assessmentsAL = assessmentJsonParser.parseServerResponse(jsonStr);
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
	 * Walks every visible book ID and queues an unzip task for each one that qualifies.
	 */
	private void unzipBookDataOnLaunch() {
		for (String bookID : LaunchPadConstants.viewIds) {
			final BookData bd = LaunchPadConstants.dataDict.get(bookID);
			// The book must be downloaded (path set), not yet extracted, not an external resource,
			// and not already queued. Because && short-circuits, the add to unzipQueuedIDs happens
			// only when the first three conditions hold.
			if (bd.eBookPath != null && !bd.isProductExtracted() && !LaunchPadUtilities.isExternalResourceProduct(bd) && unzipQueuedIDs.add(bd.bookID)) {
				// Marks the cell as disabled so that launchBook ignores taps on it until
				// extraction finishes.
				addbookIDGriditemDisableData(bd);
				homeActivity.refreshBookShelfData(false);
				unzipThreadPoolExecutor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							// Each task waits 2 s before unzipping. With one worker thread these
							// waits follow one another, so the third queued book starts only after
							// two earlier waits plus unzips and then its own wait.
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						System.out.println("UNZIPPING BOOK >>>>>>>>>>>>>>  " + bd.bookName);
						UnZipper uz = new UnZipper(bd.eBookPath, LaunchPadConstants.ProductLocation);
						boolean unzipped = uz.unzip();
						if (unzipped) {
							// "/x/books/1234.zip" is cut at its last "." and becomes
							// "/x/books/1234/", the folder that was extracted.
							bd.eBookPath = bd.eBookPath.substring(0, bd.eBookPath.lastIndexOf(".")) + "/";
							try {
								// The zip path is rebuilt as "/x/books/1234.zip". The second
								// argument removes every occurrence of the book ID from the folder
								// path, so "/x/books/1234/" becomes "/x/books//".
								prodAccess.setePubExtractor((bd.eBookPath.substring(0, bd.eBookPath.length() - 1)) + ".zip", bd.eBookPath.replace(bd.bookID, ""), bd.bookID, bd);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The book is marked extracted before its zip is deleted; the zip is
							// the same path that was passed to the extractor above.
							bd.setProductExtracted("TRUE");
							String bookZipPath = bd.eBookPath.substring(0, bd.eBookPath.lastIndexOf("/")) + ".zip";
							removeItemFromPath(bookZipPath);

							// The database helper is checked on the UI thread, but the write
							// itself happens on a new thread.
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

							// If the book's reader theme is not downloaded yet, it is fetched on
							// this unzip thread when the network is available. The finally block
							// clears the current-theme marker and the theme entry, and re-enables
							// the cell. If the theme is already present, ProductAccess hides the
							// progress bar and shows the product instead.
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
							}
							else {
								prodAccess.hideProgessorAndViewProduct(bd);
							}
						}
						// Unzipping failed showing download button again
						else {
							// On failure the book ID is sent as the message what, and the
							// unzip-failed handler shows the download button again.
							if (prodAccess != null) {
								prodAccess.unzipFailedHandler.sendEmptyMessage(Integer.parseInt(bd.bookID));
							}
						}
						unzipQueuedIDs.remove(bd.bookID);
					}

				});
			}
		}
	}

	/**
	 * Keeps the disabled-cell set in step with the extraction flag: an unextracted book is added
	 * and an extracted one is removed.
	 */
	private void addbookIDGriditemDisableData(BookData bd) {
		if (!bd.isProductExtracted()) {
			homeActivity.bookIDGriditemDisable.add(bd.bookID);
		} else {
			homeActivity.bookIDGriditemDisable.remove(bd.bookID);
		}
	}

	/**
	 * Works only for books in the current view list. If the cell is off screen, only the disabled
	 * set is synced. Otherwise the extraction spinner is shown or hidden to match the extraction
	 * flag.
	 */
	public void hideProductExtractProgressor(BookData bd) {
		StudentGridItem gItem;
		if (LaunchPadConstants.viewIds.contains(bd.bookID)) {
			// get the visible view
			gItem = (StudentGridItem) viewVisibleInGrid(LaunchPadConstants.viewIds.indexOf(bd.bookID));
			if (gItem == null) {
				System.out.println("StudentGridItem gItem is NULL");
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
	 * With stored login details, the message posted to persistenceMaskHandler is handled only
	 * after this method returns. By then the mask shown below is visible, fadedBG and msgView are
	 * set, and updateViewIDsHandler exists, all of which hideMask needs.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (homeActivity.isLoginDetailsPresent()) {
			drmController.getAllBooks();
			persistenceMaskHandler.sendEmptyMessage(0);
		} else {
			System.out.println("<<<--->>> else");
			drmController.getAllBooks();
		}

		fadedBG = (ImageView) homeActivity.findViewById(R.id.blackMask);
		msgView = (TextView) homeActivity.findViewById(R.id.information);

		if (homeActivity.isLoginDetailsPresent()) {
			showMaskWithMessage(getString(R.string.ID_THUMBNAILS_FETCHED_MSG));
		}

		// Without stored login details, the mask appears only when more than one product is
		// assigned, and the book data is then fetched from the server.
		if ((drmController.getNumOfProductsAssigned() > 1) && (!homeActivity.isLoginDetailsPresent())) {
			showMaskWithMessage(getString(R.string.ID_THUMBNAILS_FETCHED_MSG));
		}

		if (!homeActivity.isLoginDetailsPresent()) {
			drmController.fetchBooksData(false);
		}

		// For each downloaded but unextracted book, this starts the assessment fetch, which then
		// triggers unzipping.
		updateViewIDsHandler = new Handler() {
			public void handleMessage(Message msg) {
				for (String bookID : LaunchPadConstants.viewIds) {
					final BookData bd = LaunchPadConstants.dataDict.get(bookID);
					if (bd.eBookPath != null && !bd.isProductExtracted()) {
						getAssessmentJsonData(bd);
					}
				}
			}
		};

	}

	public void showCollectionDialog() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("collectionDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
	}

	/**
	 * Any previous filter dialog is removed in the same transaction. show(ft, tag) adds the new
	 * dialog, anchored to filterBtn, and commits the transaction, including that removal.
	 */
	public void showFilterDialog() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("filterDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		if (prev == null || !prev.isAdded()) {
			// Create and show the dialog.
			CompleteFilterDialog cfd = CompleteFilterDialog.newInstance(filterBtn);
			cfd.show(ft, "filterDialog");
		}
	}

	@SuppressWarnings("deprecation")
	public void archiveSelectedBooks(final LinkedHashSet<String> booksIDHashSet, final boolean startBookDownload) {
		if (booksIDHashSet != null && booksIDHashSet.size() > 0) {
			showMaskWithMessage(getString(R.string.ID_ARCHIVING_IN_PROGRESS_MSG));
			new Thread() {
				public void run() {
					int bookID = 0;
					for (Iterator<String> iterator = booksIDHashSet.iterator(); iterator.hasNext();) {
						String bookIDNext = iterator.next();
						final BookData bookData = LaunchPadConstants.dataDict.get(bookIDNext);
						bookID = Integer.parseInt(bookIDNext);

						if (bookData.eBookPath != null && !LaunchPadUtilities.isExternalResourceProduct(bookData)) {
							String pagesDirectoryPath = bookData.eBookPath;
							removeItemFromPath(pagesDirectoryPath);

							String bookZipPath = bookData.eBookPath.substring(0, bookData.eBookPath.lastIndexOf("/")) + ".zip";
							removeItemFromPath(bookZipPath);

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
							// remove the data from db for the selected book
							homeActivity.runOnUiThread(new Runnable() {
								public void run() {
									NativeReaderDatabaseHandler.getInstance(homeActivity).clearData(bookData.bookID);
								}
							});

							AudioAnnotationsDBHandler.getInstance(homeActivity).clearData(bookData.bookID);// Clearing Student Audio Data
							
							AudioAnnotationsDBHandler.getInstance(homeActivity).clearTeacherAudioData(bookData.bookID);//Teacher Audio Data
							mreadOfflineDBHandler.deleteAssessmentsData(bookData.bookID);// Assessments Data
						}
					}
					if (startBookDownload) {
						archiveRefreshHandler.sendEmptyMessage(bookID);
					} else {
						archiveRefreshHandler.sendEmptyMessage(0);
					}
				}
			}.start();
		}
	}

	/**
	 * Handles on the main thread. It always ends selection mode, empties the selection and hides
	 * the mask. A non-zero what is a book ID to open through ProductAccess, which for a
	 * just-archived book starts its download again.
	 */
	Handler archiveRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			LaunchPadConstants.isSelectionMode = false;
			LaunchPadConstants.selectionLinkedHashSet.clear();
			try {
				hideMask();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (msg.what != 0) {
				String bookId = String.valueOf(msg.what);
				final BookData bookData = LaunchPadConstants.dataDict.get(bookId);
				prodAccess.productAccessedFor(bookData, -1);
			}
			homeActivity.refreshBookShelfData(false);

		}
	};

	/**
	 * Toggles the ID in the selection, then sets the first settings menu label. When every visible
	 * book is selected the label is Deselect all; otherwise it is Select all. For example, with 5
	 * visible books, selecting the fifth gives Deselect all. Returns the new selection size.
	 */
	private int addSelectedBookIDs(String bookID) {
		if (LaunchPadConstants.selectionLinkedHashSet.contains(bookID)) {
			LaunchPadConstants.selectionLinkedHashSet.remove(bookID);
			System.out.println("remove(bookID) " + bookID + " size of collection " + LaunchPadConstants.selectionLinkedHashSet.size());
		} else {
			LaunchPadConstants.selectionLinkedHashSet.add(bookID);
			System.out.println("add(bookID) " + bookID + " size of collection " + LaunchPadConstants.selectionLinkedHashSet.size());
		}
		homeActivity.refreshBookShelfData(false);
		if (LaunchPadConstants.selectionLinkedHashSet.size() == LaunchPadConstants.viewIds.size()) {
			SettingDialog.second_items[0] = getString(R.string.DESELECT_ALL);
		} else if (!(LaunchPadConstants.selectionLinkedHashSet.size() == LaunchPadConstants.viewIds.size())) {
			SettingDialog.second_items[0] = getString(R.string.SELECT_ALL);
		}
		return LaunchPadConstants.selectionLinkedHashSet.size();
	}

	/**
	 * The overlay consumes every touch, so the grid underneath cannot be tapped while the action
	 * bar is disabled.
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

	public void hideMask() {
		try {
			// After a sync or login, themes are reconciled once. The flag is cleared before
			// downloads start so that a later hideMask does not repeat this, and then the
			// downloaded zips are deleted.
			if (LaunchPadConstants.isSyncOrLogin) {
				Log.e("Theme Update", "Theme updating on sync or login");
				NativeReaderDatabaseHandler.getInstance(homeActivity).getThemesToUpdateForUser(LaunchPadConstants.dataDict, homeActivity);
				LaunchPadConstants.isSyncOrLogin = false;
				checkThemeDownloadTask();
				if (LaunchPadConstants.dataDict != null) {
					try {
						homeActivity.deleteAllDownloadedZips(this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			LaunchPadConstants.isMaskInFront = false;
			homeActivity.toggleActionBarComponents(true);
			fadedBG.setVisibility(View.INVISIBLE);
			msgView.setVisibility(View.INVISIBLE);
			// The no-content message follows the adapter count. The final post to
			// updateViewIDsHandler starts the assessment and unzip chain for downloaded books.
			if (gridViewAdapter.getCount() == 0) {
				resetNoContentMessage(View.VISIBLE);
			} else {
				resetNoContentMessage(View.INVISIBLE);
			}
			homeActivity.refreshBookShelfData(false);
			updateViewIDsHandler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The key check is the same for every entry. If the current downloading theme ID is among the
	 * queued keys, nothing is submitted; otherwise a download is submitted for each queued entry.
	 * Each task clears the current ID, drops its entry and re-enables its cell in finally.
	 */
	public void checkThemeDownloadTask() {
		if (homeActivity.readerThemeInfoData != null && homeActivity.readerThemeInfoData.size() > 0) {
			for (final Map.Entry<Integer, BookData> themesDownloadMap : homeActivity.readerThemeInfoData.entrySet()) {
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
	 * Deletes a file, or a folder after recursively deleting its children. For "/x/books/1234/"
	 * the pages go first, then the folder. A path that does not exist is skipped. The method is
	 * synchronized, so deletions from the UI, archive and unzip threads run one at a time.
	 */
	public synchronized void removeItemFromPath(String path) {
		File pagesDirectoryFile = new File(path);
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
			pagesDirectoryFile.delete();
		}
	}

	public class JavaScriptInterface {
		StudentCenterFragment mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(StudentCenterFragment c) {
			mContext = c;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Collapses any expanded action view when any activity result arrives.
		if (LaunchPadConstants.menuItem != null) {
			LaunchPadConstants.menuItem.collapseActionView();
		}
		// The book-ID check comes first. When offline reading is enabled, a book whose ID equals
		// 101 or 102 therefore takes the sync branch. Code 102 with result 1000 archives the book
		// named in the "BOOKID" extra.
		if ((requestCode == request_code_book_opened) && MultiTenancyManager.getInstance().isMReadOfflineEnable()) {
			System.out.println("TeacherCenterFragment.onActivityResult()>>>>");
			syncToServerAfterBookclosing(Integer.toString(request_code_book_opened));
		}else if (requestCode == 101) {
			prodAccess.updateTimeTakenOnProduct();
		} else if (requestCode == 102) {
			if (resultCode == 1000) {
				Bundle b = data.getExtras();
				String corruptedRengoBookId = b.getString("BOOKID", "");
				prodAccess.acrhiveCorruptedContent(corruptedRengoBookId);
			}
			homeActivity.refreshBookShelfData(false);
		}

	}

	/**
	 * Returns 4 when product-order sorting is visible. Otherwise it returns the first visible
	 * option among title (1), recent (3) and Lexile (2), or 4 if none is visible. For example,
	 * with product order and title hidden but recent visible, the result is 3.
	 */
	private int getDefaultSortFilter() {
		int defSort = 4;
		MultiTenancyManager multiTenancymanager = MultiTenancyManager.getInstance();
		if (!multiTenancymanager.isproductOrderSortVisible()) {
			if (multiTenancymanager.isTitleSortingVisible()) {
				defSort = 1;
			} else if (multiTenancymanager.isRecentSortingVisible()) {
				defSort = 3;
			} else if (multiTenancymanager.isLexileSortingVisible()) {
				defSort = 2;
			}
		}
		return defSort;
	}
	
	/**
	 * Uploads stored annotations only when online and when at least one row exists. The response
	 * is used to update dirty flags unless it is null, "CONNECTIVITY_ERROR" or starts with
	 * "NOT_OK".
	 */
	private void syncToServerAfterBookclosing(String bookID){
		if(LaunchPadUtilities.isInternetAvailable()) {
			JSONArray productDataArray = mreadOfflineDBHandler.getAnnotationsData();
			if (productDataArray.length() > 0) {
				MreadOfflineHTTPRequestHandler mreadOfflineHTTPRequestHandler = new MreadOfflineHTTPRequestHandler(true,new AfterPostExecute() {
					@Override
					public void takeActionAfterPostExecute(String responseStr) {
						if (responseStr != null) {
							if (!(responseStr.equals("CONNECTIVITY_ERROR")) && !(responseStr.startsWith("NOT_OK"))) {
								mreadOfflineDBHandler.updateDirtyStatus(responseStr);
							}
						}
					}
				}, false);
				mreadOfflineHTTPRequestHandler.execute(new String[] { LaunchPadConstants.SYNC_SERVICE+"?content_id=" + bookID + "&userName=" + LaunchPadConstants.loginnDetails.getUserName()+"&tenant="+LaunchPadConstants.TENANT_MAGIC, productDataArray.toString() });
			}
		}
	}
	
	public void disableGridItemOnTap() {
		// Blocks taps on all grid cells until enableGridItemOnTap is called.
		gridView.setEnabled(false);
	}

	public void enableGridItemOnTap() {
		gridView.setEnabled(true);
	}

	private void resetNoContentMessage(int status) {
		// Also refreshes the shelf so that the grid matches the new message state.
		noContentTextView.setVisibility(status);
		homeActivity.refreshBookShelfData(false);
	}

	/**
	 * Updates the UI when a download is in progress
	 * 
	 * @param progressMap
	 *            holds the BookID and the Progress of the download
	 */
	public void updateProgress(HashMap<String, String> progressMap) {
		// A missing or "null" progress keeps the previous value. The record is saved whenever
		// progress is a multiple of 10: 37 skips the save and 40 writes it. Only a cell that is on
		// screen is updated.
		StudentGridItem gItem;
		String bookID = progressMap.get("BookID");
		final BookData BD = LaunchPadConstants.dataDict.get(bookID);
		try {
			if (progressMap.get("Progress") != null) {
				if (!progressMap.get("Progress").equals("null")) {
					BD.progress = Integer.parseInt(progressMap.get("Progress"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (BD.progress % 10 == 0) {
				new Thread() {
					public void run() {
						LaunchPadConstants.dbHelper.updateProduct(BD, false);
					}
				}.start();
			}
			if (LaunchPadConstants.viewIds.contains(bookID)) {
				// get the visible view
				gItem = (StudentGridItem) viewVisibleInGrid(LaunchPadConstants.viewIds.indexOf(bookID));
				if (gItem != null) {
					if (progressMap.get("Progress") != null) {
						if (!progressMap.get("Progress").equals("null")) {
							gItem.downloaded.setText(BD.progress + "%");
							gItem.progessor.setProgress(BD.progress);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the progress bar and shows the download labels again. On success those labels and the
	 * faded overlay are hidden as well. Cells that are off screen are left untouched.
	 */
	public void hideProgressor(String bookID, boolean unzipSuccess) {
		StudentGridItem gItem;
		if (LaunchPadConstants.viewIds.contains(bookID)) {
			// get the visible view
			gItem = (StudentGridItem) viewVisibleInGrid(LaunchPadConstants.viewIds.indexOf(bookID));
			if (gItem != null) {
				gItem.downloaded.setVisibility(View.VISIBLE);
				gItem.download.setVisibility(View.VISIBLE);
				gItem.progessor.setVisibility(View.INVISIBLE);
				if (unzipSuccess) {
					gItem.downloaded.setVisibility(View.INVISIBLE);
					gItem.faded.setVisibility(View.INVISIBLE);
					gItem.download.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	public void showProgressor(String bookID) {
		StudentGridItem gItem;
		// The cell switches to the running download state with the book's stored progress, so a
		// cell scrolled back into view shows, for example, 40% straight away.
		BookData BD = LaunchPadConstants.dataDict.get(bookID);
		if (LaunchPadConstants.viewIds.contains(bookID)) {
			// get the visible view
			gItem = (StudentGridItem) viewVisibleInGrid(LaunchPadConstants.viewIds.indexOf(bookID));
			if (gItem != null) {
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
	 * 
	 * @param position
	 *            - index of the item whose corresponding view is required
	 * @return tag of the view at index position if it's visible; if not null is returned
	 */
	public Object viewVisibleInGrid(int position) {
		View v = null;
		// Only on-screen children exist. With first visible position 6 and 8 children, positions 6
		// to 13 are covered, so 9 maps to child 3 and 20 returns null. Callers cast the tag to
		// StudentGridItem.
		int numVisibleChildren = gridView.getChildCount();
		int firstVisiblePosition = gridView.getFirstVisiblePosition();

		for (int i = 0; i < numVisibleChildren; i++) {
			final int positionOfView = firstVisiblePosition + i;

			if (positionOfView == position) {
				v = gridView.getChildAt(i);
			}
		}

		return (v != null) ? v.getTag() : null;
	}

	/**
	 * Refreshes the grid adapter on the UI thread
	 */
	public synchronized void refreshAdapters() {
		try {
			homeActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gridViewAdapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ProductAccess getProdAccess() {
		return prodAccess;
	}

	public void onClickGridViewItem(String bookId) {
		// Uses position -1 so that launchBook treats the parsed ID as the book ID instead of
		// looking up viewIds. The ID must be numeric.
		gridViewOnItemClickListener.onItemClick(null, null, -1, Integer.parseInt(bookId));
	}

	public void hideSoftKeyboard() {
		try {
			// If the view is not created yet or the service call fails, the exception is logged
			// and the keyboard is left as it is.
			InputMethodManager imm = (InputMethodManager) homeActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels theme downloads that are still running when the fragment is destroyed.
		if (prodAccess != null && prodAccess.downloadExecutor != null) {
			prodAccess.downloadExecutor.cancelThemeDownload();
		}
	}

}
