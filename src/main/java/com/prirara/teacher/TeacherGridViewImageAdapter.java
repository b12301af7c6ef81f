/*
 * Builds the teacher grid cells for the books whose ids are in LaunchPadConstants.viewIds, looking
 * each one up in dataDict. getView reuses views through a TeacherGridItem holder stored in the
 * view's tag, then sets the download or selection overlay, progress bars, extraction spinner,
 * update badges and options icon. Those choices come from the book's fields, the shared static
 * sets in LaunchPadConstants and fields of the hosting HomeActivity. Later steps in getView
 * overwrite visibilities set by earlier ones, so the order of the blocks decides the final state.
 * The options icon opens a one-entry popup that archives the book through TeacherCenterFragment.
 */
package com.prirara.teacher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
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
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.database.BookData;
import com.prirara.launchpad.database.LaunchPadSqliteHandler;
import com.prirara.launchpad.utilities.ImageCache;
import com.prirara.launchpad.utilities.LaunchPadUtilities;

import java.io.File;

public class TeacherGridViewImageAdapter extends BaseAdapter 
{
	/**
	 * Supplies resources, the inflater and strings; getView and the popup cast it to HomeActivity,
	 * so it must be one.
	 */
	private Activity activity;

	/**
	 * Overlay bitmaps are loaded once in the constructor and shared by every cell; the selected
	 * variants are used when the book id is in selectionLinkedHashSet.
	 */
	private Bitmap selectionImage;
	private Bitmap downloadImage;
	private Bitmap selectDownloadImage;
	private Bitmap downloadRunningImage;
	private Bitmap selectedDownloadRunningImage;
	private Bitmap updateImage ;
	private Bitmap unforceUpdateImage ;

	public TeacherGridViewImageAdapter(Activity myActivity) 
	{
		this.activity = myActivity;

		selectionImage = ImageCache.getImage(R.drawable.selectedproduct,activity.getResources());
		downloadImage = ImageCache.getImage(R.drawable.downloadbutton,activity.getResources());
		selectDownloadImage = ImageCache.getImage(R.drawable.selectedproductdownlod,activity.getResources());
		downloadRunningImage = ImageCache.getImage(R.drawable.downloadbutton_running,activity.getResources());
		selectedDownloadRunningImage = ImageCache.getImage(R.drawable.selecteddownloadrunningimage,activity.getResources());
		updateImage = ImageCache.getImage(R.drawable.download_img,activity.getResources());
		unforceUpdateImage = ImageCache.getImage(R.drawable.notification_bubble,activity.getResources());
	}

	@Override
	public int getCount() 
	{
		// A null viewIds list counts as an empty grid instead of throwing.
		return LaunchPadConstants.viewIds==null ? 0 : LaunchPadConstants.viewIds.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// Returns the position rather than the BookData; getView resolves the book itself.
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent)
	{
		TeacherGridItem holder;
		// Maps position to a book id through viewIds and then to its BookData through dataDict, so
		// dataDict must hold every id listed in viewIds.
		final BookData bd = LaunchPadConstants.dataDict.get(LaunchPadConstants.viewIds.get(position));
		// A fresh view runs findViewById for each overlay once and stores the holder as its tag; a
		// recycled view reads the holder back, so every state a previous book left must be
		// rewritten below.
		if (convertView == null) {
			convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.teacher_grid_item, parent, false);
			holder = new  TeacherGridItem();
			holder.progessor = (ProgressBar) convertView.findViewById(R.id.progessBar);
			holder.downloaded = (TextView) convertView.findViewById(R.id.downloaded_textView);
			holder.download = (TextView) convertView.findViewById(R.id.download_textView);
			holder.popUpOptionsImageView = (ImageView)convertView.findViewById(R.id.grid_item_popupDialog_ImageView);
			holder.faded = (ImageView)convertView.findViewById(R.id.grid_item_download_imageView);
			holder.progressBarExtract = (ProgressBar) convertView.findViewById(R.id.progressbarExtractor);
			
			holder.updateImageView = (ImageView) convertView.findViewById(R.id.force_update_content_imageview);
			holder.updateTextView = (TextView) convertView.findViewById(R.id.force_update_content_textview);
			holder.unForceUpdateImageView = (ImageView) convertView.findViewById(R.id.unforce_update_content_imageview);
			holder.unForceUpdateTextView = (TextView) convertView.findViewById(R.id.unforce_update_content_textview);
			
			
			convertView.setTag(holder);			
		}

