/*
 * Searches the open book's text for a typed phrase and drives the reader activity's search UI from
 * the result. filterSearchResults checks the query and then runs a background thread. That thread
 * reads rows through NativeReaderDatabaseHandler, turns each row into one result per occurrence
 * using getSentance and matchWord, and signals the activity's handlers when it finishes.
 * showSearchOnPage and removeAllSearch send highlight or unhighlight calls into the page WebViews
 * as JavaScript. Search state lives in ReaderLaunchActivity fields, and the search thread replaces
 * searchResults and searchFlag there.
 */
package com.prirara.reader;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.evderex.R;
import com.prirara.epub_extratctor.SearchDATFileDataBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ReaderSearchUtility {
	/**
	 * Static and overwritten by every getInstance call, so instance methods use the activity
	 * passed most recently, not the one the singleton was created with.
	 */
	private static ReaderLaunchActivity mActivity;
	
	private static ReaderSearchUtility readerSearchUtility;

	private ReaderSearchUtility() {

	}

	public static ReaderSearchUtility getInstance(ReaderLaunchActivity activity) {
		mActivity = activity;
		if (readerSearchUtility == null) {
			readerSearchUtility = new ReaderSearchUtility();
		}
		return readerSearchUtility;
	}

	/**
	 * Returns one snippet per occurrence of wrd in string, ordered by position, with overlapping
	 * matches counted ("aa" in "aaa" gives two). A snippet starts 29 characters before the match
	 * when the match index is over 30, and at the match itself otherwise. It runs to the end of
	 * the text and is cut to its first 139 characters when longer than 140. Example: a match at
	 * index 50 yields text from index 21 onward.
	 */
	public ArrayList<String> getSentance(final String wrd, String string) {
		ArrayList<String> arrayList = new ArrayList<String>();
		int i;
		int searchMeLength = string.length();
		int findMeLength = wrd.length();

		// When wrd is longer than string the bound is negative, the loop never runs, and the list
		// comes back empty.
		for (i = 0; i <= (searchMeLength - findMeLength); i++) {
			if (string.regionMatches(i, wrd, 0, findMeLength)) {
				String searchMe;
				try {
					if (i > 30)

					{
						searchMe = string.substring(i - 29, string.length());
					}

					else {
						searchMe = string.substring(i, string.length());

					}
					if (searchMe.length() > 140) {
						arrayList.add(searchMe.substring(0, 139));
					} else {
						arrayList.add(searchMe);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		return arrayList;

	}

	/**
	 * Custom search implementation
	 */
	public void filterSearchResults() {
		// The query is lower-cased and trimmed, and body texts are lower-cased before matching, so
		// the search ignores case.
		mActivity.searchFlag = false;
		mActivity.searchText = mActivity.searchString.toLowerCase().trim();
		// Queries under three characters get a toast, and 8 is the value of View.GONE, so the
		// status text is hidden. These queries then take the else branch below, which empties the
		// results and asks the pages to redraw highlights.
		if (mActivity.searchText.length() < 3) {
			mActivity.noSearchContentTextView.setVisibility(8);
			final Toast makeText = Toast.makeText(mActivity, R.string.SEARCH_MIN_CHAR_ERROR, Toast.LENGTH_LONG);
			makeText.setGravity(Gravity.CENTER, 0, 0);
			makeText.show();

		} 
		if (mActivity.searchText.length() >= 3) {
			mActivity.hideSoftKeyboard();
			mActivity.noSearchContentTextView.setText(R.string.SEARCHING);
			mActivity.noSearchContentTextView.setVisibility(View.VISIBLE);
			// The old list is cleared and the adapter refreshed before the thread starts, so
			// earlier hits are not shown while searching.
			if (mActivity.searchResults != null) {
				mActivity.searchResults.clear();
				mActivity.menuListViewAdapter.notifyDataSetChanged();
			}

			new Thread() {

				@Override
				public void run() {
					try {
						// Waits 400 ms before querying; an interrupt is only logged and the search
						// continues.
						Thread.sleep(400);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mActivity.searchResults = new ArrayList<SearchDATFileDataBean>();
					// Rows come from the local database for the open product, and each is still
					// checked with contains below before it produces results.
					ArrayList<SearchDATFileDataBean> productSearchData = NativeReaderDatabaseHandler.getInstance(mActivity).getProductSearchData(mActivity.productID, mActivity.searchText);
					mActivity.searchText = mActivity.searchText.replace("%", "\\%");
					for (SearchDATFileDataBean searchBean : productSearchData) {

						String bodyText = searchBean.getBodyText();

						bodyText = bodyText.toLowerCase();

						if (bodyText != null) {
							String toUpperCaseOfSearchText = mActivity.searchText;
							if (bodyText.contains(toUpperCaseOfSearchText)) {
								ArrayList<String> sentance = getInstance(mActivity).getSentance((toUpperCaseOfSearchText), bodyText);
								// matchWord scans the same positions with the same regionMatches
								// test as getSentance, so its count equals the snippet list size
								// and index i below stays in range.
								int matchWord = getInstance(mActivity).matchWord(bodyText, toUpperCaseOfSearchText);
								for (int i = 0; i < matchWord; i++) {
									// Each occurrence becomes its own result, carrying its snippet
									// plus the row's bookmark, page and spine references.
									mActivity.searchResults.add(getInstance(mActivity).searchResultBean(sentance, i, searchBean));
								}
							}

						}
					}

					// Handler message 0 reports no hits and 1 reports hits; searchFlag is set to
					// match before the message is sent.
					if (mActivity.searchResults.size() == 0) {
						mActivity.searchFlag = false;
						if (mActivity.searchResultArrayHandler != null) {
							mActivity.searchResultArrayHandler.sendEmptyMessage(0);
						}

					} 
					else {

						// View changes must run on the UI thread, so they are posted instead of
						// being made from this worker thread.
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								
								mActivity.menuListView2.setVisibility(View.GONE);
								mActivity.searchLinearLayout.setVisibility(View.GONE);
								
							}
						};
						mActivity.runOnUiThread(runnable);

						mActivity.searchFlag = true;
						if (mActivity.searchResultArrayHandler != null) {
							mActivity.searchResultArrayHandler.sendEmptyMessage(1);
						}

					}

					// Sent after every search, with or without hits, so the open pages refresh
					// their highlights.
					if (mActivity.highlightSearchResultOnPageHandler != null) {
						mActivity.highlightSearchResultOnPageHandler.sendEmptyMessage(0);
					}
				}
			}.start();

		}
		else{
			mActivity.searchResults = new ArrayList<SearchDATFileDataBean>();
			if (mActivity.highlightSearchResultOnPageHandler != null) {
				mActivity.highlightSearchResultOnPageHandler.sendEmptyMessage(0);
			}
		}
	}


	/**
	 * if in search mode, user can remove all highlights that are being searched
	 */
	public void removeAllSearch(ReaderLaunchActivity readerAct) {
		// The page script takes a 1-based page number, hence pageIndex + 1.
		readerAct.getCurrentFragment().readerWebView.loadUrl("javascript:removeAllHighlights(" + (readerAct.getCurrentFragment().pageIndex + 1) + ");");
	}


	/**
	 * highlights the content after searching the word
	 * on whole book
	 * 
	 * @param keyword
	 */
	public void showSearchOnPage(ReaderLaunchActivity readerAct,String keyword) {
		// Highlight calls go out only when searchDataArray has entries, one for every fragment
		// held in pageReferenceMap. Backslashes are doubled before quotes are escaped; doing it
		// the other way round would double the backslash just added. Example: O'Neil becomes
		// O\'Neil inside the literal.
		if (!readerAct.searchDataArray.isEmpty()) {
			// escape the keyword so it stays inside the JavaScript string literal
			String escapedKeyword = keyword == null ? null : keyword.replace("\\", "\\\\").replace("'", "\\'");
			Collection<ReaderFragment> array = readerAct.adapter.pageReferenceMap.values();
			for (Iterator<ReaderFragment> iterator = array.iterator(); iterator.hasNext();) {
				ReaderFragment readerFragment = iterator.next();
				readerFragment.readerWebView.loadUrl("javascript:highlightAllOccurencesOfString('" + escapedKeyword + "'," + (readerFragment.pageIndex + 1) + ");");
			}

		}
		// The label shows the search_book_string text followed by the hit count in parentheses;
		// with no hits the label is hidden.
		if (readerAct.searchResults != null && readerAct.searchCountTextView != null) {
			if (readerAct.searchResults.size() > 0) {
				readerAct.searchCountTextView.setVisibility(View.VISIBLE);
				readerAct.searchCountTextView.setText(readerAct.getResources().getString(R.string.search_book_string) + " (" + readerAct.searchResults.size() + ")");
			}
			else{
				readerAct.searchCountTextView.setVisibility(View.GONE);
			}
		}
		
	}

	/**
	 * Builds a new bean whose body text is the i-th snippet and copies the row's bookmark, page
	 * and spine fields into it, leaving the source row unchanged.
	 */
	public SearchDATFileDataBean searchResultBean(ArrayList<String> sentance, int i, SearchDATFileDataBean searchBean) {

		SearchDATFileDataBean sBean = new SearchDATFileDataBean();
		sBean.setBodyText(sentance.get(i));
		sBean.setBookMarkId(searchBean.getBookMarkId());
		sBean.setPageRef(searchBean.getPageRef());
		sBean.setSpineIndex(searchBean.getSpineIndex());
		sBean.setSpineRef(searchBean.getSpineRef());
		return sBean;
	}

	/**
	 * Counts occurrences of wrd in string, overlapping ones included, so "aa" in "aaaa" counts 3.
	 * An empty wrd matches at every index, giving the string length plus one.
	 */
	public int matchWord(String string, String wrd) {

		int i;
		int searchMeLength = string.length();
		int findMeLength = wrd.length();
		int count = 0;

		for (i = 0; i <= (searchMeLength - findMeLength); i++) {
			if (string.regionMatches( i, wrd, 0, findMeLength)) {
				count++;

			}

		}
		return count;
	}
}
