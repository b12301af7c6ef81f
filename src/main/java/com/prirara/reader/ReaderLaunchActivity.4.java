package com.prirara.reader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import com.prirara.epub_extratctor.ContentInfo;
import com.prirara.launchpad.constants.LaunchPadConstants;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Hosts the paged reader and builds the resource lists shown to students and teachers.
 */
public class ReaderLaunchActivity extends FragmentActivity implements
		TextWatcher {

	ReaderFragmentAdapter adapter;
	public ArrayList<String> spineArrayList;
	public HashMap<String, ContentInfo> contentDict;
	public String searchString;
	public boolean isReflowable, isBookLaunch;
	public MagicViewPager pager;
	private ActionBarDrawerToggle mDrawerToggle;
	public HashMap<String, ContentInfo> resourceData;
	/**
	 * Maps each teacher header title to its non-empty resource list. Rebuilt by prepareAllData.
	 */
	public HashMap<String, List<TeacherResourcesData>> teacherListDataChild;
	/**
	 * Maps each general header title to its non-empty resource list. Keys always match entries in
	 * listTitleData.
	 */
	public HashMap<String, List<TeacherResourcesData>> listDataChild;
	public List<String> listTitleData;
	public List<String> teacherListTitleData;
	/**
	 * This is reset to "" whenever the fixed-layout pager is rebuilt.
	 */
	public String actualPageNumber;

	public void hideSoftKeyboard() {
		// Failures here, such as a missing window token, are printed and ignored. Hiding the
		// keyboard never interrupts the caller.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(findViewById(android.R.id.content)
					.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Resource lists per category
	 */
	public List<TeacherResourcesData> listImage, listText, listVideo,
			listAudio, listWebLink, listDocument, listAnimation,
			teacherListImage, teacherListText, teacherListVideo,
			teacherListAudio, teacherListWebLink, teacherListDocument,
			teacherListAnimation;
	private static final String STR_TEXT = "Text";
	private static final String STR_IMAGE = "Image";
	private static final String STR_AUDIO = "Audio";
	private static final String STR_VIDEO = "Video";
	private static final String STR_DOCUMENT = "Document";
	private static final String STR_WEB_LINK = "Web Link";
	private static final String STR_ANIMATION = "Animation";

	/*
	 * Preparing the list data
	 */
	private void prepareAllData() {

		// The category lists (listImage, teacherListImage and the rest) are not created here and
		// must be non-null before this runs. Any exception is printed and swallowed, which leaves
		// the lists and maps partly built.
		try {
			String titleName;
			listTitleData = new ArrayList<String>();
			teacherListTitleData = new ArrayList<String>();
			listDataChild = new HashMap<String, List<TeacherResourcesData>>();
			teacherListDataChild = new HashMap<String, List<TeacherResourcesData>>();
			// resourceData is a HashMap, so the items inside each category follow hash order, not
			// the order the resources were added.
			Iterator<String> iter = resourceData.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				ContentInfo val = resourceData.get(key);
				// The display title falls back in three steps: the title, then the content ID,
				// then the formatted href with backslashes stripped.
				if (val.getTitle().equalsIgnoreCase("")) {
					if (val.getContentID().equalsIgnoreCase("")) {
						titleName = formatName(val.getHref()).replaceAll(
								"\\\\", "");
					} else {
						titleName = val.getContentID();
					}
				} else {
					titleName = val.getTitle();
				}

				// For login type 2, only visibility "0" items are considered. Every match
				// continues straight to the next entry. Login types other than 1 and 2 add nothing
				// to any list.
				if (LaunchPadConstants.loginnDetails.getLoginType() == 2) {
					if (val.getData_visibilty().equals("0")) {

						if (val.getType().equals("application/doc")
								|| val.getType().equals("application/pdf")
								|| val.getType().equals("application/msword")
								|| val.getType().equals("application/rtf")
								|| val.getType()
										.equals("application/vnd.ms-excel")
								|| val.getType()
										.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
								|| val.getType()
										.equals("application/vnd.openxmlformats-officedocument")
								|| val.getType().equals(
										"application/vnd.ms-powerpoint")
								|| val.getType().equals("text/plain")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listDocument.add(teachrData);
							continue;
						} else if (val.getData_visibilty().equals("0")
								&& (val.getType().equals("image/png") || val
										.getType().equals("image/jpeg"))) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listImage.add(teachrData);
							continue;
						} else if (val.getType().equals("video/mp4")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listVideo.add(teachrData);
							continue;
						} else if (val.getType().equals("audio/mpeg")
								|| val.getType().equals("audio/mp3")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listAudio.add(teachrData);
							continue;
						} else if (val.getType().equals("text/contentnote")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listText.add(teachrData);
							continue;
						} else if (val.getType().equals("application/hta")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listWebLink.add(teachrData);

							continue;
						} else if (val.getType().equals("application/html")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listAnimation.add(teachrData);
							continue;
						}
					}

				} else if (LaunchPadConstants.loginnDetails.getLoginType() == 1) {
					// For login type 1, visibility "0" and "1" items both go into the general
					// lists. There is no continue here, so a "1" item also reaches the teacher
					// block below and ends up in both sets of lists.
					if (val.getData_visibilty().equals("0")
							|| val.getData_visibilty().equals("1")) {
						if (val.getType().equals("application/doc")
								|| val.getType().equals("application/pdf")
								|| val.getType().equals("application/msword")
								|| val.getType().equals("application/rtf")
								|| val.getType()
										.equals("application/vnd.ms-excel")
								|| val.getType()
										.equals("application/vnd.ms-powerpoint")
								|| val.getType().equals("text/plain")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listDocument.add(teachrData);
						} else if (val.getType().equals("image/png")
								|| val.getType().equals("image/jpeg")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listImage.add(teachrData);
						} else if (val.getType().equals("video/mp4")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listVideo.add(teachrData);
						} else if (val.getType().equals("audio/mpeg")
								|| val.getType().equals("audio/mp3")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listAudio.add(teachrData);
						} else if (val.getType().equals("text/contentnote")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listText.add(teachrData);
						} else if (val.getType().equals("application/hta")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listWebLink.add(teachrData);

						} else if (val.getType().equals("application/html")) {

							TeacherResourcesData teachrData = new TeacherResourcesData();
							teachrData.setTitle(titleName);
							teachrData.setMimeType(val.getType());
							teachrData.setHrefPath(val.getHref());
							teachrData.setContentId(val.getContentID());
							teachrData.setSpineId(val.getSpineId());
							listAnimation.add(teachrData);
						}
					}

				}
				/*
				 * Teacher exclusive data
				 */
				if (LaunchPadConstants.loginnDetails.getLoginType() == 1
						&& val.getData_visibilty().equals("1")) {
					if (val.getType().equals("application/doc")
							|| val.getType().equals("application/pdf")
							|| val.getType().equals("application/msword")
							|| val.getType().equals("application/rtf")
							|| val.getType().equals("application/vnd.ms-excel")
							|| val.getType()
									.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
							|| val.getType()
									.equals("application/vnd.openxmlformats-officedocument")
							|| val.getType().equals(
									"application/vnd.ms-powerpoint")
							|| val.getType().equals("text/plain")) {

						TeacherResourcesData teachrData = new TeacherResourcesData();
						teachrData.setTitle(titleName);
						teachrData.setMimeType(val.getType());
						teachrData.setHrefPath(val.getHref());
						teachrData.setContentId(val.getContentID());
						teachrData.setSpineId(val.getSpineId());
						teacherListDocument.add(teachrData);
						continue;
					} else if (val.getType().equals("image/png")
							|| val.getType().equals("image/jpeg")) {

						TeacherResourcesData teachrData = new TeacherResourcesData();
						teachrData.setTitle(titleName);
						teachrData.setMimeType(val.getType());
						teachrData.setHrefPath(val.getHref());
						teachrData.setContentId(val.getContentID());
						teachrData.setSpineId(val.getSpineId());
						teacherListImage.add(teachrData);
						continue;
					} else if (val.getType().equals("video/mp4")) {

						TeacherResourcesData teachrData = new TeacherResourcesData();
						teachrData.setTitle(titleName);
						teachrData.setMimeType(val.getType());
						teachrData.setHrefPath(val.getHref());
						teachrData.setContentId(val.getContentID());
						teachrData.setSpineId(val.getSpineId());
						teacherListVideo.add(teachrData);
						continue;
					} else if (val.getType().equals("audio/mpeg")
							|| val.getType().equals("audio/mp3")) {

						TeacherResourcesData teachrData = new TeacherResourcesData();
						teachrData.setTitle(titleName);
						teachrData.setMimeType(val.getType());
						teachrData.setHrefPath(val.getHref());
						teachrData.setContentId(val.getContentID());
						teachrData.setSpineId(val.getSpineId());
						teacherListAudio.add(teachrData);
						continue;
					} else if (val.getType().equals("text/contentnote")) {

						TeacherResourcesData teachrData = new TeacherResourcesData();
						teachrData.setTitle(titleName);
						teachrData.setMimeType(val.getType());
						teachrData.setHrefPath(val.getHref());
						teachrData.setContentId(val.getContentID());
						teachrData.setSpineId(val.getSpineId());
						teacherListText.add(teachrData);
						continue;
					} else if (val.getType().equals("application/hta")) {

						TeacherResourcesData teachrData = new TeacherResourcesData();
						teachrData.setTitle(titleName);
						teachrData.setMimeType(val.getType());
						teachrData.setHrefPath(val.getHref());
						teachrData.setContentId(val.getContentID());
						teachrData.setSpineId(val.getSpineId());
						teacherListWebLink.add(teachrData);

						continue;
					} else if (val.getType().equals("application/html")) {

						TeacherResourcesData teachrData = new TeacherResourcesData();
						teachrData.setTitle(titleName);
						teachrData.setMimeType(val.getType());
						teachrData.setHrefPath(val.getHref());
						teachrData.setContentId(val.getContentID());
						teachrData.setSpineId(val.getSpineId());
						teacherListAnimation.add(teachrData);
						continue;
					}
				}
			}

			listTitleData.add(STR_TEXT);
			listTitleData.add(STR_IMAGE);
			listTitleData.add(STR_AUDIO);
			listTitleData.add(STR_VIDEO);
			listTitleData.add(STR_DOCUMENT);
			listTitleData.add(STR_WEB_LINK);
			listTitleData.add(STR_ANIMATION);
			// Teacher headers are built only for login type 1. For any other login,
			// teacherListTitleData and teacherListDataChild stay empty.
			if (LaunchPadConstants.loginnDetails.getLoginType() == 1) {
				teacherListTitleData.add(STR_TEXT);
				teacherListTitleData.add(STR_IMAGE);
				teacherListTitleData.add(STR_AUDIO);
				teacherListTitleData.add(STR_VIDEO);
				teacherListTitleData.add(STR_DOCUMENT);
				teacherListTitleData.add(STR_WEB_LINK);
				teacherListTitleData.add(STR_ANIMATION);

				// Titles are looked up by position (0 Text, 1 Image, 2 Audio, 3 Video, 4 Document,
				// 5 Web Link, 6 Animation), so every put must run before any title is removed. A
				// removal shifts the later positions, and a lookup after it would file a list
				// under the wrong header.
				if (teacherListText.size() > 0)
					teacherListDataChild.put(teacherListTitleData.get(0),
							teacherListText); // Header,
				// Child
				// data
				if (teacherListImage.size() > 0)
					teacherListDataChild.put(teacherListTitleData.get(1),
							teacherListImage);
				if (teacherListAudio.size() > 0)
					teacherListDataChild.put(teacherListTitleData.get(2),
							teacherListAudio);
				if (teacherListVideo.size() > 0)
					teacherListDataChild.put(teacherListTitleData.get(3),
							teacherListVideo);
				if (teacherListDocument.size() > 0)
					teacherListDataChild.put(teacherListTitleData.get(4),
							teacherListDocument);
				if (teacherListWebLink.size() > 0)
					teacherListDataChild.put(teacherListTitleData.get(5),
							teacherListWebLink);
				if (teacherListAnimation.size() > 0)
					teacherListDataChild.put(teacherListTitleData.get(6),
							teacherListAnimation);

				/*
				 * Remove the titles if there is no content
				 */
				if (teacherListImage.size() == 0) {
					teacherListTitleData.remove(STR_IMAGE);
					teacherListDataChild.remove(STR_IMAGE);
				}

				if (teacherListText.size() == 0) {
					teacherListTitleData.remove(STR_TEXT);
					teacherListDataChild.remove(STR_TEXT);
				}

				if (teacherListVideo.size() == 0) {
					teacherListTitleData.remove(STR_VIDEO);
					teacherListDataChild.remove(STR_VIDEO);
				}

				if (teacherListAudio.size() == 0) {
					teacherListTitleData.remove(STR_AUDIO);
					teacherListDataChild.remove(STR_AUDIO);
				}
				if (teacherListWebLink.size() == 0) {
					teacherListTitleData.remove(STR_WEB_LINK);
					teacherListDataChild.remove(STR_WEB_LINK);
				}

				if (teacherListDocument.size() == 0) {
					teacherListTitleData.remove(STR_DOCUMENT);
					teacherListDataChild.remove(STR_DOCUMENT);
				}
				if (teacherListAnimation.size() == 0) {
					teacherListTitleData.remove(STR_ANIMATION);
					teacherListDataChild.remove(STR_ANIMATION);
				}

			}
			// The same positional rule applies here. All puts use the full seven-entry title list
			// before the removals below shrink it.
			if (listText.size() > 0)
				listDataChild.put(listTitleData.get(0), listText); // Header,
																	// Child
																	// data
			if (listImage.size() > 0)
				listDataChild.put(listTitleData.get(1), listImage);
			if (listAudio.size() > 0)
				listDataChild.put(listTitleData.get(2), listAudio);
			if (listVideo.size() > 0)
				listDataChild.put(listTitleData.get(3), listVideo);
			if (listDocument.size() > 0)
				listDataChild.put(listTitleData.get(4), listDocument);
			if (listWebLink.size() > 0)
				listDataChild.put(listTitleData.get(5), listWebLink);
			if (listAnimation.size() > 0)
				listDataChild.put(listTitleData.get(6), listAnimation);

			/*
			 * Remove the titles if there is no content
			 */
			if (listImage.size() == 0) {
				listTitleData.remove(STR_IMAGE);
				listDataChild.remove(STR_IMAGE);
			}

			if (listText.size() == 0) {
				listTitleData.remove(STR_TEXT);
				listDataChild.remove(STR_TEXT);
			}

			if (listVideo.size() == 0) {
				listTitleData.remove(STR_VIDEO);
				listDataChild.remove(STR_VIDEO);
			}

			if (listAudio.size() == 0) {
				listTitleData.remove(STR_AUDIO);
				listDataChild.remove(STR_AUDIO);
			}

			if (listWebLink.size() == 0) {
				listTitleData.remove(STR_WEB_LINK);
				listDataChild.remove(STR_WEB_LINK);
			}

			if (listDocument.size() == 0) {
				listTitleData.remove(STR_DOCUMENT);
				listDataChild.remove(STR_DOCUMENT);
			}
			if (listAnimation.size() == 0) {
				listTitleData.remove(STR_ANIMATION);
				listDataChild.remove(STR_ANIMATION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Bring up the Keyboard
	public void openSoftKeyBoard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the current state, so calling this while the keyboard is already
		// visible hides it.
		inputMethodManager.toggleSoftInput(
				InputMethodManager.SHOW_FORCED, 0);
	}

	// Give currently viewable ReaderFragment
	public ReaderFragment getCurrentFragment() {
		ReaderFragment fragment = null;
		// This returns null until an adapter has been set. When an adapter exists, pager must also
		// be set.
		if (adapter != null) {
			int index = pager.getCurrentItem();
			fragment = adapter.getFragment(index);
		}
		return fragment;
	}

	/*
	 * Resets the text size in all the pages
	 */
	public void resetTextSize() {
		// adapter must be non-null here. Only pages cached in pageReferenceMap get the new size.
		// chapterFontSize is 0 until something assigns it.
		Collection<ReaderFragment> array = adapter.pageReferenceMap.values();
		for (ReaderFragment readerFragment : array) {
			readerFragment.readerWebView.loadUrl("javascript:resizeText("
					+ chapterFontSize + ");");
		}
	}

	/*
	 * To display search results if any
	 */
	public void setSearchResultsOnCurrentPage() {
		// A blank or whitespace-only search string shows nothing. The string is trimmed before it
		// is highlighted.
		if (searchString != null && !searchString.trim().equalsIgnoreCase("")) {
			ReaderSearchUtility.getInstance(this).showSearchOnPage(this,
					searchString.trim());
		}
	}

	// Returns the spine index of the first content whose href is part of the target path
	public int getContentInfoForFileName(String targetName) {
		Log.e(">>>>>>", "TARGET PATH : " + targetName);
		for (ContentInfo cInfo : contentDict.values()) {
			Log.e(">>>>>>", cInfo.getHref());
			// An empty href is skipped because every string contains "". Without this check, the
			// first such entry would match any target.
			if (!cInfo.getHref().equalsIgnoreCase("")
					&& targetName.contains(cInfo.getHref())) {
				// Only the first content whose href appears in the target is tried. If that
				// content is not in the spine, the method returns -1 without checking the other
				// entries. contentDict is a HashMap, so when several hrefs match, which one wins
				// depends on hash order.
				for (String contentID : spineArrayList) {
					if (contentID.equalsIgnoreCase(cInfo.getContentID())) {
						// This returns the spine position of the ID that matched, ignoring case.
						// It returns -1 if no spine entry matches.
						return spineArrayList.indexOf(contentID);
					}
				}
				return -1;
			}
		}
		return -1;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}
	}

	int chapterFontSize;

	// Change Mode from read to book or book to read
	public void setPageMode() {
		if (isReflowable) {
			// The reflowable mode updates each fragment in place instead of rebuilding the pager.
			// Only fragments currently held in pageReferenceMap are updated.
			Collection<ReaderFragment> array = adapter.pageReferenceMap
					.values();
			for (ReaderFragment readerFragment : array) {
				readerFragment.updateReflowableView();
			}

		} else {
			// isBookLaunch is set before the adapter is rebuilt, so the new fragments see it when
			// they are created. If there is no current fragment, only this flag changes and
			// nothing is rebuilt.
			isBookLaunch = true;
			ReaderFragment readerFrag = getCurrentFragment();
			if (readerFrag != null) {
				int currentPageIndex = readerFrag.pageIndex;
				System.out
						.println("----------setPageMode--------"
								+ currentPageIndex + " viewpager.currentindex "
								+ pager.getCurrentItem());
				// The current page index is read before the adapter is detached and replaced. The
				// new adapter starts without page state, so moveToPage must restore the reader's
				// position afterwards.
				pager.setAdapter(null);
				adapter = null;
				// The page number is cleared so the rebuilt pages do not keep the label of the old
				// layout.
				actualPageNumber = "";
				adapter = new ReaderFragmentAdapter(getSupportFragmentManager(),
						this);
				pager.setAdapter(adapter);
				moveToPage(currentPageIndex);
			}
		}
	}
}
