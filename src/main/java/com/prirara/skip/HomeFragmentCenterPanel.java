/*
 * Runs the home screen's center panel: a grid of books read from the database, a sort popup,
 * filter and settings dialogs, a multi-select mode, archiving, and per-book download progress.
 * onCreateView first resets the shared lists and map in LaunchPadConstants and fills them from the
 * database through getAllBooks. Only after that does it build the grid adapter, so the empty-state
 * check runs on populated data. Sort rows, selection toggles and archiving all change shared state
 * and then call the activity's refreshBookShelfData, and refreshAdapters redraws the grid on the
 * UI thread. Progress methods touch only grid cells that are on screen, found through
 * viewVisibleInGrid.
 */
package com.prirara.skip;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.MultiTenancyManager;
import com.prirara.launchpad.database.BookData;
import com.prirara.launchpad.settingdialog.SettingDialog;
import com.prirara.launchpad.utilities.ImageCache;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.launchpad.utilities.SharedPreferenceAutoLoginUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Suppresses the lint warning about string operations that use the default locale.
 */
@SuppressLint("DefaultLocale")
public class HomeFragmentCenterPanel extends Fragment {
	
	private GridView gridView;
	/**
	 * Current sort code; it starts at 0, which matches no case in setCheckMarkVisibility, so no
	 * checkmark shows until the popup has been opened once.
	 */
	public int SORT_VALUE;
	/**
	 * Created once in onCreateView and reused; getSortPopUpWindow rebinds its rows each time it is
	 * shown.
	 */
	public PopupWindow sortPopupWindow;
	public ImageButton filterBtn;
	private HorizontalScrollView filterHorizontalscroller;
	public Button filterRightArrowButton, filterLeftArrowButton;
	public LinearLayout filterLinearLayout;
	public ImageButton collectionBtn;
	public ImageButton settingsBtn;
	public ImageButton sortFilterBtn;
	public TextView noContentTextView;
	/**
	 * The same instance is published as LaunchPadConstants.gridAdapter so other code can reach it.
	 */
	private GridViewImageAdapter gridViewAdapter;
	/**
	 * Created at the end of onCreateView; the grid tap listener uses it to open a book outside
	 * selection mode.
	 */
	private ProductAccess prodAccess;
	private ArrayList<String> bookIds;
	private LaunchPadUtilities launchpadUtils;
	private View sortPopupView;
	private LayoutInflater layoutInflater;
	private TextView productOrderTextView;
	private TextView sortRecentTextView;
	private LinearLayout productOrderLinearLayout;
	private LinearLayout recentLinearLayout;
	private TextView sortTitleTextView;
	private LinearLayout titleLinearLayout;
	private TextView sortLexicalTextView;
	private LinearLayout lexileLinearLayout;
	private ImageView productOrderImageViewSort;
	private ImageView titleImageViewSort;
	private ImageView recentImageViewSort;
	private ImageView lexileImageViewSort;
	/**
	 * fadedBG and msgView belong to the activity's layout, not this fragment's view, so they are
	 * found through act.
	 */
	private ImageView fadedBG;
	private TextView msgView;
	private HomeActivity act;
	private ImageView libraryImageView;
	private TextView librarytext;
	private RelativeLayout skipParentRelativeLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View inflateView = inflater.inflate(R.layout.skip_center_fragment, container, false);
		act = (HomeActivity)getActivity();
        
		// Copies the stored key into the shared constant before any of the data setup below runs.
		String localAESPublicKey = SharedPreferenceAutoLoginUtils.getAESEncryptionKey(act);
		
		LaunchPadConstants.AES_ENCRYPTION_DECRYPTION_KEY = localAESPublicKey;
		
		fadedBG = (ImageView)act.findViewById(R.id.blackMask);
		msgView = (TextView)act.findViewById(R.id.information);
		gridView = (GridView) inflateView.findViewById(R.id.gridView);
		launchpadUtils = LaunchPadUtilities.getLaunchPadUtilitiesInstance(act);
		noContentTextView = (TextView)inflateView.findViewById(R.id.noContentTextView);
		LaunchPadConstants.launchUtils = launchpadUtils;
		// The popup view is inflated with a null parent because the PopupWindow, not a layout,
		// hosts it.
		layoutInflater = (LayoutInflater)act.getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sortPopupView = layoutInflater.inflate(
				R.layout.sorted_popup, null);
		
