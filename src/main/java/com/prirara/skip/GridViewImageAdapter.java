/*
 * Backs a grid of books whose cells follow the order of LaunchPadConstants.viewIds. Each id is
 * looked up in LaunchPadConstants.dataDict to get the BookData that fills a cell. Cells are
 * recycled, and a GridItem kept in each cell's tag holds the views that change state. The overlay
 * image and the labels are picked from the book's download state: not downloaded, downloading,
 * downloadable, paused, or downloaded. Membership in selectionLinkedHashSet switches each state to
 * its selected image.
 */
package com.prirara.skip;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.database.BookData;
import com.prirara.launchpad.utilities.ImageCache;
import com.prirara.launchpad.utilities.LaunchPadUtilities;

public class GridViewImageAdapter extends BaseAdapter
{

	private Activity activity;
	private Bitmap selectionImage;
	private Bitmap downloadImage;
	private Bitmap selectDownloadImage;
	private Bitmap downloadRunningImage;
	private Bitmap selectedDownloadRunningImage;
	private Resources res;

	/**
	 * Constructor to initialize Activity context
	 * 
	 * @param activity
	 */
	public GridViewImageAdapter(Activity activity)
	{
		// The activity provides the resources that load the five overlay bitmaps once, so getView
		// only reassigns them and never reloads them.
		this.activity = activity;
		res = this.activity.getResources();
		// initializing images
		selectionImage = (ImageCache.getImage(
				R.drawable.selectedproduct, res));
		downloadImage = (ImageCache.getImage(R.drawable.downloadbutton, res));
		selectDownloadImage = (ImageCache.getImage(
				R.drawable.selectedproductdownlod, res));
		downloadRunningImage = (ImageCache.getImage(
				R.drawable.downloadbutton_running, res));
		selectedDownloadRunningImage = (ImageCache.getImage(
				R.drawable.selecteddownloadrunningimage, res));
	}

	@Override
	public int getCount()
	{
		// The cell count follows viewIds directly, so after viewIds changes (for example after
		// SortingUtils.sortBooks reorders it), the grid needs notifyDataSetChanged to redraw.
		return LaunchPadConstants.viewIds.size();
	}

	@Override
	public Object getItem(int position)
	{
		// The boxed position is returned instead of a data object; callers must map it through
		// viewIds themselves.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		GridItem holder;
		TextView tvBookName, tvAuthorName;
		// A recycled cell already has its GridItem in the tag. Every state branch below must
		// therefore set every view it relies on, because leftover state from another book would
		// otherwise show.
		if (convertView == null)
		{
			LayoutInflater mInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.skip_grid_item, parent,
					false);
			holder = new GridItem();
			holder.progessor = (ProgressBar) convertView
					.findViewById(R.id.progessBar);
			holder.downloaded = (TextView) convertView
					.findViewById(R.id.downloaded_textView);
			holder.download = (TextView) convertView
					.findViewById(R.id.download_textView);
			holder.faded = (ImageView) convertView
					.findViewById(R.id.grid_item_download_imageView);
			holder.progressBarExtract = (ProgressBar) convertView
					.findViewById(R.id.progressbarExtractor);
			convertView.setTag(holder);
		}
		else
		{
			holder = (GridItem) convertView.getTag();
		}

		BookData bd = LaunchPadConstants.dataDict
				.get(LaunchPadConstants.viewIds.get(position));
		// The thumbnail path is built from the book id. For example, bookID "123" gives
		// BOOK_SHELF_DATA_PATH + "123_Grid.png".
		Bitmap bmp = ImageCache.getImage(
				LaunchPadConstants.BOOK_SHELF_DATA_PATH + bd.bookID
						+ "_Grid.png");
		tvBookName = (TextView) convertView
				.findViewById(R.id.grid_item_title_textView);
		tvAuthorName = (TextView) convertView
				.findViewById(R.id.grid_item_author_textView);
		tvBookName.setText(bd.bookName);
		tvAuthorName.setText(activity.getString(R.string.AUTHOR_BY) + " "
				+ bd.authorName);

		ImageView thumbnail = (ImageView) convertView
				.findViewById(R.id.grid_item_book_imageView);
		thumbnail.setImageBitmap(bmp);

		if (bd.eBookPath == null) // means ebook not downloded
		{
			holder.faded.setVisibility(View.VISIBLE);
			// A book listed in productDownloads has an active download, so only the progress bar
			// and the running overlay are shown.
			if (LaunchPadConstants.productDownloads.contains(bd.bookID))
			{
				holder.downloaded.setVisibility(View.INVISIBLE);
				holder.download.setVisibility(View.INVISIBLE);
				holder.progessor.setProgress(bd.progress);
				if (LaunchPadConstants.selectionLinkedHashSet
						.contains(bd.bookID))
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
				// setting progess bar visibility
				if (bd.progress == -1)// for downloadable view
				{
					if (LaunchPadConstants.selectionLinkedHashSet
							.contains(bd.bookID))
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
					holder.download.setText(activity.getResources().getString(
							R.string.downloadepercent));
					// The download label is shifted right by 30 dp, converted to pixels for the
					// screen density, for the downloadable view.
					holder.download.setPadding(
							(int) LaunchPadUtilities
									.convertDpToPixel(30f, activity),
							0,
							0,
							0);
				}
				else
				// for pause view
				{
					// This clears the 30 dp padding that a recycled cell may still carry from the
					// downloadable branch.
					holder.download.setPadding(0, 0, 0, 0);
					if (LaunchPadConstants.selectionLinkedHashSet
							.contains(bd.bookID))
					{
						holder.faded
								.setImageBitmap(selectedDownloadRunningImage);
					}
					else
					{
						holder.faded.setImageBitmap(downloadRunningImage);
					}

					// A progress of 45, for example, shows "45%" beside the percent-downloaded
					// label.
					holder.downloaded.setText(bd.progress + "%");
					holder.download.setText(activity.getResources().getString(
							R.string.percent_downloaded));
					holder.downloaded.setVisibility(View.VISIBLE);
					holder.download.setVisibility(View.VISIBLE);

				}
				// The bar is reset to 0 and hidden so that a recycled cell from a running download
				// does not show stale progress.
				holder.progessor.setProgress(0);
				holder.progessor.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			// A non-null eBookPath means the book is on the device. The overlay then appears only
			// when the book is selected, using the plain selection image.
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
		}
		return convertView;
	}
}
