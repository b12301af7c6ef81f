/*
 * Binds a grid of books, reading from shared static state in LaunchPadConstants: viewIds gives the
 * order and dataDict maps each id to its BookData. getView reuses cells through a StudentGridItem
 * holder kept as the view's tag. It then sets the cover, title and author, followed by a series of
 * overlay states: download status, extraction spinner, popup button and update badges. Later
 * blocks overwrite visibility set by earlier ones, so their order decides what shows. Taps on the
 * like views open a product page when online, and the popup's single entry archives the book
 * through StudentCenterFragment.
 */
package com.prirara.student;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.ProductLaunchActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.MultiTenancyManager;
import com.prirara.launchpad.database.BookData;
import com.prirara.launchpad.utilities.ImageCache;
import com.prirara.launchpad.utilities.LaunchPadUtilities;

public class StudentGridViewImageAdapter extends BaseAdapter {

	/**
	 * Must be a HomeActivity, because getView and the click handlers cast it to one and would
	 * throw ClassCastException otherwise.
	 */
	private Activity	activity;
	
	private Bitmap	selectionImage;
	private Bitmap	downloadImage;
	private Bitmap	selectDownloadImage;
	private Bitmap	downloadRunningImage;
	private Bitmap	selectedDownloadRunningImage;
	private Bitmap updateImage;
	private Bitmap unforceUpdateImage;
	
	/**
	 * Loads the seven overlay bitmaps once through ImageCache, so getView only swaps references
	 * and never decodes an image per cell.
	 */
	public StudentGridViewImageAdapter(Activity activity) {
		this.activity = activity;
		Resources resource = activity.getResources();
		selectionImage = ImageCache.getImage(R.drawable.selectedproduct, resource);
		downloadImage = ImageCache.getImage(R.drawable.downloadbutton, resource);
		selectDownloadImage = ImageCache.getImage(R.drawable.selectedproductdownlod, resource);
		downloadRunningImage = ImageCache.getImage(R.drawable.downloadbutton_running,resource);
		selectedDownloadRunningImage = ImageCache.getImage(R.drawable.selecteddownloadrunningimage, resource);
		updateImage = ImageCache.getImage(R.drawable.download_img, resource); 
		unforceUpdateImage = ImageCache.getImage(R.drawable.notification_bubble, resource); 
	}
	
	@Override
	public int getCount() {
		// A null viewIds counts as an empty grid instead of throwing.
		return (LaunchPadConstants.viewIds == null)?0:LaunchPadConstants.viewIds.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the BookData, so callers must resolve the book
		// themselves through viewIds and dataDict.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Each call rebinds every state-dependent view on the holder, because a recycled cell still
	 * carries the visibility, padding, images and listeners of the book it showed before.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		StudentGridItem holder = null;
		//use the layout that you created for grid-item of the student screen
		if(view == null)
		{
			// Runs only for a new cell: it looks up the sub-views once and stores the holder as
			// the tag, so later rebinds skip findViewById for these views.
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.student_grid_item, parent, false);
			holder = new StudentGridItem();
			holder.progessor = (ProgressBar)view.findViewById(R.id.progessBar);
			holder.download = (TextView)view.findViewById(R.id.download_textView);
			holder.downloaded = (TextView)view.findViewById(R.id.downloaded_textView);
			holder.likeImageView = (ImageView)view.findViewById(R.id.grid_item_like_ImageView);
			holder.likeTextView = (TextView)view.findViewById(R.id.grid_item_like_text);
			holder.faded = (ImageView)view.findViewById(R.id.grid_item_download_imageView);
			holder.progressBarExtract = (ProgressBar)view.findViewById(R.id.progressbarExtractor);
			holder.updateImageView = (ImageView)view.findViewById(R.id.force_update_content_imageview);
			holder.popUpOptionsImageView = (ImageView)view.findViewById(R.id.grid_item_popupDialog_ImageView);
			holder.updateTextView = (TextView)view.findViewById(R.id.force_update_content_textview);
			holder.unForceUpdateImageView = (ImageView)view.findViewById(R.id.unforce_update_content_imageview);
			holder.unForceUpdateTextView = (TextView)view.findViewById(R.id.unforce_update_content_textview);
			view.setTag(holder);
			MultiTenancyManager multiTenancyInfo= MultiTenancyManager.getInstance();
			
			// The like views are hidden with GONE only at inflation and nothing later resets them,
			// so a recycled cell keeps whatever state the setting had when it was created.
			if (!multiTenancyInfo.isInkPadVisible()) {
				
				view.findViewById(R.id.grid_item_like_ImageView).setVisibility(View.GONE);
				view.findViewById(R.id.grid_item_like_text).setVisibility(View.GONE);
				
			}
		}
		else
		{
			holder = (StudentGridItem)view.getTag();
		}
		
