/*
 * Supplies a horizontally scrolling strip of page thumbnails for the reader. getCount and
 * instantiateItem map each strip position to one spine entry, or to a pair of entries in two-page
 * view. Each cell gets a screenshot loaded by setScreenShot on a background task and a label from
 * getPageNumberForIndex. Colors come from two theme items read once in the constructor. The cell
 * for the reader's current page is highlighted and remembered in currentLayout and
 * currentTextView, and thumbTapListener moves that highlight to a tapped cell before asking the
 * activity to open the page stored in the cell's tag.
 */
package com.prirara.reader;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.epub_extratctor.ContentInfo;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.reader.theme.ThemeItem;

import java.io.File;
import java.util.HashMap;

public class ThumbnailAdapter extends PagerAdapter

{

	ReaderLaunchActivity readerAct;
	/**
	 * Cell widths in pixels for one-page and two-page cells; getPageWidth divides them by the
	 * screen width.
	 */
	float thumb1Width ;
	float thumb2Width ;
	/**
	 * Cell containers keyed by strip position as a string; entries are added in instantiateItem
	 * and removed in destroyItem, so the map holds only cells the pager currently has.
	 */
	HashMap<String, LinearLayout> thumbDict;
	/**
	 * Container and label of the highlighted cell; the tap listener resets these to normal colors
	 * before highlighting the tapped cell.
	 */
	LinearLayout currentLayout;
	ThemeItem bgItem;
	ThemeItem cellItem;
	TextView currentTextView;
	
