/*
 * Static helpers that drive the reader's side drawer. They theme the drawer buttons and fill the
 * detail panel for contents, bookmarks, highlights, notes, resources, search, page view and help.
 * They also turn a tap on a list row into a page move. Every method reads and writes public fields
 * of the ReaderLaunchActivity passed in, which is the only shared state. The contents, bookmark,
 * highlight, notes and search setters store a mode in currentMenuOption (0, 1, 2, 3, 4), and
 * onMenuItemSelect later reads that mode together with annoArray or searchResults. Navigation
 * methods close the drawer first and then post the page move on a Handler after a 300 or 500 ms
 * delay.
 */
package com.prirara.reader;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evderex.R;
import com.prirara.epub_extratctor.SearchDATFileDataBean;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.LaunchPadUtilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instances or fields of its own; every method is static and changes only the activity it
 * is given.
 */
public class ReaderMenuHelper {

    /**
     * Cancels any running search and closes the more-options popup first. It then walks all seven
     * drawer buttons. The button that is the same object as selectedBtn (compared with ==, not
     * equals) is themed as selected and has its title put into subMenu1. Each other button is
     * themed unselected. If selectedBtn matches none of them, all seven end up unselected and
     * menuDetailView keeps whatever visibility it already had.
     */
    public static void setSelectedViewForButton(Button selectedBtn, final ReaderLaunchActivity readerAct) {
        readerAct.cancelSearch();
        readerAct.dismissMoreOptionsPopup();

        if (selectedBtn == readerAct.annotationsBtn) {
            readerAct.menuDetailView.setVisibility(View.VISIBLE);
            readerAct.subMenu1.setText(readerAct.getResources().getString(R.string.READER_MENUITEM_NOTES));
            // Clears the second sub-menu label so text left over from another section does not
            // stay on screen.
            readerAct.subMenu2.setText("");
            readerAct.readerThemeParser.setUpReaderButtonThemeForState(readerAct.annotationsBtn, "Drawer_Notes_Icon", true);
        } else
            readerAct.readerThemeParser.setUpReaderButtonThemeForState(readerAct.annotationsBtn, "Drawer_Notes_Icon", false);

        if (selectedBtn == readerAct.tocBtn) {
            readerAct.menuDetailView.setVisibility(View.VISIBLE);
            readerAct.subMenu1.setText(readerAct.getResources().getString(R.string.READER_MENUITEM_CONTENTS));
            readerAct.subMenu2.setText("");
            readerAct.readerThemeParser.setUpReaderButtonThemeForState(readerAct.tocBtn, "Drawer_Contents_Icon", true);
        } else
            readerAct.readerThemeParser.setUpReaderButtonThemeForState(readerAct.tocBtn, "Drawer_Contents_Icon", false);

        if (selectedBtn == readerAct.bookmarksBtn) {
            readerAct.menuDetailView.setVisibility(View.VISIBLE);
            readerAct.subMenu1.setText(readerAct.getResources().getString(R.string.READER_MENUITEM_BOOKMARKS));
            readerAct.subMenu2.setText("");
            readerAct.readerThemeParser.setUpReaderButtonThemeForState(readerAct.bookmarksBtn, "Drawer_Bookmark_Icon", true);
        } else
            readerAct.readerThemeParser.setUpReaderButtonThemeForState(readerAct.bookmarksBtn, "Drawer_Bookmark_Icon", false);

        // Help hides the detail panel instead of filling it. The help page itself is opened
        // separately through setHelpOption.
        if (selectedBtn == readerAct.helpBtn) {
            readerAct.menuDetailView.setVisibility(View.GONE);
            try {
                // Any exception while closing the audio recorder or player is printed and dropped,
                // so the help button is still themed as selected below.
                readerAct.dismissAudioRecorderAndPlayer();
            } catch (Exception e) {
                e.printStackTrace();
            }
            readerAct.readerThemeParser.setUpReaderButtonThemeForState(readerAct.helpBtn, "Drawer_Help_Icon", true);
        } else
            readerAct.readerThemeParser.setUpReaderButtonThemeForState(readerAct.helpBtn, "Drawer_Help_Icon", false);

        if (selectedBtn == readerAct.pageViewBtn) {
            readerAct.menuDetailView.setVisibility(View.VISIBLE);
            readerAct.subMenu1.setText(readerAct.getResources().getString(R.string.READER_MENUITEM_PAGE_VIEW));
            readerAct.subMenu2.setText("");
            // The "auto" check ignores case, so "AUTO" also keeps the page-view title. Any other
            // pageViewType replaces that title with the settings label. pageViewType must not be
            // null here.
            if (!readerAct.pageViewType.equalsIgnoreCase("auto"))
                readerAct.subMenu1.setText(readerAct.getResources().getString(R.string.READER_MENUITEM_SETTINGS));
            readerAct.readerThemeParser.setUpReaderButtonThemeForState(readerAct.pageViewBtn, "Drawer_Settings_Icon", true);
        } else
            readerAct.readerThemeParser.setUpReaderButtonThemeForState(readerAct.pageViewBtn, "Drawer_Settings_Icon", false);

        if (selectedBtn == readerAct.resourceButton) {
            readerAct.menuDetailView.setVisibility(View.VISIBLE);
            readerAct.subMenu1.setText(readerAct.getResources().getString(R.string.READER_MENUITEM_RESOURCES));
            readerAct.subMenu2.setText("");
            readerAct.teacherMenu1.setText(readerAct.getResources().getString(R.string.READER_MENUITEM_ALL_RESOURCES));
            // The second segment gets the teacher-resources label only when the login type is 1.
            // For any other login type it is left blank.
            if (LaunchPadConstants.loginnDetails.getLoginType() == 1)
                readerAct.teacherMenu2.setText(readerAct.getResources().getString(R.string.READER_MENUITEM_TEACHER_RESOURCES));
            else
                readerAct.teacherMenu2.setText("");
            readerAct.readerThemeParser.setUpReaderButtonThemeForState(readerAct.resourceButton, "Drawer_Resources_Icon", true);
        } else
            readerAct.readerThemeParser.setUpReaderButtonThemeForState(readerAct.resourceButton, "Drawer_Resources_Icon", false);

        if (selectedBtn == readerAct.highlightBtn) {
            readerAct.menuDetailView.setVisibility(View.VISIBLE);
            readerAct.subMenu1.setText(readerAct.getResources().getString(R.string.READER_MENUITEM_HIGHLIGHTS));
            readerAct.subMenu2.setText("");
            readerAct.readerThemeParser.setUpReaderButtonThemeForState(readerAct.highlightBtn, "Drawer_Highlight_Icon", true);
        } else
            readerAct.readerThemeParser.setUpReaderButtonThemeForState(readerAct.highlightBtn, "Drawer_Highlight_Icon", false);
    }