		else
		{
			holder = (TeacherGridItem) convertView.getTag();
		}

		// The cover file name is the book id plus "_Grid.png"; for id 42 it is
		// BOOK_SHELF_DATA_PATH + "42_Grid.png".
		Bitmap  bmp = ImageCache.getImage(LaunchPadConstants.BOOK_SHELF_DATA_PATH +  bd.bookID +"_Grid.png");
		// Title and author views are looked up on every call because the holder does not keep
		// them.
		TextView tvAuthor = (TextView)convertView.findViewById(R.id.grid_item_author_textView);
		TextView tvBookName = (TextView)convertView.findViewById(R.id.grid_item_title_textView);
		tvBookName.setText(bd.bookName); 
		// A blank or all-space author hides the label, though its text is still set; authorName
		// must not be null.
		if(bd.authorName.trim().equalsIgnoreCase(""))
			tvAuthor.setVisibility(View.INVISIBLE);
		else
			tvAuthor.setVisibility(View.VISIBLE);
		tvAuthor.setText(activity.getString(R.string.AUTHOR_BY)+" "+bd.authorName);
		((ImageView)convertView.findViewById(R.id.grid_item_book_imageView)).setImageBitmap(bmp);

		// Both update badges start hidden so a recycled cell keeps none; the version check further
		// down may show one.
		holder.unForceUpdateImageView.setVisibility(View.INVISIBLE);
		holder.unForceUpdateTextView.setVisibility(View.INVISIBLE);
		holder.updateImageView.setVisibility(View.INVISIBLE);
		holder.updateTextView.setVisibility(View.INVISIBLE);
		// A null eBookPath means the book is not stored locally, so the overlay shows download
		// state and the options icon is removed.
		if(bd.eBookPath==null){
			holder.faded.setVisibility(View.VISIBLE);
			// An id in productDownloads is a running download: the bar shows bd.progress and both
			// text labels are hidden.
			if(LaunchPadConstants.productDownloads.contains(bd.bookID)){
				holder.downloaded.setVisibility(View.INVISIBLE);
				holder.download.setVisibility(View.INVISIBLE);
				holder.progessor.setProgress(bd.progress);
				if(LaunchPadConstants.selectionLinkedHashSet.contains(bd.bookID)){
					holder.faded.setImageBitmap(selectedDownloadRunningImage);	
				}
				else{
					holder.faded.setImageBitmap(downloadRunningImage);	
				}
				holder.progessor.setVisibility(View.VISIBLE);
			}
			else{
				// A progress of -1 means no download has begun, giving the download art and a
				// Download label padded 30 dp; any other value is shown as a percentage, so 45
				// gives "45%" beside the Downloaded label.
				if(bd.progress==-1){
					if(LaunchPadConstants.selectionLinkedHashSet.contains(bd.bookID)){
						holder.faded.setImageBitmap(selectDownloadImage);
					}
					else{
						holder.faded.setImageBitmap(downloadImage);
					}
					holder.downloaded.setText("");
					holder.downloaded.setVisibility(View.INVISIBLE);
					holder.download.setVisibility(View.VISIBLE);
					holder.download.setText(activity.getString(R.string.DOWNLOAD));
					holder.download.setPadding((int) LaunchPadUtilities.convertDpToPixel(30.0f, activity), 0, 0, 0);
				}
				else{
					holder.download.setPadding(0, 0, 0, 0);
					if(LaunchPadConstants.selectionLinkedHashSet.contains(bd.bookID)){
						holder.faded.setImageBitmap(selectedDownloadRunningImage);
					}
					else{
						holder.faded.setImageBitmap(downloadRunningImage);
					}
					holder.downloaded.setText(bd.progress+"%");
					holder.download.setText(activity.getString(R.string.DOWNLOADED));
					holder.downloaded.setVisibility(View.VISIBLE);
					holder.download.setVisibility(View.VISIBLE);
				}

				// Outside an active download the bar is reset to 0 and hidden so recycled cells do
				// not show stale progress.
				holder.progessor.setProgress(0);
				holder.progessor.setVisibility(View.INVISIBLE);
			}

			// The visibility checks further down set this icon again, so this value does not
			// survive to the end of getView.
			holder.popUpOptionsImageView.setVisibility(View.GONE);
		}
		else{
			// A local book shows only the selection overlay when selected and no overlay
			// otherwise.
			if(LaunchPadConstants.selectionLinkedHashSet.contains(bd.bookID)){
				holder.faded.setVisibility(View.VISIBLE);
				holder.faded.setImageBitmap(selectionImage);
				holder.downloaded.setVisibility(View.INVISIBLE);
				holder.download.setVisibility(View.INVISIBLE);
			}
			else{
				holder.faded.setVisibility(View.INVISIBLE);
				holder.downloaded.setVisibility(View.INVISIBLE);
				holder.download.setVisibility(View.INVISIBLE);		
			}
			holder.progessor.setProgress(0);
			holder.progessor.setVisibility(View.INVISIBLE);
			holder.popUpOptionsImageView.setVisibility(View.VISIBLE);
			
			
		}
		