	public ThumbnailAdapter (ReaderLaunchActivity act)
	{
		readerAct = act;
		
		thumb1Width = LaunchPadUtilities.convertDpToPixel(116.0f, readerAct);
		thumb2Width = LaunchPadUtilities.convertDpToPixel(210.0f, readerAct);
		
		thumbDict = new HashMap<String, LinearLayout>();
		
		// If the theme parser or its dictionary is missing, the exception is printed and both
		// items stay null, which makes every later theming block skip.
		try
		{
			bgItem = readerAct.readerThemeParser.themeDict.get("Thumbnail_View_Cell_Background_View");
			cellItem = readerAct.readerThemeParser.themeDict.get("Thumbnail_View_Cell");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public int getCount() 
	{
        // Two-page counts use size / 2 + 1 because the first page stands alone; for example, 5
        // spine entries give 3 cells: page 0, pages 1-2 and pages 3-4.
        int count = 0;
        switch (readerAct.pageViewMode)
        {
            // Mode 0 pairs pages only in landscape, mode 1 always shows one page per cell, and
            // mode 2 always pairs.
            case 0:
                if (readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    count = readerAct.spineArrayList.size() / 2 + 1;
                }
                else
                {
                    count = readerAct.spineArrayList.size();
                }
                break;

            case 1:
                count = readerAct.spineArrayList.size();
                break;

            case 2:
                count = readerAct.spineArrayList.size()/2 + 1;
                break;
        }
        
        return count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) 
	{
		// A fresh view is inflated for every position, so each cell gets its own click listener
		// and its own screenshot task.
		LayoutInflater inflater = (LayoutInflater)readerAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.thumbnail_reader, null);
		
		ImageView page1View = (ImageView)view.findViewById(R.id.page1Thumb);
		ImageView page2View = (ImageView)view.findViewById(R.id.page2Thumb);
		TextView pageNumberView = (TextView)view.findViewById(R.id.pageNumber);
		LinearLayout twoThumbView = (LinearLayout)view.findViewById(R.id.twoPageThumbContainer);
		view.setOnClickListener(thumbTapListener);
		
		// Both images and the label start visible; single-page mode later hides the second image.
		page1View.setVisibility(View.VISIBLE);
		page2View.setVisibility(View.VISIBLE);
		pageNumberView.setVisibility(View.VISIBLE);
		
		
		
		// Normal theme colors are applied first; a missing color or an unparsable color string
		// throws, is printed, and leaves the layout's default color.
		if(bgItem!=null)
		{
			try {
				
				String colorCode = bgItem.getBackgroundColor().getNormalColor();
				twoThumbView.setBackgroundColor(Color.parseColor(colorCode));
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		if(cellItem!=null)
		{
			try {
				
				String colorCode = cellItem.getTextColor().getNormalColor();
				pageNumberView.setTextColor(Color.parseColor(colorCode));
				
				colorCode = cellItem.getBackgroundColor().getNormalColor();
				page1View.setBackgroundColor(Color.parseColor(colorCode));
				page2View.setBackgroundColor(Color.parseColor(colorCode));
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		
		int pageIndex = position;
		ContentInfo cInfo = null;
		ContentInfo cInfo2 = null;
		
		if(HTMLPageCreator.isTwoPageView(readerAct))
		{
			// Position p covers spine indexes 2p-1 and 2p; position 0 gives -1, which is clamped
			// to 0, so the first page is shown alone. For example, position 2 gives pages 3 and 4.
			pageIndex = position * 2 - 1;
			
			if(pageIndex < 0)
			{
				pageIndex = 0;
				String pageID = readerAct.spineArrayList.get(pageIndex);
				cInfo = readerAct.contentDict.get(pageID);
				
			}
			else
			{
				String pageID = readerAct.spineArrayList.get(pageIndex);
				cInfo = readerAct.contentDict.get(pageID);
				
				// The last pair may lack a right page: with 4 spine entries, position 2 gives
				// index 3 and index 4 is out of range, so cInfo2 stays null and only one image and
				// number appear.
				if (pageIndex + 1 < readerAct.spineArrayList.size())
				{
				String pageID1 = readerAct.spineArrayList.get(pageIndex + 1);
				cInfo2 = readerAct.contentDict.get(pageID1);
				}
			}
		}
		else
		{
			String pageID = readerAct.spineArrayList.get(pageIndex);
			cInfo = readerAct.contentDict.get(pageID);
			page2View.setVisibility(View.GONE);
		}
		
		// The tag holds the spine index, not the strip position; the tap listener parses it back
		// and passes it to moveToPage.
		view.setTag(pageIndex+"");
		
		if(HTMLPageCreator.isTwoPageView(readerAct))
		{
			
			// The lone first page goes into the right-hand image, so page1View stays visible
			// showing only its theme background.
			if(pageIndex == 0)
			{
				if(cInfo !=null)
				{
					String screenShotName = HTMLPageCreator.getScreenShotName(cInfo.getHref(),readerAct);
					setScreenShot(screenShotName,page2View);
					pageNumberView.setText(getPageNumberForIndex(pageIndex));
				}
				
			}
			else
			{
				
				if(cInfo !=null)
				{
					String screenShotName = HTMLPageCreator.getScreenShotName(cInfo.getHref(),readerAct);
					setScreenShot(screenShotName,page1View);
					pageNumberView.setText(getPageNumberForIndex(pageIndex));
				}
				
				if(cInfo2!=null)
				{
					String screenShotName2 = HTMLPageCreator.getScreenShotName(cInfo2.getHref(),readerAct);
					setScreenShot(screenShotName2,page2View);
					// Paired labels become a range such as "4 - 5".
					pageNumberView.setText(pageNumberView.getText()+" - "+ getPageNumberForIndex(pageIndex+1));
				}
				
			}
		}
		else
		{
			if(cInfo !=null)
			{
				String screenShotName = HTMLPageCreator.getScreenShotName(cInfo.getHref(),readerAct);
				setScreenShot(screenShotName,page1View);
				pageNumberView.setText(getPageNumberForIndex(pageIndex));
			}	
		}
		
		// The current page's cell gets the selected theme colors; the text color changes only when
		// the background item also exists.
		if(isCurrentPage(pageIndex))
		{
			currentLayout = twoThumbView;
			currentTextView = pageNumberView;
			
			if(bgItem!=null)
			{
				try {
					
					String colorCode = bgItem.getBackgroundColor().getSelectedColor();
					twoThumbView.setBackgroundColor(Color.parseColor(colorCode));
					if(cellItem!=null)
					{
						colorCode = cellItem.getTextColor().getSelectedColor();
						currentTextView.setTextColor(Color.parseColor(colorCode));
					}
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		thumbDict.put(position+"", twoThumbView);
		container.addView(view);
		return view;
	}
	
	private String getPageNumberForIndex(int pageIndex)
	{
		// Prefers a label from annotationsSpineHashMap keyed by the spine index as a string,
		// otherwise uses the 1-based index, so index 3 with no entry shows "4".
		String pageValue = readerAct.annotationsSpineHashMap.get(String.valueOf(pageIndex));
		
		if(pageValue==null)
		{
			pageValue = pageIndex +1 +"";
		}
		
		return pageValue;
	}
	
	private Boolean isCurrentPage (int pageIndex)
	{
		// The spine index is converted by getCorrectedPageindex before being compared with the
		// reader pager's current item.
		if(readerAct.pager.getCurrentItem() == readerAct.getCorrectedPageindex(pageIndex))
			return true;

		return false;
	}
	
	
	@Override
		public float getPageWidth(int position) 
		{
			// Returns the cell width as a fraction of the screen width so several cells fit at
			// once; for example, a 348-pixel cell on a 1080-pixel screen gives about 0.32, roughly
			// three cells per screen.
			float width = 1.0f;
			
			DisplayMetrics displayMetrics = readerAct.getResources().getDisplayMetrics();
	    	float devcieWidth = displayMetrics.widthPixels;
	    	
	    	if(HTMLPageCreator.isTwoPageView(readerAct))
	    	{
	    		width = thumb2Width/devcieWidth;
	    	}
	    	else
	    	{
	    		width = thumb1Width/devcieWidth;
	    	}
	    	
			
			return width;
		}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View)object);
		// Keeps thumbDict in step with the cells the pager holds.
		thumbDict.remove(position+"");
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view==object;
	}

	/**
	 * A tap on the current page's cell does nothing. Otherwise the old highlight is reset to
	 * normal colors, the tapped cell becomes the new highlight, and the reader moves to its page.
	 * If no cell was highlighted yet, the reset throws on the null currentLayout, and the error is
	 * caught and printed.
	 */
	View.OnClickListener thumbTapListener=new View.OnClickListener()
	{
		
		@Override
		public void onClick(View view) {
		
			int index = Integer.parseInt((String)view.getTag());
			
			if(!isCurrentPage(index))
			{
			
					
					
					if(bgItem!=null)
					{
						try {
							
							String colorCode = bgItem.getBackgroundColor().getNormalColor();
							currentLayout.setBackgroundColor(Color.parseColor(colorCode));
						}catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					
					if(cellItem!=null)
					{
						try {
							
							String colorCode = cellItem.getTextColor().getNormalColor();
							currentTextView.setTextColor(Color.parseColor(colorCode));
						}catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					
					TextView pageNumberView = (TextView)view.findViewById(R.id.pageNumber);
					LinearLayout twoThumbView = (LinearLayout)view.findViewById(R.id.twoPageThumbContainer);
					
					currentLayout = twoThumbView;
					currentTextView = pageNumberView;
					
					if(bgItem!=null)
					{
						try {
							
							String colorCode = bgItem.getBackgroundColor().getSelectedColor();
							twoThumbView.setBackgroundColor(Color.parseColor(colorCode));
							
							if(cellItem!=null)
							{
								colorCode = cellItem.getTextColor().getSelectedColor();
								pageNumberView.setTextColor(Color.parseColor(colorCode));
							}
						}catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					
				
				readerAct.moveToPage(index);
			}
		}
	};
	
	   /**
	    * Decodes off the UI thread and sets the bitmap in onPostExecute on the UI thread; a
	    * missing file yields null, which clears the image.
	    */
	   private void setScreenShot(String path, ImageView imageView)
	    {
	        new AsyncTask<Void, Void, Bitmap>()
	        {

	            @Override
	            protected Bitmap doInBackground(Void... params)
	            {
	            	Bitmap bMap = null;
	            	
	            	File file = new File(path);
	            	
	            	if(!file.exists())
	            		return null;
	            	
	        		Pair <Integer, Integer> listPair = getActualImageDimens(path);
	        		
	        		int height = (int)readerAct.getResources().getDimension(R.dimen.thumbnail_height);
	        		int width = (int)readerAct.getResources().getDimension(R.dimen.thumbnail_width);
	        		
	        		BitmapFactory.Options options = new BitmapFactory.Options();
	        		// The sample size is the smaller of the image-to-thumbnail width and height
	        		// ratios. For example, a 1536x2048 image with a 150x200 thumbnail gives 10,
	        		// which the decoder rounds down to 8. An image smaller than the thumbnail
	        		// gives 0, which decodes at full size.
	        		options.inSampleSize = Math.min(listPair.first/width, listPair.second/height);
	        		
	        		bMap = BitmapFactory.decodeFile(path, options);
	        		return bMap;
	      
	            }
	            
	        	private Pair<Integer, Integer> getActualImageDimens(String path)
	        	{
	        		BitmapFactory.Options options = new BitmapFactory.Options();
	        		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no
	        		// pixels are allocated.
	        		options.inJustDecodeBounds = true;
	        		
	        		BitmapFactory.decodeFile(path, options);
	        		return new Pair<Integer, Integer>(options.outWidth, options.outHeight);
	        	}
	        	
	            @Override
	            protected void onPostExecute(Bitmap result)
	            {
	                imageView.setImageBitmap(result);
	            }
	        }.execute();
	    }

}