    /**
     * Sets every detail widget to GONE, so a section setter can then show only its own widgets.
     * Search results are cleared only when both the result list and menuListViewAdapter exist. The
     * final notifyDataSetChanged sits outside that check, so menuListViewAdapter must already be
     * set before this is called.
     */
    public static void hideAllViews(final ReaderLaunchActivity readerAct) {
        readerAct.expandableListView.setVisibility(View.GONE);
        readerAct.seekerText.setVisibility(View.GONE);
        readerAct.seekerView.setVisibility(View.GONE);
        readerAct.pageViewRadioGroup.setVisibility(View.GONE);
        readerAct.singlePageViewRadioButton.setVisibility(View.GONE);
        readerAct.doublePageViewRadioButton.setVisibility(View.GONE);
        readerAct.autoPageViewRadioButton.setVisibility(View.GONE);
        readerAct.smilPlayerLinearLayout.setVisibility(View.GONE);
        readerAct.annotationsTextView.setVisibility(View.GONE);
        readerAct.pageSeeker.setVisibility(View.GONE);
        readerAct.teacherResourcesLayout.setVisibility(View.GONE);
        if (readerAct.searchResults != null && readerAct.menuListViewAdapter != null) {
            readerAct.searchResults.clear();
            readerAct.menuListViewAdapter.notifyDataSetChanged();
            if (readerAct.noSearchContentTextView != null)
                readerAct.noSearchContentTextView.setVisibility(View.GONE);
        }
        // After this reset, annoArray is empty. A row tap in modes 1 to 3 then makes getJSONObject
        // throw JSONException, which onMenuItemSelect catches, so the tap does nothing until a
        // setter refills the array.
        readerAct.annoArray = new JSONArray();
        readerAct.menuListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Points the shared expandable list at the TOC adapter. expandaleDict and expandaleGroupArray
     * are made to refer to the same TOC objects, not copies. Mode 0 falls into the default branch
     * of onMenuItemSelect, so row taps here are handled only by the listeners that setTOCSelect
     * installs.
     */
    public static void setTOCOption(final ReaderLaunchActivity readerAct)  {
        readerAct.expandableListView.setVisibility(View.VISIBLE);
        // INVISIBLE hides the seeker but, unlike GONE, keeps its space in the layout.
        readerAct.seekerView.setVisibility(View.INVISIBLE);
        readerAct.subMenu1.setBackgroundResource(R.color.reader_submenu_selected);
        readerAct.subMenu2.setBackgroundResource(R.color.reader_submenu_selected);

        readerAct.expandableListView.setAdapter(readerAct.expandableListViewAdapter);
        readerAct.currentMenuOption = 0;
        readerAct.expandaleDict = readerAct.tocDict;
        readerAct.expandaleGroupArray = readerAct.tocJSONArray;

        // A book with no TOC groups shows the empty-contents message in place of the list.
        if (readerAct.expandaleGroupArray.length() == 0) {
            readerAct.annotationsTextView.setText(readerAct.getString(R.string.native_reader_empty_toc));
            readerAct.annotationsTextView.setVisibility(View.VISIBLE);
        } else {
            readerAct.annotationsTextView.setText("");
            readerAct.annotationsTextView.setVisibility(View.GONE);
        }

        // Reflowable books get no seeker caption. Fixed-layout books get the standard seeker text.
        if (readerAct.isReflowable)
            readerAct.seekerText.setText("");
        else
            readerAct.seekerText.setText(R.string.native_reader_activity_seekertext);

        readerAct.expandableListViewAdapter.notifyDataSetChanged();

    }

    /**
     * A previous search is cleared only when searchString is non-null and not blank after
     * trimming. Mode 4 makes onMenuItemSelect read rows from searchResults. The keyboard is opened
     * so the user can type at once.
     */
    public static void setSearchOption(final ReaderLaunchActivity readerAct)  {
        if (readerAct.searchString != null && !readerAct.searchString.trim().equalsIgnoreCase(""))
            ReaderSearchUtility.getInstance(readerAct).removeAllSearch(readerAct);
        readerAct.currentMenuOption = 4;
        readerAct.noSearchContentTextView.setVisibility(View.GONE);
        readerAct.openSoftKeyBoard();


    }
    public static void setBookmarksOption(final ReaderLaunchActivity readerAct)  {
        Resources res = readerAct.getResources();
        SpannableString content = new SpannableString(res.getString(R.string.native_reader_sort_date_old_to_new));
        TextPaint tp =new TextPaint();
        tp.linkColor = Color.parseColor("#006666");
        UnderlineSpan us = new UnderlineSpan();
        // Setting update drawstate for underline
        us.updateDrawState(tp);

        content.setSpan(us, 0, content.length(), 0);

        readerAct.subMenu1.setBackgroundResource(R.color.reader_submenu_selected);
        readerAct.subMenu2.setBackgroundResource(R.color.reader_submenu_selected);
        // Removing the click listeners makes taps on both sub-menu labels do nothing while
        // bookmarks are shown.
        readerAct.subMenu1.setOnClickListener(null);
        readerAct.subMenu2.setOnClickListener(null);


        // Mode 1 tells onMenuItemSelect that each row position indexes into the annoArray built
        // here.
        readerAct.currentMenuOption = 1;
        readerAct.annoArray = new JSONArray();
        // The order in which bookmarksDict yields its values does not matter, because the next
        // step sorts them.
        for (JSONObject jsonObj : readerAct.bookmarksDict.values()) {
            readerAct.annoArray.put(jsonObj);
        }
        // The sorted order is the order onMenuItemSelect indexes into. Row 0 in the list is
        // therefore annoArray entry 0 after sorting with argument 2.
        readerAct.annoArray = new JSONArray(ReaderSortingUtils.sortAnnotations(2,readerAct.annoArray));

        // With no bookmarks, the segment bar is hidden and a spannable empty-state text from
        // getTextImageString takes the list's place.
        if (readerAct.annoArray.length() == 0) {
            readerAct.teacherResourcesLayout.setVisibility(View.GONE);
            readerAct.annotationsTextView.setText(readerAct.getTextImageString(LaunchPadConstants.EMPTY_BOOKMARK), TextView.BufferType.SPANNABLE);
            readerAct.annotationsTextView.setVisibility(View.VISIBLE);
        } else {
            readerAct.teacherResourcesLayout.setVisibility(View.VISIBLE);
            readerAct.annotationsTextView.setText("");
            readerAct.annotationsTextView.setVisibility(View.GONE);
        }
        readerAct.menuListViewAdapter.notifyDataSetChanged();
        readerAct.menuListView.setVisibility(View.VISIBLE);
        // Both list views are shown and the search layout is hidden, so search results do not
        // overlay the bookmark list.
        readerAct.menuListView2.setVisibility(View.VISIBLE);
        readerAct.searchLinearLayout.setVisibility(View.GONE);
        // teacherMenu1 and teacherMenu2 are relabelled as date and page-number sort segments.
        // teacherMenu2 gets state true and teacherMenu1 gets false.
        readerAct.teacherMenu1.setText(readerAct.getResources().getString(R.string.By_date));
        readerAct.teacherMenu2.setText(readerAct.getResources().getString(R.string.By_Page_Number));
        readerAct.readerThemeParser.setUpSegmentThemeForState(readerAct.teacherMenu1,false);
        readerAct.readerThemeParser.setUpSegmentThemeForState(readerAct.teacherMenu2, true);

    }
    /**
     * Binds listAdapter to the shared expandable list and installs fresh listeners. An
     * ExpandableListView keeps one listener of each kind. These therefore replace the ones from
     * setTOCSelect or setTeacherResourcesOption, and whichever of those three ran last decides
     * what a tap does. Child taps open the resource with flag false.
     */
    public static void setResourcesOption(final ReaderLaunchActivity readerAct) {
        readerAct.subMenu1.setBackgroundResource(R.color.reader_submenu_selected);
        readerAct.readerThemeParser.setUpSegmentThemeForState(readerAct.teacherMenu1,false);
        readerAct.readerThemeParser.setUpSegmentThemeForState(readerAct.teacherMenu2, true);

        readerAct.expandableListView.setAdapter(readerAct.listAdapter);
        readerAct.listAdapter.notifyDataSetChanged();
        readerAct.teacherResourcesLayout.setVisibility(View.VISIBLE);
        readerAct.expandableListView.setVisibility(View.VISIBLE);
        readerAct.menuDetailView.setVisibility(View.VISIBLE);

        //Listview On ClickListener
        readerAct.expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false lets the list expand or collapse the group itself.
                return false;
            }
        });

        readerAct.expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Per-listener state that starts at -1; a new listener, and so a fresh -1, is made on
            // each call. Each expand of a different group collapses the one remembered before it.
            // Example: expanding group 2 and then group 5 collapses 2 when 5 opens and leaves
            // previousGroup at 5.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousGroup)
                    readerAct.expandableListView.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }

        });

        // An empty listener, so any collapse listener set earlier no longer runs.
        readerAct.expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });
        readerAct.expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Loads the resource at the tapped group and child position. The false flag is
                // what tells this list apart from the teacher list, which passes true.
                ReaderResourceViewUtility.getInstance(readerAct).loadResourceDrawerView(groupPosition,childPosition,false);
                return false;
            }
        });
    }
    /**
     * Same wiring as setResourcesOption, but with teacherListAdapter, child taps opening with flag
     * true, and segment states reversed: teacherMenu1 gets true and teacherMenu2 gets false.
     * Explicit text colours are set between the two rounds of segment theming.
     */
    public static void setTeacherResourcesOption(final ReaderLaunchActivity readerAct)  {
        readerAct.subMenu1.setBackgroundResource(R.color.reader_submenu_selected);
        readerAct.readerThemeParser.setUpSegmentThemeForState(readerAct.teacherMenu1,true);
        readerAct.readerThemeParser.setUpSegmentThemeForState(readerAct.teacherMenu2, false);
        readerAct.teacherMenu2.setTextColor(readerAct.getResources().getColor(R.color.white));
        readerAct.teacherMenu1.setTextColor(readerAct.getResources().getColor(R.color.teacher_select_text_bg));
        readerAct.readerThemeParser.setUpSegmentThemeForState(readerAct.teacherMenu1,true);
        readerAct.readerThemeParser.setUpSegmentThemeForState(readerAct.teacherMenu2, false);

        readerAct.expandableListView.setAdapter(readerAct.teacherListAdapter);
        readerAct.listAdapter.notifyDataSetChanged();
        readerAct.teacherResourcesLayout.setVisibility(View.VISIBLE);
        readerAct.expandableListView.setVisibility(View.VISIBLE);
        readerAct.menuDetailView.setVisibility(View.VISIBLE);


        //Listview OnClickListener
        readerAct.expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });

        readerAct.expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousGroup)
                    readerAct.expandableListView.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }

        });

        readerAct.expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });
        readerAct.expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Passes true so the resource loader treats the tapped row as one from the teacher
                // list.
                ReaderResourceViewUtility.getInstance(readerAct).loadResourceDrawerView(groupPosition,childPosition,true);
                return false;
            }
        });
    }

    /**
     * Opens the bundled help page from the app's assets in the help dialog.
     */
    public static void setHelpOption(final ReaderLaunchActivity readerAct)  {
        loadLinkInFragment("file:///android_asset/ReaderHelp/blue/index.html", readerAct);
    }
    /**
     * Closes the drawer and then builds one fragment transaction. Any fragment already tagged
     * "helpDialog" is removed in that same transaction, so a second call replaces the dialog
     * instead of stacking another. addToBackStack(null) lets Back undo the transaction and dismiss
     * the dialog. The same tag is passed to show, so the next call can find this dialog again.
     */
    public static void loadLinkInFragment(String link, final ReaderLaunchActivity readerAct)  {
        readerAct.mDrawerLayout.closeDrawers();
        FragmentTransaction ft = readerAct.getFragmentManager().beginTransaction();
        Fragment prev = readerAct.getFragmentManager().findFragmentByTag("helpDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        HelpFragment newFragment = new HelpFragment(link, readerAct);
        newFragment.show(ft, "helpDialog");
    }

    public static void setPageViewOption(final ReaderLaunchActivity readerAct)  {
        readerAct.subMenu1.setBackgroundResource(R.color.reader_submenu_selected);
        readerAct.subMenu2.setBackgroundResource(R.color.reader_submenu_selected);
        readerAct.subMenu1.setOnClickListener(null);
        readerAct.subMenu2.setOnClickListener(null);
        // Reflowable books get the text-size seeker and none of the page-layout radio buttons.
        // Fixed-layout books get the single, double and auto radio buttons instead.
        if (readerAct.isReflowable) {
            readerAct.seekerView.setVisibility(View.VISIBLE);
            readerAct.seekerText.setText(R.string.native_reader_activity_sizetext);
            readerAct.pageSeeker.setVisibility(View.VISIBLE);
            readerAct.seekerText.setVisibility(View.VISIBLE);
            // A font size of 100 leaves the seeker where it already is. Any other value moves it.
            // Example: chapterFontSize 120 sets the progress to 120.
            if (readerAct.chapterFontSize != 100) {
                readerAct.pageSeeker.setProgress(readerAct.chapterFontSize);
            }
            readerAct.singlePageViewRadioButton.setVisibility(View.GONE);
            readerAct.doublePageViewRadioButton.setVisibility(View.GONE);
            readerAct.autoPageViewRadioButton.setVisibility(View.GONE);
            readerAct.pageViewRadioGroup.setVisibility(View.GONE);
        } else {
            readerAct.singlePageViewRadioButton.setVisibility(View.VISIBLE);
            readerAct.doublePageViewRadioButton.setVisibility(View.VISIBLE);
            readerAct.autoPageViewRadioButton.setVisibility(View.VISIBLE);

            // The radio group and SMIL player are first made visible, and the checks below may
            // then hide them again. The later checks therefore win. Example: pageViewType "auto"
            // in a Chromebook environment still ends with the group hidden.
            readerAct.pageViewRadioGroup.setVisibility(View.VISIBLE);
            readerAct.smilPlayerLinearLayout.setVisibility(View.VISIBLE);
            if (!readerAct.pageViewType.equalsIgnoreCase("auto"))
                readerAct.pageViewRadioGroup.setVisibility(View.GONE);

            if (LaunchPadUtilities.isChromebookEnvironment()) {
                readerAct.pageViewRadioGroup.setVisibility(View.GONE);
            }
            // The SMIL player row is hidden when the book has no SMIL data.
            if (!readerAct.isSMILPresentInBook) {
                readerAct.smilPlayerLinearLayout.setVisibility(View.GONE);
            }

        }
        // Runs for both book types, so the seeker view and detail panel end up visible whichever
        // branch was taken.
        readerAct.seekerView.setVisibility(View.VISIBLE);
        readerAct.menuDetailView.setVisibility(View.VISIBLE);

    }
    /**
     * Loads highlights for productID and the logged-in user name from the offline database,
     * passing 2, and sorts them with argument 2. Mode 2 makes onMenuItemSelect index rows into
     * this sorted annoArray. The rest mirrors setBookmarksOption.
     */
    public static void setHighlightOption(final ReaderLaunchActivity readerAct)  {
        readerAct.subMenu1.setBackgroundResource(R.color.reader_submenu_selected);
        readerAct.subMenu2.setBackgroundResource(R.color.reader_submenu_selected);
        Resources res = readerAct.getResources();
        SpannableString content = new SpannableString(res.getString(R.string.native_reader_sort_date_old_to_new));
        TextPaint tp =new TextPaint();
        tp.linkColor = Color.parseColor("#006666");
        UnderlineSpan us = new UnderlineSpan();
        // Setting update drawstate for underline
        us.updateDrawState(tp);

        content.setSpan(us, 0, content.length(), 0);
        readerAct.currentMenuOption = 2;
        // Replaces annoArray with the database result, so the array set by any earlier section is
        // dropped.
        readerAct.annoArray = readerAct.mreadOfflineDBHandler.getHighlightsDataForProduct(readerAct.productID, LaunchPadConstants.loginnDetails.getUserName(), 2);
        readerAct.annoArray = new JSONArray(ReaderSortingUtils.sortAnnotations(2,readerAct.annoArray));


        if (readerAct.annoArray.length() == 0) {
            readerAct.teacherResourcesLayout.setVisibility(View.GONE);
            // With no highlights, the segment bar is hidden and the empty-highlights text is
            // shown.
            readerAct.annotationsTextView.setText(readerAct.getTextImageString(LaunchPadConstants.EMPTY_HIGHLIGHTS), TextView.BufferType.SPANNABLE);
            readerAct.annotationsTextView.setVisibility(View.VISIBLE);
        } else {
            readerAct.teacherResourcesLayout.setVisibility(View.VISIBLE);
            readerAct.annotationsTextView.setText("");
            readerAct.annotationsTextView.setVisibility(View.GONE);
        }

        readerAct.menuListViewAdapter.notifyDataSetChanged();
        readerAct.menuDetailView.setVisibility(View.VISIBLE);
        readerAct.menuListView.setVisibility(View.VISIBLE);
        readerAct.menuListView2.setVisibility(View.VISIBLE);
        readerAct.searchLinearLayout.setVisibility(View.GONE);
        readerAct.teacherMenu1.setText(readerAct.getResources().getString(R.string.By_date));
        readerAct.teacherMenu2.setText(readerAct.getResources().getString(R.string.By_Page_Number));
        readerAct.readerThemeParser.setUpSegmentThemeForState(readerAct.teacherMenu1,false);
        readerAct.readerThemeParser.setUpSegmentThemeForState(readerAct.teacherMenu2, true);

    }
    /**
     * Loads notes the same way highlights are loaded and sets mode 3. Unlike bookmarks and
     * highlights, it hides menuListView2, so only the first list shows.
     */
    public static void setNotesOption(final ReaderLaunchActivity readerAct)  {

        readerAct.subMenu1.setBackgroundResource(R.color.reader_submenu_selected);
        readerAct.subMenu2.setBackgroundResource(R.color.reader_submenu_selected);
        Resources res = readerAct.getResources();
        SpannableString content = new SpannableString(res.getString(R.string.native_reader_sort_date_old_to_new));
        TextPaint tp =new TextPaint();
        tp.linkColor = Color.parseColor("#006666");
        UnderlineSpan us = new UnderlineSpan();
        // Setting update drawstate for underline
        us.updateDrawState(tp);

        content.setSpan(us, 0, content.length(), 0);
        readerAct.currentMenuOption = 3;
        readerAct.annoArray = readerAct.mreadOfflineDBHandler.getNotesDataForProduct(readerAct.productID, LaunchPadConstants.loginnDetails.getUserName(), 2);
        readerAct.annoArray = new JSONArray(ReaderSortingUtils.sortAnnotations(2,readerAct.annoArray));
        if (readerAct.annoArray.length() == 0) {
            readerAct.teacherResourcesLayout.setVisibility(View.GONE);
            // TextUtils.concat keeps the spans of both image strings, so the empty-notes text and
            // the add-notes hint show together in one spannable.
            readerAct.annotationsTextView.setText(TextUtils.concat(readerAct.getTextImageString(LaunchPadConstants.EMPTY_NOTES),readerAct.getTextImageString(LaunchPadConstants.ADD_NOTES)), TextView.BufferType.SPANNABLE);
            readerAct.annotationsTextView.setVisibility(View.VISIBLE);
        } else {
            readerAct.teacherResourcesLayout.setVisibility(View.VISIBLE);
            readerAct.annotationsTextView.setText("");
            readerAct.annotationsTextView.setVisibility(View.GONE);
        }

        readerAct.menuListViewAdapter.notifyDataSetChanged();
        readerAct.menuDetailView.setVisibility(View.VISIBLE);
        readerAct.menuListView.setVisibility(View.VISIBLE);
        readerAct.menuListView2.setVisibility(View.GONE);
        readerAct.searchLinearLayout.setVisibility(View.GONE);
        readerAct.teacherMenu2.setText(readerAct.getResources().getString(R.string.By_Page_Number));
        readerAct.teacherMenu1.setText(readerAct.getResources().getString(R.string.By_date));
        readerAct.readerThemeParser.setUpSegmentThemeForState(readerAct.teacherMenu1,false);
        readerAct.readerThemeParser.setUpSegmentThemeForState(readerAct.teacherMenu2, true);

    }
    /**
     * Closes the drawer, then after 300 ms looks up text through
     * NativeReaderDatabaseHandler.getPageNumber and validates the index. Reflowable books scroll
     * within the current chapter. Fixed-layout books move to a spine page. Each failure case shows
     * an alert and leaves the position unchanged.
     */
    public static void setGoToOption(final ReaderLaunchActivity readerAct, final String text)  {
        readerAct.mDrawerLayout.closeDrawers();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (readerAct.isReflowable) {
                    Resources res = readerAct.getResources();
                    // With zero chapter pages no index can be valid, so the alert is shown without
                    // looking anything up.
                    if (readerAct.chapterPageCount == 0) {
                        LaunchPadUtilities.showMessageAlert(-1,res.getString(R.string.APP_NAME), res.getString(R.string.native_reader_invalid_page_num), readerAct);
                    } else {
                        try {
                            String pageNumber = NativeReaderDatabaseHandler.getInstance(readerAct).getPageNumber(readerAct.productID, text);
                            // A non-numeric or null lookup result makes parseInt throw
                            // NumberFormatException, which the catch below turns into the
                            // invalid-page alert.
                            int pageValue = Integer.parseInt(pageNumber);
                            // Accepts 0 through chapterPageCount inclusive. Example: with 10
                            // chapter pages, 10 passes and 11 triggers the chapter alert.
                            if (pageValue < 0 || pageValue > readerAct.chapterPageCount)
                                LaunchPadUtilities.showMessageAlert(-1,res.getString(R.string.APP_NAME), res.getString(R.string.native_reader_invalid_page_num_chapter), readerAct);
                            else {
                                readerAct.chapterPageIndex = pageValue;
                                // The horizontal offset is the page index times one web view
                                // width. Example: width 800 and page 3 scroll to x = 2400.
                                readerAct.getCurrentFragment().readerWebView.scrollTo(readerAct.getCurrentFragment().readerWebView.getWidth() * pageValue, 0);
                            }
                        } catch (NumberFormatException e) {
                            LaunchPadUtilities.showMessageAlert(-1, res.getString(R.string.APP_NAME), res.getString(R.string.native_reader_invalid_page_num), readerAct);
                        }

                    }

                } else {
                    try {
                        String pageNumber = NativeReaderDatabaseHandler.getInstance(readerAct).getPageNumber(readerAct.productID,text);
                        int pageValue = Integer.parseInt(pageNumber);
                        // For fixed layout the accepted range is 0 to spineArrayList.size()
                        // exclusive.
                        if (pageValue < 0 || pageValue >= readerAct.spineArrayList.size())
                            LaunchPadUtilities.showMessageAlert(-1, readerAct.getResources().getString(R.string.APP_NAME), readerAct.getResources().getString(R.string.native_reader_invalid_page_num), readerAct);
                        else {
                            int currentPageIndex = pageValue;
                            // In two-page view, an even index above 0 steps back by one, while odd
                            // indexes and 0 stay as they are. Example: 4 becomes 3, 3 stays 3, and
                            // 0 stays 0.
                            if (HTMLPageCreator.isTwoPageView(readerAct)) {
                                if (currentPageIndex == 0)
                                    currentPageIndex = 0;
                                else if(currentPageIndex % 2 == 0)
                                    currentPageIndex = currentPageIndex-1;
                            }
                            readerAct.moveToPage(currentPageIndex);
                        }
                    } catch (NumberFormatException e) {
                        Resources res = readerAct.getResources();
                        LaunchPadUtilities.showMessageAlert(-1, res.getString(R.string.APP_NAME), res.getString(R.string.native_reader_invalid_page_num), readerAct);
                    }
                }

            }
        }, 300);

    }

    /**
     * Filters the stored results before showing them, so only the filtered set is shown on the
     * page for the current searchString.
     */
    public static void startSearch(final ReaderLaunchActivity readerAct) {

        ReaderSearchUtility.getInstance(readerAct).filterSearchResults();
        ReaderSearchUtility.getInstance(readerAct).showSearchOnPage(readerAct, readerAct.searchString);
    }

    /**
     * Maps the checked radio id to a page mode and themes the three buttons so that only the
     * chosen one is active. An id outside the three cases leaves pageViewMode and the images
     * unchanged, but the drawer close, SMIL reset and delayed setPageMode still run.
     */
    public static void changePageView(final ReaderLaunchActivity readerAct, int checkedId) {

        switch (checkedId) {
            case R.id.pageViewRadioSinglePage:
                readerAct.pageViewMode = ReaderLaunchActivity.SINGLE_PAGE_MODE;
                readerAct.readerThemeParser.setAutoPageButtonImage(readerAct.autoPageViewRadioButton, false);
                readerAct.readerThemeParser.setOnePageButtonImage(readerAct.singlePageViewRadioButton, true);
                readerAct.readerThemeParser.setTwoPageButtonImage(readerAct.doublePageViewRadioButton, false);
                break;
            case R.id.pageViewRadioDoublePage:
                readerAct.pageViewMode = ReaderLaunchActivity.TWO_PAGE_MODE;
                readerAct.readerThemeParser.setAutoPageButtonImage(readerAct.autoPageViewRadioButton, false);
                readerAct.readerThemeParser.setOnePageButtonImage(readerAct.singlePageViewRadioButton, false);
                readerAct.readerThemeParser.setTwoPageButtonImage(readerAct.doublePageViewRadioButton, true);
                break;
            case R.id.pageViewRadioAutoPage:
                readerAct.pageViewMode = ReaderLaunchActivity.AUTO_PAGE_MODE;
                readerAct.readerThemeParser.setAutoPageButtonImage(readerAct.autoPageViewRadioButton, true);
                    readerAct.readerThemeParser.setOnePageButtonImage(readerAct.singlePageViewRadioButton, false);
                    readerAct.readerThemeParser.setTwoPageButtonImage(readerAct.doublePageViewRadioButton , false);
                break;
        }

        readerAct.mDrawerLayout.closeDrawers();
        // Resets SMIL playback and closes the audio recorder and player before the layout changes.
        // Errors from closing audio are printed and ignored.
        readerAct.resetSMIL();
        try {
            readerAct.dismissAudioRecorderAndPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setPageMode runs 300 ms later, on the Looper of the thread that made this Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                readerAct.setPageMode();
            }
        }, 300);
    }

    /**
     * Closes the drawer, then after 500 ms turns the tapped row position into a page according to
     * currentMenuOption. For modes 1 to 3 the position indexes annoArray. For mode 4 it indexes
     * searchResults. Mode 0 and any other value fall into the default branch and do nothing.
     */
    public static void onMenuItemSelect(final ReaderLaunchActivity readerAct,final int position) {

        readerAct.mDrawerLayout.closeDrawers();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    int currentPageIndex;

                    switch (readerAct.currentMenuOption) {


                        case 1:
                        case 2:
                        case 3:
                            JSONObject jsonObj = readerAct.annoArray.getJSONObject(position);
                            if (readerAct.isReflowable) {

                                // object_id is treated as 1-based, so object_id 7 maps to page
                                // index 6. optInt returns 0 when the key is missing, which gives
                                // index -1.
                                currentPageIndex = jsonObj.optInt("object_id") - 1;
                                if (readerAct.getCurrentFragment().pageIndex == currentPageIndex) {
                                    // When the annotation is already on the current page, the JSON
                                    // text of the entry is passed straight to the page script
                                    // getOffsetForAnnotation.
                                    readerAct.getCurrentFragment().readerWebView.loadUrl("javascript:getOffsetForAnnotation(" + jsonObj + ");");
                                } else {
                                    // moveToAnnoObj is stored before moving, so the target
                                    // annotation is recorded on the activity while the page
                                    // changes.
                                    readerAct.moveToAnnoObj = jsonObj;
                                    readerAct.moveToPage(currentPageIndex);
                                    readerAct.getCurrentFragment().readerWebView.loadUrl("javascript:getOffsetForAnnotation(" + jsonObj + ");");

                                }
                            } else {
                                // Fixed-layout books only move to the annotation's page; no script
                                // call is made.
                                currentPageIndex = jsonObj.optInt("object_id") - 1;
                                        readerAct.moveToPage(currentPageIndex);
                            }
                            break;
                        case 4:
                            SearchDATFileDataBean searchBean = readerAct.searchResults.get(position);
                            // The search bean's spine index is a string parsed straight into the
                            // page index.
                            currentPageIndex = Integer.parseInt(searchBean.getSpineIndex());
                            readerAct.hideSoftKeyboard();
                            readerAct.searchLinearLayout.setVisibility(View.GONE);//Once user clicks on the page, Search layout should be hide.
                            readerAct.moveToPage(currentPageIndex);
                            break;

                        default:
                            break;
                    }

                } catch (JSONException e) {
                    // Raised by getJSONObject when the position is out of range or not an object.
                    // It is printed and the tap otherwise does nothing.
                    e.printStackTrace();
                }
            }
        }, 500);

    }

    /**
     * Installs TOC navigation on the shared expandable list. It replaces any child and group
     * listeners set by the resource setters, so it must be called again after those to restore TOC
     * taps. Each tap maps an entry's HREF through getContentInfoForFileName to a spine index,
     * applies the two-page and right-to-left adjustments, and moves there.
     */
    public static void setTOCSelect(final ReaderLaunchActivity readerAct) {

        //drawer list TOC
        readerAct.expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent,
                                        View v, int groupPosition, int childPosition, long id) {
                readerAct.mDrawerLayout.closeDrawers();

                // The child is read back from the TOC adapter at the tapped group and child
                // position.
                JSONObject pageInfo = (JSONObject) readerAct.expandableListViewAdapter
                        .getChild(groupPosition, childPosition);

                int currentPageIndex = readerAct.getContentInfoForFileName(pageInfo.optString("HREF"));
                // Same two-page adjustment as in setGoToOption: an even index above 0 steps back
                // by one.
                if (HTMLPageCreator.isTwoPageView(readerAct)) {
                    if (currentPageIndex == 0)
                        currentPageIndex = 0;
                    else if (currentPageIndex % 2 == 0)
                        currentPageIndex = currentPageIndex - 1;
                }
                // The comparison is case-sensitive, so only the exact value "rtl" mirrors the
                // index. bookNavigationDirectionType must not be null.
                if (readerAct.bookNavigationDirectionType.equals("rtl")) {
                    // Mirrors the index after the two-page step. Example: 20 spine items and HREF
                    // index 4 give 3 after the two-page step, then 20 - 1 - 3 = 16.
                    currentPageIndex = readerAct.spineArrayList.size() - 1 - currentPageIndex;
                    readerAct.moveToPage(currentPageIndex);
                } else {
                    readerAct.moveToPage(currentPageIndex);
                }


                return false;
            }
        });

        readerAct.expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // The group object is the key into tocDict, whose value holds that group's child
                // entries.
                JSONObject groupInfo = (JSONObject) readerAct.expandableListViewAdapter.getGroup(groupPosition);

                // Only a group with no children navigates when tapped. A group with children just
                // expands.
                if (readerAct.tocDict.get(groupInfo).length() == 0) {
                    readerAct.mDrawerLayout.closeDrawers();
                    int currentPageIndex = readerAct.getContentInfoForFileName(groupInfo.optString("HREF"));
                    if (HTMLPageCreator.isTwoPageView(readerAct)) {
                        if (currentPageIndex == 0)
                            currentPageIndex = 0;
                        else if (currentPageIndex % 2 == 0)
                            currentPageIndex = currentPageIndex - 1;
                    }
                    if (readerAct.bookNavigationDirectionType.equals("rtl")) {
                        currentPageIndex = readerAct.spineArrayList.size() - 1 - currentPageIndex;
                        readerAct.moveToPage(currentPageIndex);
                    } else {
                        readerAct.moveToPage(currentPageIndex);
                    }
                    // After a reflowable move, the web view is scrolled back to its origin so the
                    // chapter opens at its start.
                    if (readerAct.isReflowable) {
                        readerAct.getCurrentFragment().readerWebView.scrollTo(0, 0);
                    }

                }

                // Returning false keeps the list's own expand and collapse behaviour for groups
                // that have children.
                return false;
            }
        });

    }

}