		// Both dimensions are WRAP_CONTENT, so the popup takes the size of its visible rows.
		sortPopupWindow = new PopupWindow(sortPopupView, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		
		filterLinearLayout = (LinearLayout) inflateView.findViewById(R.id.innerFilterLayout);
		libraryImageView = (ImageView) inflateView.findViewById(R.id.libraryImageView);
		librarytext = (TextView) inflateView.findViewById(R.id.librarytext);
		skipParentRelativeLayout = (RelativeLayout) inflateView.findViewById(R.id.skipParentRelativeLayout);
		
		filterLeftArrowButton = (Button) inflateView.findViewById(R.id.leftArrowButton);
		filterRightArrowButton = (Button) inflateView.findViewById(R.id.rightArrowButton);
		
		filterHorizontalscroller = (HorizontalScrollView) inflateView.findViewById(R.id.filterHorizontalScroll);
		// Each arrow tap scrolls the filter strip 500 pixels, left here and right in the next
		// listener.
		filterLeftArrowButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filterHorizontalscroller.smoothScrollBy(-500, 0);
			}
		});
		filterRightArrowButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				filterHorizontalscroller.smoothScrollBy(500, 0);
			}
		});
		
		// These touch listeners return false, so the touch still reaches the view normally while
		// the sort popup closes.
		libraryImageView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissSortPopupWindow();
				return false;
			}
		});
		
		skipParentRelativeLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissSortPopupWindow();
				return false;
			}
		});
		
		librarytext.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissSortPopupWindow();
				return false;
			}
		});
		
		filterBtn = (ImageButton) inflateView.findViewById(R.id.btnFilter);
		filterBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showFilterDialog();
			}
		});
		collectionBtn = (ImageButton) inflateView.findViewById(R.id.btnCollectionsTeacher);
		collectionBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCollectionDialog();
				
			}
		});
		settingsBtn = (ImageButton) inflateView.findViewById(R.id.btnSettingsTeacher);
		settingsBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSettingsDialog();
				
			}
		});
		
		MultiTenancyManager multiTenancymanager = MultiTenancyManager.getInstance();
		sortFilterBtn = (ImageButton) inflateView
				.findViewById(R.id.btnSortTeacher);
		// The sort button stays only when sorting is enabled and at least one of the four sort
		// options is visible. Otherwise it is removed from layout.
		if(multiTenancymanager.isSortingsVisible()){
			
			if(!multiTenancymanager.isproductOrderSortVisible() && !multiTenancymanager.isRecentSortingVisible()
					&& !multiTenancymanager.isTitleSortingVisible() && !multiTenancymanager.isLexileSortingVisible()){
				sortFilterBtn.setVisibility(View.GONE);
			}
			else{
				sortFilterBtn
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Acts as a toggle: a tap while the popup shows closes it and restores the
						// idle icon, and any other tap builds and shows it.
						if (sortPopupWindow != null) {
							boolean isShowing = sortPopupWindow.isShowing();
							if (isShowing) {
								sortPopupWindow.dismiss();
								sortFilterBtn.setImageResource(R.drawable.sortbg);
							} else {
								getSortPopUpWindow(getString(R.string.RECENT), getString(R.string.TITLE), getString(R.string.LEXILE));
							}
						}
					}
				});
			}
			
		}else {
			sortFilterBtn.setVisibility(View.GONE);
		}
		
		// The shared collections are replaced on every view creation. They must exist before
		// getAllBooks writes into them; the map's capacity of 1 grows as books are added.
		LaunchPadConstants.dataDict = new HashMap<String, BookData>(1);
		bookIds = new ArrayList<String>();
		LaunchPadConstants.productDownloads = new ArrayList<>();
		LaunchPadConstants.viewIds = new ArrayList<String>();
		LaunchPadConstants.connectionPool = new HashMap<>();
		
		getAllBooks();

		gridViewAdapter = new GridViewImageAdapter(act);  
		
		// Shows the empty-state text when the adapter reports no items right after the books were
		// loaded.
		if (gridViewAdapter.getCount() == 0) {
			noContentTextView.setVisibility(View.VISIBLE);
		} else {
			noContentTextView.setVisibility(View.INVISIBLE);
		}
		LaunchPadConstants.gridAdapter = gridViewAdapter;
		gridView.setAdapter(gridViewAdapter);

		// Starts each new view outside the pending and downloaded views, with no filters selected.
		LaunchPadConstants.isPendingView = false;
		LaunchPadConstants.isDownloadedView = false;
		LaunchPadConstants.selectedFilters = new ArrayList<>();
		
		LaunchPadUtilities.setFiltersData();
		
		gridView.setOnItemClickListener(gridViewOnItemClickListener);
		// Closes the sort popup and the keyboard on any grid touch, and returns false so item
		// clicks still fire.
		gridView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(sortPopupWindow != null && sortPopupWindow.isShowing()){
					sortPopupWindow.dismiss();
					sortFilterBtn.setImageResource(R.drawable.sortbg);
				}
				hideSoftKeyboard();
				
				return false;
			}
		});
		
		prodAccess = new ProductAccess(this, LaunchPadConstants.dbHelper,
				launchpadUtils, null);
		
		DRMController.fetchFiltersData();
		
		act.refreshBookShelfData(false);
		
		return inflateView;
	}
	
	/**
	 * Closes the sort popup, then shows the settings dialog. Any fragment already tagged
	 * settingDialog is removed in the same transaction, so only one instance stays. Afterwards it
	 * sets the first entry of SettingDialog.second_items to Deselect All when every grid id is
	 * selected (5 of 5), else Select All (4 of 5).
	 */
	public void showSettingsDialog() {

		dismissSortPopupWindow();

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("settingDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		DialogFragment dialog = SettingDialog.newInstance(settingsBtn, act);
		dialog.show(ft, "settingDialog");

		// The else-if test is the exact negation of the first test, so one of the two labels is
		// always written.
		if (LaunchPadConstants.selectionLinkedHashSet.size() == LaunchPadConstants.viewIds
				.size()) {
			SettingDialog.second_items[0] = getString(R.string.DESELECT_ALL);
		} else if (LaunchPadConstants.selectionLinkedHashSet.size() != LaunchPadConstants.viewIds
				.size()) {
			SettingDialog.second_items[0] = getString(R.string.SELECT_ALL);
		}
	}
	
	/**
	 * Hides all four checkmarks, then shows only the one whose code matches SORT_VALUE.
	 */
	private void setCheckMarkVisibility() {
		
		
		if(productOrderImageViewSort != null && titleImageViewSort != null
				&& recentImageViewSort != null && lexileImageViewSort != null){
			productOrderImageViewSort.setVisibility(View.INVISIBLE);
			titleImageViewSort.setVisibility(View.INVISIBLE);
			recentImageViewSort.setVisibility(View.INVISIBLE);
			lexileImageViewSort.setVisibility(View.INVISIBLE);
		}
		
		// 1 = title, 2 = lexile, 3 = recent, 4 = product order
		switch (SORT_VALUE) {
		
		case 1:
			titleImageViewSort.setVisibility(View.VISIBLE);
			break;
		case 2:
			lexileImageViewSort.setVisibility(View.VISIBLE);
			break;
		case 3:
			recentImageViewSort.setVisibility(View.VISIBLE);
			break;
		case 4:
			productOrderImageViewSort.setVisibility(View.VISIBLE);
			break;
		}
	}
	/**
	 * Rebinds the popup's rows on every opening. Each opening resets SORT_VALUE to the first
	 * enabled option in the order product order, title, recent, lexile. For example, with product
	 * order hidden and title shown, the code becomes 1 and the title checkmark appears, whatever
	 * was chosen before.
	 */
	protected void getSortPopUpWindow(String topViewText, String middleViewText,
			String bottomViewText) {
		
		sortFilterBtn.setImageResource(R.drawable.sort_select);
		
		productOrderTextView = (TextView) sortPopupView
				.findViewById(R.id.text_product_order);
		sortRecentTextView = (TextView) sortPopupView
				.findViewById(R.id.text_recent);
		sortTitleTextView = (TextView) sortPopupView
				.findViewById(R.id.text_title);
		sortLexicalTextView = (TextView) sortPopupView
				.findViewById(R.id.text_lexile);
		
		productOrderLinearLayout = (LinearLayout)	sortPopupView.findViewById(R.id.product_order_linear_layout);
		recentLinearLayout = (LinearLayout)	sortPopupView.findViewById(R.id.recent_linear_layout);
		titleLinearLayout = (LinearLayout)	sortPopupView.findViewById(R.id.title_linear_layout);
		lexileLinearLayout = (LinearLayout)	sortPopupView.findViewById(R.id.lexile_linear_layout);
		
		
		productOrderImageViewSort = (ImageView) sortPopupView.findViewById(R.id.check_product_order);
		titleImageViewSort = (ImageView) sortPopupView.findViewById(R.id.check_title);
		recentImageViewSort = (ImageView) sortPopupView.findViewById(R.id.check_recent);
		lexileImageViewSort = (ImageView) sortPopupView.findViewById(R.id.check_lexile);
		
		
		productOrderImageViewSort.setVisibility(View.INVISIBLE);
		titleImageViewSort.setVisibility(View.INVISIBLE);
		recentImageViewSort.setVisibility(View.INVISIBLE);
		lexileImageViewSort.setVisibility(View.INVISIBLE);
		
		
		MultiTenancyManager multiTenancyManager = MultiTenancyManager.getInstance();
		
		
		if(multiTenancyManager.isproductOrderSortVisible()){
			SORT_VALUE = 4;
		}
		else if(multiTenancyManager.isTitleSortingVisible()){
			SORT_VALUE = 1;
		}else if(multiTenancyManager.isRecentSortingVisible()){
			SORT_VALUE = 3;
		}else if(multiTenancyManager.isLexileSortingVisible()){
			SORT_VALUE = 2;
		}

		setCheckMarkVisibility();
		
		// An enabled option gets one listener on both its text and its row; it sets the sort code
		// and asks the activity to reload the shelf. A disabled option's row is hidden.
		if(multiTenancyManager.isproductOrderSortVisible()){
			
			OnClickListener onClick = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					SORT_VALUE = 4;
					act.refreshBookShelfData(false);
				}
			};
			productOrderTextView.setOnClickListener(onClick);
			
			productOrderLinearLayout.setOnClickListener(onClick);
			
		}else{
			// This row is made INVISIBLE, so it keeps its space; the other disabled rows use GONE
			// and collapse.
			productOrderLinearLayout.setVisibility(View.INVISIBLE);
			View separator = sortPopupView
					.findViewById(R.id.separator_product_order);
			separator.setVisibility(View.GONE);
		}
		
		if(multiTenancyManager.isTitleSortingVisible()){
			
			OnClickListener onClick = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SORT_VALUE = 1;
					act.refreshBookShelfData(false);
				}
			};
			
			sortTitleTextView.setOnClickListener(onClick);
			
			titleLinearLayout.setOnClickListener(onClick);
			
		}else{
			titleLinearLayout.setVisibility(View.GONE);
		}
		
		if(multiTenancyManager.isRecentSortingVisible()){
			
			OnClickListener onClick = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SORT_VALUE = 3;
					act.refreshBookShelfData(false);
				}
			};
			
			sortRecentTextView.setOnClickListener(onClick);
			
			
			recentLinearLayout.setOnClickListener(onClick);
			
		}else{
			recentLinearLayout.setVisibility(View.GONE);
			View separator = sortPopupView.findViewById(R.id.separator_recent);
			separator.setVisibility(View.GONE);
			
		}
		
		if(multiTenancyManager.isLexileSortingVisible()){
			
			OnClickListener onClick = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SORT_VALUE = 2;
					act.refreshBookShelfData(false);
				}
			};
			
			sortLexicalTextView.setOnClickListener(onClick);
			
			lexileLinearLayout.setOnClickListener(onClick);
			
		}else{
			lexileLinearLayout.setVisibility(View.GONE);
			View separator = sortPopupView
					.findViewById(R.id.separator_recent);
			separator.setVisibility(View.GONE);
		}

		
		
		
		// Anchors the popup to the fragment's root at the top-right, with no horizontal offset and
		// 145 pixels down.
		sortPopupWindow
		.showAtLocation(getView(), Gravity.RIGHT | Gravity.TOP,
				0, 145);
		
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Looks up the activity's mask views again once the activity has finished its own
		// creation.
		fadedBG = (ImageView)act.findViewById(R.id.blackMask);
		msgView = (TextView)act.findViewById(R.id.information);
		
	}
	

	
	public void showCollectionDialog() {
		// Closes the sort popup before preparing the collection transaction.
		dismissSortPopupWindow();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager()
				.findFragmentByTag("collectionDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
	}
	
	
	/**
	 * Closes the sort popup, then shows the filter dialog for filterBtn. Any earlier filterDialog
	 * is removed in the same transaction, and show() commits it with a back stack entry.
	 */
	public void showFilterDialog() {
		
		dismissSortPopupWindow();
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("filterDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		DialogFragment dialog = CompleteFilterDialog
				.newInstance(filterBtn);
		dialog.show(ft, "filterDialog");
	}
	
	/**
	 * Resolves the tapped book id, then either opens the book or toggles its selection. The set is
	 * created on first use in selection mode.
	 */
	private OnItemClickListener gridViewOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			// position -1 means the book id is passed in id
			String bookid;
			if (position == -1) {
				// The id is rebuilt from a number, so leading zeros are lost:
				// onClickGridViewItem("007") arrives as id 7 and looks up "7".
				bookid = new StringBuilder(String.valueOf(id)).toString();
			} else {
				bookid = LaunchPadConstants.viewIds.get(position);
			}
			String bookId = bookid;

			BookData BD = LaunchPadConstants.dataDict.get(bookId);
			
			if(!LaunchPadConstants.isSelectionMode){
				// Outside selection mode the book is handed to ProductAccess with -1 as the second
				// argument.
				prodAccess.productAccessedFor(BD, -1);
			}
			else{
				
				if(LaunchPadConstants.selectionLinkedHashSet != null){
					addSelectedBookIDs(bookId);
				}else{
					LaunchPadConstants.selectionLinkedHashSet = new LinkedHashSet<String>();
					addSelectedBookIDs(bookId);
				}
				
			}

		}
	};
	
	/**
	 * Safe to call at any time: it does nothing unless the popup is showing, and otherwise closes
	 * it and restores the idle sort icon.
	 */
	public void dismissSortPopupWindow() {
		
		if(sortPopupWindow != null && sortPopupWindow.isShowing()){
			sortPopupWindow.dismiss();
			sortFilterBtn.setImageResource(R.drawable.sortbg);
		}
		
	}
	/**
	 * Does nothing for a null or empty set. Otherwise it shows the mask, then deletes each book's
	 * files on a worker thread. Each book is marked not downloaded by clearing eBookPath and
	 * setting progress to -1, and saved on its own thread. Books without a path are skipped. The
	 * refresh message is sent after the loop without waiting for those save threads.
	 */
	public void archiveSelectedBooks(final LinkedHashSet<String> booksIDHashSet) {

		if(booksIDHashSet != null && booksIDHashSet.size() > 0){
			showMaskWithMessage(getString(R.string.ID_ARCHIVING_IN_PROGRESS_MSG));
			
			Thread archiveThread = new Thread() {
			
				@Override
				public void run() {
					
					for (Iterator<String> iterator = booksIDHashSet.iterator(); iterator.hasNext();) {
					
					
						String bookIDNext = iterator.next();
						final BookData bookData = LaunchPadConstants.dataDict.get(bookIDNext);
						
						if(bookData.eBookPath != null) {
							removeItemFromPath(bookData.eBookPath);
							bookData.eBookPath = null;
							bookData.progress = -1;
							
							Thread oneThread = new Thread() {
							
								@Override
								public void run() {
									
									LaunchPadConstants.dbHelper.updateProduct(bookData, false);
								}
							};
							
							oneThread.start();
							
						}
					}
					
					archiveRefreshHandler.sendEmptyMessage(0);
				}
			};
			
			archiveThread.start();
		}
		
	}
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the fragment. It ends selection mode, clears the selection, reloads the shelf and hides the
	 * mask that archiving showed.
	 */
	Handler archiveRefreshHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			LaunchPadConstants.isSelectionMode = false;
			LaunchPadConstants.selectionLinkedHashSet.clear();
			
			act.refreshBookShelfData(false);
			
			hideMask();
		}
		
	};
	
	/**
	 * Toggles the id in the shared selection set, reloads the shelf, updates the select-all label
	 * and returns the new selection size. For example, with 3 grid ids and {a, b} selected,
	 * tapping c adds it. The size becomes 3, the label switches to Deselect All, and 3 is
	 * returned.
	 */
	private int addSelectedBookIDs(String bookID){
		
		
		if(LaunchPadConstants.selectionLinkedHashSet.contains(bookID)){
			LaunchPadConstants.selectionLinkedHashSet.remove(bookID);
			System.out.println("remove(bookID) "+bookID + " size of collection " + LaunchPadConstants.selectionLinkedHashSet.size());
		}else{
			LaunchPadConstants.selectionLinkedHashSet.add(bookID);
			System.out.println("add(bookID) "+bookID + " size of collection " + LaunchPadConstants.selectionLinkedHashSet.size());
		}
		act.refreshBookShelfData(false);
		
		if(LaunchPadConstants.selectionLinkedHashSet.size() == LaunchPadConstants.viewIds.size()){
			SettingDialog.second_items[0] = getString(R.string.DESELECT_ALL);
		}else if(LaunchPadConstants.selectionLinkedHashSet.size() != LaunchPadConstants.viewIds.size()){
			
			SettingDialog.second_items[0] = getString(R.string.SELECT_ALL);
		}
		
		return LaunchPadConstants.selectionLinkedHashSet.size();
	}
	
	/**
	 * Sets the shared flag, disables the activity's action bar components and shows the mask with
	 * the message. The listener returns true, so the mask consumes every touch and nothing beneath
	 * it can be tapped.
	 */
	public void showMaskWithMessage(String msg){
		
		LaunchPadConstants.isMaskInFront = true;
		
		act.toggleActionBarComponents(false);
		
		fadedBG.setVisibility(View.VISIBLE);

		fadedBG.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		msgView.setVisibility(View.VISIBLE);
		msgView.setText(msg);
	}
	/**
	 * Reverses showMaskWithMessage. The touch-eating listener stays attached, but an INVISIBLE
	 * view receives no touches.
	 */
	public void hideMask(){
		
		LaunchPadConstants.isMaskInFront = false;
		
		act.toggleActionBarComponents(true);
		
		fadedBG.setVisibility(View.INVISIBLE);
		msgView.setVisibility(View.INVISIBLE);
		
	}
	
	@Override
	public void onDestroy(){
		
		super.onDestroy();
		
	}
	/**
	 * Deletes a file, or empties a directory depth first and then removes it. For a path that does
	 * not exist, only the final delete runs, and it finds nothing to remove. Being synchronized
	 * serializes concurrent calls; the recursive calls re-enter the same monitor.
	 */
	public synchronized void removeItemFromPath(String itemPath) {

		File currentFileCheck = new File(itemPath);
			
			if (currentFileCheck.isFile()) {
				currentFileCheck.delete();
			}else{
				if (currentFileCheck.exists()) {
					File[] files = currentFileCheck.listFiles();
					for (int i = 0; i < files.length; i++) {
						if (files[i].isDirectory()) {
							removeItemFromPath(files[i].getAbsolutePath());
						} else {
							files[i].delete();
						}
					}
				}
				currentFileCheck.delete();
		
			}
	}
	/**
	 * Adds every database product to bookIds and viewIds in the order returned, and maps it by id
	 * in dataDict. A repeated id would appear twice in the lists but only once in the map.
	 */
	private void getAllBooks() {
		ArrayList<BookData> arr = LaunchPadConstants.dbHelper.getAllProducts();
		for (BookData bookData : arr) {
			bookIds.add(bookData.bookID);
			LaunchPadConstants.viewIds.add(bookData.bookID);
			LaunchPadConstants.dataDict.put(bookData.bookID, bookData);
		}
	}
	/**
	 * Lets callers block or restore grid taps without touching the grid view directly.
	 */
	public void disableGridItemOnTap() {
		gridView.setEnabled(false);
	}
	public void enableGridItemOnTap() {
		gridView.setEnabled(true);
	}
	/**
	 * Sets the empty-state visibility, then reloads the shelf.
	 */
	private void resetNoContentMessage(int status) {
		noContentTextView.setVisibility(status);
		act.refreshBookShelfData(false);
	}
	/**
	 * Expects "BookID" and "Progress" keys. A value of "45" sets progress 45 and shows "45%". A
	 * missing or non-numeric value, or an unknown book, throws inside the first try, which logs
	 * the error and returns before anything is saved or drawn.
	 */
	public void updateProgress(HashMap<String, String> progressMap) {
		
		final String bookID = progressMap.get("BookID");
		final BookData BD = LaunchPadConstants.dataDict.get(bookID);
		
		try {
			BD.progress = Integer.parseInt(progressMap.get("Progress"));
		} catch (Exception e) {
			e.printStackTrace();
			
			return;
		}
		
		try {
			// The database write runs on its own thread, while the cell update below stays on the
			// calling thread.
			Thread dbUpdateAndViewUpdateThread = new Thread() {
				@Override
				public void run() {
					System.out.println("===================== updating =========================");
					LaunchPadConstants.dbHelper.updateProduct(BD, false);
				}
			};
			
			dbUpdateAndViewUpdateThread.start();
			
			// Only a cell that is currently on screen is updated; off-screen books keep only the
			// new value in their BookData.
			if (LaunchPadConstants.viewIds.contains(bookID)) {
				GridItem gItem = (GridItem) viewVisibleInGrid(LaunchPadConstants.viewIds.indexOf(bookID));
				if (gItem != null) {
					gItem.downloaded.setText(new StringBuilder(String.valueOf(BD.progress)).append("%").toString());
					gItem.progessor.setProgress(BD.progress);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Ends the progress display for a visible cell by showing the labels and hiding the bar. When
	 * the download completes, it also hides the labels and the faded overlay.
	 */
	public void hideProgressor(String bookID, boolean isComplete) {
		if (LaunchPadConstants.viewIds.contains(bookID)) {
			GridItem gItem = (GridItem) viewVisibleInGrid(LaunchPadConstants.viewIds.indexOf(bookID));
			if (gItem != null) {
				gItem.downloaded.setVisibility(View.VISIBLE);
				gItem.download.setVisibility(View.VISIBLE);
				gItem.progessor.setVisibility(View.INVISIBLE);
				
				if (isComplete) {
					gItem.downloaded.setVisibility(View.INVISIBLE);
					gItem.faded.setVisibility(View.INVISIBLE);
					gItem.download.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	/**
	 * Switches a visible cell to the running state: running button image, current percentage on
	 * the bar and text, labels hidden and bar shown.
	 */
	public void showProgressor(String bookID) {
		BookData BD = LaunchPadConstants.dataDict.get(bookID);
		if (LaunchPadConstants.viewIds.contains(bookID)) {
			GridItem gItem = (GridItem) viewVisibleInGrid(LaunchPadConstants.viewIds.indexOf(bookID));
			if (gItem != null) {
				gItem.faded.setImageBitmap(ImageCache.getImage(R.drawable.downloadbutton_running, getResources()));
				gItem.progessor.setProgress(BD.progress);
				gItem.downloaded.setText(new StringBuilder(String.valueOf(BD.progress)).append("%").toString());
				gItem.download.setText(getResources().getString(R.string.percent_downloaded));
				gItem.download.setPadding(0, 0, 0, 0);
				gItem.downloaded.setVisibility(View.INVISIBLE);
				gItem.download.setVisibility(View.INVISIBLE);
				gItem.progessor.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Child i of the grid holds adapter position firstVisiblePosition + i. With the first visible
	 * position 10 and 6 children, position 13 is child 3. It returns that child's tag, or null
	 * when the position is off screen.
	 */
	public Object viewVisibleInGrid(int position) {
		int numVisibleChildren = gridView.getChildCount();
		int firstVisiblePosition = gridView.getFirstVisiblePosition();
		View view = null;
		for (int i = 0; i < numVisibleChildren; i++) {
			int positionOfView = firstVisiblePosition + i;
			if (positionOfView == position) {
				view = gridView.getChildAt(i);
			}
		}
		return view != null ? view.getTag() : null;
	}
	/**
	 * Posts the redraw to the UI thread so background callers can use it; synchronized covers only
	 * the posting, not the redraw.
	 */
	public synchronized void refreshAdapters() {
		try {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {		
					
					if(sortPopupWindow != null){
						setCheckMarkVisibility();
					}
					
					gridViewAdapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onClickGridViewItem(String bookId){
		
		// Passes position -1 so the listener reads the book id from the id argument. A non-numeric
		// id throws NumberFormatException here.
		gridViewOnItemClickListener.onItemClick(null, null, -1, Integer.parseInt(bookId));
	}
	
	/**
	 * This method force closes the keypad from the screen.
	 */
	public void hideSoftKeyboard() {

		try {

			InputMethodManager imm = (InputMethodManager) act
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the fragment root's window token. Failures such as a missing view are caught
			// and only logged.
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