		// Requires dataDict to hold an entry for every id in viewIds; a missing entry leaves bd
		// null and the next line throws.
		final BookData bd = LaunchPadConstants.dataDict.get(LaunchPadConstants.viewIds.get(position));
		// The cover path is BOOK_SHELF_DATA_PATH, then the bookID, then "_Grid.png"; for example,
		// bookID 42 gives a file ending in 42_Grid.png.
		Bitmap bmp = ImageCache.getImage(LaunchPadConstants.BOOK_SHELF_DATA_PATH + bd.bookID + "_Grid.png");
		TextView tvBookName = (TextView)view.findViewById(R.id.grid_item_title_textView);
		TextView tvAuthorName = (TextView)view.findViewById(R.id.grid_item_author_textView);
		tvBookName.setText(bd.bookName);
		
		// A blank or whitespace-only author makes the view INVISIBLE, which keeps its layout
		// space; the text is set either way, and authorName must not be null.
		if (bd.authorName.trim().equalsIgnoreCase(""))
		{
			tvAuthorName.setVisibility(View.INVISIBLE);
		}
		else
		{
			tvAuthorName.setVisibility(View.VISIBLE);
		}
		tvAuthorName.setText(activity.getString(R.string.AUTHOR_BY)+" "+bd.authorName);
		((ImageView)view.findViewById(R.id.grid_item_book_imageView)).setImageBitmap(bmp);
		// A book without a download has three sub-states: a running download (its id is in
		// productDownloads), not started (progress -1), or any other progress, shown as a
		// percentage with the downloaded label.
		if (bd.eBookPath == null)//product is not downloaded
		{
			holder.faded.setVisibility(View.VISIBLE);
			// For a running download the bar shows bd.progress, and the overlay uses the selected
			// variant when the book is in selectionLinkedHashSet.
			if(LaunchPadConstants.productDownloads.contains(bd.bookID))
			{
				holder.downloaded.setVisibility(View.INVISIBLE);
				holder.download.setVisibility(View.INVISIBLE);
				holder.progessor.setProgress(bd.progress);
				
				if (LaunchPadConstants.selectionLinkedHashSet.contains(bd.bookID))
				{
					holder.faded.setImageBitmap(selectedDownloadRunningImage);
				}
				else
				{
					holder.faded.setImageBitmap(downloadRunningImage);
				}
				holder.progessor.setVisibility(View.VISIBLE);
			}
			else
			{
				if (bd.progress == -1)//not yet downloaded
				{
					if (LaunchPadConstants.selectionLinkedHashSet.contains(bd.bookID))//selection mode
					{
						holder.faded.setImageBitmap(selectDownloadImage);
					}
					else
					{
						holder.faded.setImageBitmap(downloadImage);
					}
					
					holder.downloaded.setText("");
					holder.downloaded.setVisibility(View.INVISIBLE);
					holder.download.setVisibility(View.VISIBLE);
					holder.download.setText(activity.getString(R.string.DOWNLOAD));
					// Shifts the label by 30dp converted to pixels; the other branch resets the
					// padding to 0 because recycled cells keep it.
					holder.download.setPadding((int)LaunchPadUtilities.convertDpToPixel(30,activity), 0, 0, 0);
				}
				else//product download complete & Not yet extractied
				{
					holder.download.setPadding(0, 0, 0, 0);
					if (LaunchPadConstants.selectionLinkedHashSet.contains(bd.bookID))
					{
						holder.faded.setImageBitmap(selectedDownloadRunningImage);
					}
					else
					{
						holder.faded.setImageBitmap(downloadRunningImage);
					}
					
					// Formats the progress as a percentage, so a progress of 100 shows "100%".
					holder.downloaded.setText("" + bd.progress + "%");
					holder.download.setText(activity.getString(R.string.DOWNLOADED));
					holder.downloaded.setVisibility(View.VISIBLE);
					holder.download.setVisibility(View.VISIBLE);
					
				}
				// The progress bar is reset and hidden so a recycled cell does not show a stale
				// value from another book.
				holder.progessor.setProgress(0);
				holder.progessor.setVisibility(View.INVISIBLE);
			}
			holder.popUpOptionsImageView.setVisibility(View.GONE);
		}
		else
		{
			// For a downloaded book the overlay appears only while the book is selected, and then
			// it shows the selection image.
			if (LaunchPadConstants.selectionLinkedHashSet.contains(bd.bookID))
			{
				holder.faded.setVisibility(View.VISIBLE);
				holder.faded.setImageBitmap(selectionImage);
				holder.downloaded.setVisibility(View.INVISIBLE);
				holder.download.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.faded.setVisibility(View.INVISIBLE);
				holder.downloaded.setVisibility(View.INVISIBLE);
				holder.download.setVisibility(View.INVISIBLE);
			}
			holder.progessor.setProgress(0);
			holder.progessor.setVisibility(View.INVISIBLE);
			holder.popUpOptionsImageView.setVisibility(View.VISIBLE);
		}
		
