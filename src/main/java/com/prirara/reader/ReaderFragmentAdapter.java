/*
 * Supplies the reader's ViewPager with one ReaderFragment per pager position, built from the
 * activity's spine list (ordered content IDs) and its content dictionary. Reflowable books get one
 * spine item per position, while fixed-layout books follow pageViewMode: single pages, a scroll
 * mode that can run right-to-left, or two-page spreads. getCount and getItem must agree on that
 * mapping, because the pager only asks for positions below the count. Built fragments are kept in
 * pageReferenceMap under their position until destroyItem removes them, and getFragment reads the
 * same map.
 */
package com.prirara.reader;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

public class ReaderFragmentAdapter extends FragmentStatePagerAdapter {
	
	ReaderLaunchActivity readerAct;
	/**
	 * Keyed by the pager position as a string, so getItem, destroyItem and getFragment must all
	 * build the key the same way (position + "").
	 */
	HashMap<String, ReaderFragment> pageReferenceMap;
	
	public ReaderFragmentAdapter(FragmentManager fm, ReaderLaunchActivity act)	{
		super(fm);
		readerAct = act;
		pageReferenceMap = new HashMap<String, ReaderFragment>();
	}
	
	@Override
	public int getItemPosition(Object object) {		
		return super.getItemPosition(object);
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}
		
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}	
	
	/**
	 * Reads the spine and content of readerAct directly, so those must be loaded before the pager
	 * asks for any page.
	 */
	@Override
	public Fragment getItem(int position) {

		ReaderFragment fragment = null;		
		int pageIndex = position;

		
		// Any open text-selection bar is closed before a new page is built.
		if (readerAct.selectionModeBar != null)
			readerAct.selectionModeBar.finish();
		
		// If the epub is a reflowable one
		if (readerAct.isReflowable) {										
			
			String pageID = readerAct.spineArrayList.get(pageIndex);											
			fragment = new ReaderFragment();
			fragment.cInfo = readerAct.contentDict.get(pageID);
			fragment.cInfo2 = null;
			// Add all the data to the fragment
			fragment.pageIndex = pageIndex;
			fragment.readerAct = readerAct;	
			
		} else { // If the epub is fixed layout						
				
			switch (this.readerAct.pageViewMode) {
			
			/* Two pages side by side in landscape, a single page in portrait */
			case 0: // Single page
				
				/* If the device is currently in landscape mode, show two pages */
				if (this.readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					
					// A spread shows spine items pageIndex and pageIndex + 1, so position 0 gives
					// -1, position 1 gives items 1 and 2, and position 2 gives items 3 and 4.
					pageIndex = position * 2 - 1;								
					
					fragment = new ReaderFragment();
					// At position 0 only the first spine item is shown, placed in the second slot
					// (cInfo2) with the first slot left empty.
					if (pageIndex < 0) {
						String pageID = readerAct.spineArrayList.get(0);
						fragment.cInfo = null;
						fragment.cInfo2 = readerAct.contentDict.get(pageID);
						// Add all the data to the fragment
						fragment.pageIndex = pageIndex;
						fragment.readerAct = readerAct; 					
					} else {
						String pageID = readerAct.spineArrayList.get(pageIndex);
						fragment.cInfo = readerAct.contentDict.get(pageID);
						// With an even number of spine items, the last spread has no right page:
						// with 4 items, position 2 gives index 3, and index 4 fails this test, so
						// cInfo2 stays null.
						if (pageIndex + 1 < readerAct.spineArrayList.size()) {
							String pageID1 = readerAct.spineArrayList.get(pageIndex + 1);
							fragment.cInfo2 = readerAct.contentDict.get(pageID1);
						}
						// Add all the data to the fragment
						fragment.pageIndex = pageIndex;
						fragment.readerAct = readerAct; 							
					}
				} else { // Otherwise show a single page
					
					String pageID = readerAct.spineArrayList.get(pageIndex);											
					fragment = new ReaderFragment();
					fragment.cInfo = readerAct.contentDict.get(pageID);
					fragment.cInfo2 = null;
					// Add all the data to the fragment
					fragment.pageIndex = pageIndex;
					fragment.readerAct = readerAct;
				}
				
				break;
				
			case 1: // Scroll Page view mode								
				
				String pageID;
				if (this.readerAct.bookNavigationDirectionType.equals("rtl")) {
					// Right-to-left books read the spine backwards: with 10 items, position 0
					// shows item 9. fragment.pageIndex still holds the unmirrored position.
					int totalChapters = this.readerAct.spineArrayList.size() - 1;
					pageID = this.readerAct.spineArrayList.get(totalChapters - pageIndex);											
				} else {
					pageID = readerAct.spineArrayList.get(pageIndex);											
				}
				
				fragment = new ReaderFragment();
				fragment.cInfo = readerAct.contentDict.get(pageID);
				fragment.cInfo2 = null;
				// Add all the data to the fragment
				fragment.pageIndex = pageIndex;
				fragment.readerAct = readerAct;
				
				break;
				
			case 2: // Two Page view mode								
				
				// Same spread mapping as landscape mode 0 above: position p shows spine items 2p -
				// 1 and 2p.
				pageIndex = position * 2 - 1;								
				
				fragment = new ReaderFragment();
				if (pageIndex < 0) {
					String ID = readerAct.spineArrayList.get(0);					
					
					fragment.cInfo = null;
					fragment.cInfo2 = readerAct.contentDict.get(ID);
					// Add all the data to the fragment
					fragment.pageIndex = pageIndex;
					fragment.readerAct = readerAct;					
					
				} else {
					pageID = readerAct.spineArrayList.get(pageIndex);
					
					fragment.cInfo = readerAct.contentDict.get(pageID);
					if (pageIndex + 1 < readerAct.spineArrayList.size()) {
						String pageID1 = readerAct.spineArrayList.get(pageIndex + 1);
						fragment.cInfo2 = readerAct.contentDict.get(pageID1);
					}
					// Add all the data to the fragment
					fragment.pageIndex = pageIndex;
					fragment.readerAct = readerAct;
				}
				
				break;
				
			default:
				break;
			}
		}
		
		// The fragment is stored before pageLoadedAfterFragment runs, so getFragment(position) can
		// already find it during that callback.
		pageReferenceMap.put(position + "", fragment);
		if (readerAct.isBookLaunch) {
			System.out.println("<<<<------------pageLoadedSuccessfully------------>>>> readerAct.isBookLaunch");
			readerAct.pageLoadedAfterFragment(fragment);
		}
		
		// The product ID stored here is read back by ReaderLaunchBrowserClient.recorrectPath to
		// rebuild local file paths.
		Bundle data = new Bundle();				
		data.putString("id", readerAct.productID);
		fragment.setArguments(data);
		

		
		return fragment;
	}

	/**
	 * Releases a page's resources before the base adapter removes it, and drops it from
	 * pageReferenceMap so getFragment returns null for that position afterwards.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		System.err.println("----------destroyItem---------" + position);

		pageReferenceMap.remove(position + "");
		
		ReaderFragment readerFrag = (ReaderFragment)object;
		
		// stopLoad is set as well as cancelling the task, so a load that is already running can
		// check the flag and stop.
		if (readerFrag.lazyLoadTask != null) {
			readerFrag.lazyLoadTask.stopLoad = true;
			readerFrag.lazyLoadTask.cancel(true);			
		}
		
		
		// Clearing the HTML and body text of both content infos frees the page text while the
		// dictionary entries stay in place.
		if (readerFrag.cInfo != null) {
			readerFrag.cInfo.setHtmlContent(null);
			readerFrag.cInfo.setBodyText(null);
		}
		
		if (readerFrag.cInfo2 != null) {
			readerFrag.cInfo2.setHtmlContent(null);
			readerFrag.cInfo2.setBodyText(null);
		}
		
		// Loading about:blank and clearing the cache empties the WebView before its fragment goes
		// away.
		readerFrag.readerWebView.loadUrl("about:blank");
		readerFrag.readerWebView.clearCache(true);
		
		readerFrag.setMapContentNotesData(null);
		
		super.destroyItem(container, position, object);
	}

	/**
	 * Recursively deletes files under targetLocation whose last-modified time is more than
	 * expireDays days old, and returns how many deletions succeeded.
	 */
	static int clearCacheData(File targetLocation,int expireDays) {
        int count = 0;
        
		if (targetLocation != null	&& targetLocation.isDirectory()) {
            try {                                       
                    File tempFile = null;                   
                    for (File cachFile : targetLocation.listFiles()) {
                            tempFile = cachFile;
                            // A subdirectory is emptied first, so it can itself be deleted below
                            // if it ends up empty and is old enough.
                            if(tempFile .isDirectory())
                                    count += clearCacheData(tempFile,expireDays);

                            // 24L keeps the product in long arithmetic: 7 days gives 604,800,000
                            // ms, and larger day counts cannot overflow int.
                            if (tempFile.lastModified() < new Date()
                                            .getTime() - expireDays * 24L * 60 * 60 * 1000)
                                    if (tempFile.delete())
                                            count++;
                    }
                    Log.e("Clear cache > ", "Cache clean complete");
            } catch (Exception e) {
                    // listFiles can return null on an I/O error; the resulting exception lands
                    // here, and the count deleted so far is still returned.
                    Log.e("Clear cache", String.format("Failed to clean the cache, error %s", e.getMessage()));
            }
		}
		return count;
	}

	public ReaderFragment getFragment(int position) {
		return pageReferenceMap.get(position+"");
	}

	/**
	 * Must match the position mapping in getItem. The default view mode gives 0 pages.
	 */
	@Override
	public int getCount() {
		
		int count = 0;
		
		if (readerAct.isReflowable) {
			count = readerAct.spineArrayList.size();
		} else {
			switch (this.readerAct.pageViewMode) {
			case 0:
				if (this.readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					// One spread per pair plus the single opening page: 5 spine items give 3
					// positions (0; 1 and 2; 3 and 4), and 4 items also give 3.
					count = ((this.readerAct.spineArrayList.size()) / 2)  + 1;
				} else {
					count = this.readerAct.spineArrayList.size();
				}
				break;

			case 1:
				count = this.readerAct.spineArrayList.size();
				break;

			case 2:
				count = (this.readerAct.spineArrayList.size()/2) + 1;
				break;

			default:
				break;
			}
		}

		return count;  
	}
	
	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}
}