		// Extraction spinner is shown while the item is disabled or its reader theme is already known
		if(((HomeActivity)activity).bookIDGriditemDisable.contains(bd.bookID) || (bd.isProductExtracted() && 
				((HomeActivity)activity).readerThemeInfoData!=null && ((HomeActivity)activity).readerThemeInfoData.containsKey(bd.readerThemeId)))
			holder.progressBarExtract.setVisibility(View.VISIBLE);
		else
			holder.progressBarExtract.setVisibility(View.INVISIBLE);
		
		// This write replaces the icon visibility set above: it shows only when the book is not
		// disabled, is extracted and is not an external resource product.
		if(!((HomeActivity)activity).bookIDGriditemDisable.contains(bd.bookID) && bd.isProductExtracted() && 
				!LaunchPadUtilities.isExternalResourceProduct(bd))
			holder.popUpOptionsImageView.setVisibility(View.VISIBLE);
		else
			holder.popUpOptionsImageView.setVisibility(View.INVISIBLE);
		
		
		
		
		// In selection mode the icon is disabled and not clickable; each other bind re-enables it,
		// since views are recycled.
		if(LaunchPadConstants.isSelectionMode)
		{
			holder.popUpOptionsImageView.setEnabled(false);
			holder.popUpOptionsImageView.setClickable(false);	
		}
		else
		{
			holder.popUpOptionsImageView.setEnabled(true);
			holder.popUpOptionsImageView.setClickable(true);
		}
		
		
		