		// The extraction spinner shows when the book is disabled in HomeActivity, or when it is
		// extracted and readerThemeInfoData is non-null and holds its readerThemeId; in every
		// other case it is hidden.
		if ( !((HomeActivity)activity).bookIDGriditemDisable.contains(bd.bookID) && 
				(!bd.isProductExtracted() || ((HomeActivity)activity).readerThemeInfoData == null || !((HomeActivity)activity).readerThemeInfoData.containsKey(bd.readerThemeId))) 
		{
			holder.progressBarExtract.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.progressBarExtract.setVisibility(View.VISIBLE);
		}
		
		// Show the popup options only for extracted, non-external products that are not disabled
		if ( !(((HomeActivity)activity).bookIDGriditemDisable.contains(bd.bookID)) && bd.isProductExtracted() && !LaunchPadUtilities.isExternalResourceProduct(bd))
		{
			
			// This if/else decides the popup button's visibility, and the update-badge block below
			// may change it again.
			holder.popUpOptionsImageView.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.popUpOptionsImageView.setVisibility(View.INVISIBLE);
		}
		
		// Disable the buttons in selection mode to avoid wrong user taps
		if (LaunchPadConstants.isSelectionMode){
			// Both enabled and clickable are set here, and the else branch restores them, because
			// the holder is reused across selection-mode changes.
			holder.likeImageView.setEnabled(false);
			holder.likeImageView.setClickable(false);
			holder.popUpOptionsImageView.setEnabled(false);
			holder.popUpOptionsImageView.setClickable(false);
			
		}
		else{
			holder.likeImageView.setEnabled(true);
			holder.likeImageView.setClickable(true);
			holder.popUpOptionsImageView.setEnabled(true);
			holder.popUpOptionsImageView.setClickable(true);
		}
		// Listeners are replaced on every bind so each one captures the current bd, not the book
		// the recycled cell first showed.
		holder.likeImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launchProductDetailsPage(bd);
			}
		});
		
		holder.likeTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launchProductDetailsPage(bd);
			}
		});
		
		// Badges are checked only for extracted books with non-null versions and forceUpdate and a
		// non-empty newContentVersion. Versions are compared as plain strings, so "1.0" against
		// "1.1" counts as an update.
		if (bd.isProductExtracted() && bd.newContentVersion!=null && (bd.contentVersion!=null) && (bd.forceUpdate!=null) && !bd.newContentVersion.equals(""))
		{
			if (!bd.contentVersion.equals(bd.newContentVersion) )
			{
				System.out.println("============== values not equal ==============");
				// forceUpdate is compared without regard to case, so "TRUE" also selects the
				// forced badge, which hides the popup and the overlay.
				if(bd.forceUpdate.equalsIgnoreCase("true"))
				{
					holder.popUpOptionsImageView.setVisibility(View.INVISIBLE);
					holder.unForceUpdateImageView.setVisibility(View.INVISIBLE);
					holder.unForceUpdateTextView.setVisibility(View.INVISIBLE);
					holder.updateImageView.setVisibility(View.VISIBLE);
					holder.updateTextView.setVisibility(View.VISIBLE);
					holder.faded.setVisibility(View.INVISIBLE);
				}
				else
				{
					// An optional update shows its badge and keeps the popup reachable.
					holder.unForceUpdateImageView.setVisibility(View.VISIBLE);
					holder.unForceUpdateTextView.setVisibility(View.VISIBLE);
					holder.updateImageView.setVisibility(View.INVISIBLE);
					holder.popUpOptionsImageView.setVisibility(View.VISIBLE);
					holder.updateTextView.setVisibility(View.INVISIBLE);
					holder.faded.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				holder.popUpOptionsImageView.setVisibility(View.VISIBLE);
				holder.unForceUpdateImageView.setVisibility(View.INVISIBLE);
				holder.unForceUpdateTextView.setVisibility(View.INVISIBLE);
				holder.updateImageView.setVisibility(View.INVISIBLE);
				holder.updateTextView.setVisibility(View.INVISIBLE);
			}
			
		}
		else
		{
			// All four badges are hidden so a recycled cell does not keep a badge from another
			// book.
			holder.unForceUpdateImageView.setVisibility(View.INVISIBLE);
			holder.unForceUpdateTextView.setVisibility(View.INVISIBLE);
			holder.updateImageView.setVisibility(View.INVISIBLE);
			holder.updateTextView.setVisibility(View.INVISIBLE);
		}
		// The anonymous listener below needs a final reference to anchor the popup on this cell's
		// button.
		final StudentGridItem item = holder;
		
		holder.popUpOptionsImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The menu opens only for downloaded books, and it offers a single archive entry.
				if (bd.eBookPath != null)
				{
					final ListPopupWindow listPWindow = new ListPopupWindow(activity);
					listPWindow.setAdapter(new ArrayAdapter<String>(activity,
							android.R.layout.simple_list_item_1, (bd.eBookPath == null)?new String[] { activity.getString(R.string.MOVE_TO_COLLECTION)}:new String[] {activity.getString(R.string.ARCHIVE)}));
					
					listPWindow.setAnchorView(item.popUpOptionsImageView);
					// The width is 105dp converted to pixels for the current screen density.
					listPWindow.setWidth((int)LaunchPadUtilities.convertDpToPixel(105,  activity));// in pixel
					listPWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int popUpPosition,
								long id) {
							switch (popUpPosition)
							{
							case 0:
									{
										if (bd.eBookPath != null)
										{
											// Adds this book to the shared selection set and then
											// passes the whole set, so any books already selected
											// are archived along with it; the fragment must be
											// attached under student_center_frag.
											LaunchPadConstants.selectionLinkedHashSet.add(bd.bookID);
											StudentCenterFragment storeFragment = (StudentCenterFragment)LaunchPadUtilities.getFragment((HomeActivity)activity, R.id.student_center_frag);
											storeFragment.archiveSelectedBooks(LaunchPadConstants.selectionLinkedHashSet,false);	
											
										}
										// The window closes only after position 0 is handled;
										// other positions leave it open.
										listPWindow.dismiss();
									}
									break;
								default:
									break;
							}
						}
					});
					listPWindow.show();
				
				}
			}
		});
		
	return view;
	}
	
	
	/**
	 * With internet access, starts ProductLaunchActivity for a result with request code 100
	 * through HomeActivity, passing the ProductID, IsLandscapeOnly false and isInkpad true;
	 * without access it only shows an alert.
	 */
	private void launchProductDetailsPage(BookData bd)
	{
		// Internet availability check
				if (LaunchPadUtilities.isInternetAvailable()) {
					Intent productLaunch = new Intent(activity,
							ProductLaunchActivity.class);
					productLaunch.putExtra("IsLandscapeOnly",
							false);
					productLaunch.putExtra("ProductID",
							bd.bookID);
					// Adding flag for identifying Request type from intent
					productLaunch.putExtra("isInkpad", true);
					
					((HomeActivity) activity).startActivityForResult(
							productLaunch,
							100);
				} else {
					LaunchPadUtilities
							.showMessageAlert(
									-1,
									activity. getString(R.string.APP_NAME),
									activity.getString(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG),
									activity);
		
		
	}
	}
	
	/**
	 * Looks the fragment up through the activity's FragmentManager and returns null if none is
	 * attached under that id.
	 */
	private StudentCenterFragment getStudentFragmentCenterPanelInstance() {
		StudentCenterFragment studentFragmentCenterPanel = (StudentCenterFragment)
				activity.getFragmentManager().findFragmentById(R.id.student_center_frag);
		return studentFragmentCenterPanel;
	}
	
}