		// Badges apply only to extracted books with non-null versions and forceUpdate and a
		// non-empty newContentVersion. Differing versions hide the overlay and show the forced
		// badge when forceUpdate is "true" in any case, with the icon hidden, or else the optional
		// badge with the icon shown. Equal versions show the icon, overriding the earlier rule.
		if(bd.isProductExtracted() && bd.newContentVersion!=null && 
				bd.contentVersion!=null && bd.forceUpdate!=null && 
				!bd.newContentVersion.equals("")){
			
			if(!bd.contentVersion.equals(bd.newContentVersion)){
				 System.out.println("============== values not equal ==============");
				holder.popUpOptionsImageView.setVisibility(View.INVISIBLE);
				if(bd.forceUpdate.equalsIgnoreCase("true")){
					holder.unForceUpdateImageView.setVisibility(View.INVISIBLE);
					holder.unForceUpdateTextView.setVisibility(View.INVISIBLE);
					
					holder.updateImageView.setVisibility(View.VISIBLE);
					holder.updateTextView.setVisibility(View.VISIBLE);
					
					holder.faded.setVisibility(View.INVISIBLE);
				}else{
					holder.unForceUpdateImageView.setVisibility(View.VISIBLE);
					holder.unForceUpdateTextView.setVisibility(View.VISIBLE);
					
					holder.updateImageView.setVisibility(View.INVISIBLE);
					holder.updateTextView.setVisibility(View.INVISIBLE);
					holder.popUpOptionsImageView.setVisibility(View.VISIBLE);
					holder.faded.setVisibility(View.INVISIBLE);
				}
			}else{
				holder.popUpOptionsImageView.setVisibility(View.VISIBLE);
			}
		}else{
			// Books that fail the check get both badges hidden again.
			holder.unForceUpdateImageView.setVisibility(View.INVISIBLE);
			holder.unForceUpdateTextView.setVisibility(View.INVISIBLE);
			
			holder.updateImageView.setVisibility(View.INVISIBLE);
			holder.updateTextView.setVisibility(View.INVISIBLE);
		}
		// The holder is copied to a final local so the listener can anchor its popup on this
		// cell's icon.
		final TeacherGridItem item = holder;
		
		// A new listener replaces any set on a recycled view and binds the click to the current
		// bd.
		holder.popUpOptionsImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
					// eBookPath is non-null inside this branch, so the list always holds the
					// single Archive entry and position 0 is the only choice.
					if(bd.eBookPath!=null){
						final ListPopupWindow listPWindow = new ListPopupWindow(activity);
						listPWindow.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, bd.eBookPath == null ?
								new String[] { activity.getString(R.string.MOVE_TO_COLLECTION)} : 
									new String[] {activity.getString(R.string.ARCHIVE)}));
						listPWindow.setAnchorView(item.popUpOptionsImageView);
						// The popup is 105 dp wide, converted to pixels for the current screen.
						listPWindow.setWidth((int) LaunchPadUtilities.convertDpToPixel(105.0f, activity));
						listPWindow.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
							{
								switch(arg2)
								{
									// Archiving adds this book to the shared selection set and
									// passes the whole set with false to archiveSelectedBooks, so
									// books already selected are passed too.
									case 0:
										if(bd.eBookPath!=null)
										{
											LaunchPadConstants.selectionLinkedHashSet.add(bd.bookID);
											((TeacherCenterFragment)LaunchPadUtilities.getFragment((HomeActivity)activity, R.id.teacher_center_frag)).archiveSelectedBooks(LaunchPadConstants.selectionLinkedHashSet, false);
										}
										listPWindow.dismiss();
										break;
								} 
							}
						});
						listPWindow.show();
					}
			}
		});
		return convertView;
	}
	/**
	 * Finds TeacherCenterFragment by its container id through the activity's FragmentManager,
	 * returning null if none is attached there.
	 */
	private TeacherCenterFragment getTeacherFragmentCenterPanelInstance(){
		
		TeacherCenterFragment teacherCenterFragment = (TeacherCenterFragment)activity.getFragmentManager().findFragmentById(R.id.teacher_center_frag);
		return teacherCenterFragment;
	}
	/**
	 * Works out how much of the book's zip under external storage content/en exists, as a
	 * percentage of the size stored in the database, and prints it without returning anything; a
	 * file length of 500 against a size of 1000 gives 50. The product with 100 is taken in long
	 * before dividing, and a missing file does nothing.
	 */
	public void getFileSize(BookData bookData) throws Exception {

		String path = Environment.getExternalStorageDirectory().getPath()+ "/Android/data/"+ LaunchPadConstants.APP_PACKAGE_NAME+ "/content/en/"+bookData.bookID+".zip";
		File file = new File(path);
		if(file.exists())  {
			long totalReaded = file.length();
			int bookSize =LaunchPadSqliteHandler.getInstance(activity).getBookSize(bookData);
			int downloadProgress =(int)( totalReaded*100/bookSize);
			System.out.println("downloadProgress >>>>>>>>>>>>   "+downloadProgress);
		}
	}	
}
