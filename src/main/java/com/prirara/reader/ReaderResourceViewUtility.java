/*
 * Opens a resource chosen in the reader's resource drawer. getInstance keeps one shared
 * ReaderResourceViewUtility and replaces its static activity reference on each call, so
 * loadResourceDrawerView acts on the activity passed most recently. That method reads the selected
 * TeacherResourcesData from the activity's teacher or student lists, closes the drawer and jumps
 * to the resource's page when it has one. It then picks a viewer by the group title. Page-placed
 * resources are sent to the current fragment's web interface after a delay, instead of opening a
 * separate screen.
 */
package com.prirara.reader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.evderex.R;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.launchpad.utilities.WebViewPopUp;

import java.io.File;

public class ReaderResourceViewUtility {
    private static ReaderLaunchActivity mActivity = null;
    private static ReaderResourceViewUtility readerResourceViewUtility = null;
    /**
     * Set by each load call and read by the delayed runnables when they fire, so a runnable uses
     * whichever contentId the latest call stored.
     */
    String contentId;

    private ReaderResourceViewUtility() {

    }

    /**
     * This method is responsible for getting singleton instance
     * of ReaderResourceViewUtility class.
     */
    public static ReaderResourceViewUtility getInstance(ReaderLaunchActivity activity) {
        // The activity is replaced on every call, including when the singleton already exists.
        mActivity = activity;

        if (readerResourceViewUtility == null) {
            readerResourceViewUtility = new ReaderResourceViewUtility();
        }

        return readerResourceViewUtility;
    }

    /**
     * This method is responsible for opening all types of resources in reader.
     */
    public void loadResourceDrawerView(int groupPosition, int childPosition, boolean isTeacherView) {
        // Group position selects a title and child position an item in that title's list; the
        // teacher lists are used when isTeacherView is true.
        final TeacherResourcesData teacherResData;
        if (isTeacherView) {
            teacherResData = mActivity.teacherListDataChild.get(mActivity.teacherListTitleData.get(groupPosition)).get(
                    childPosition);
        } else {
            teacherResData = mActivity.listDataChild.get(mActivity.listTitleData.get(groupPosition)).get(childPosition);
        }

        String filePath = teacherResData.getHrefPath();
        contentId = teacherResData.getContentId();
        String spineId = teacherResData.getSpineId();
        // spineIndex is compared with "-1" below. Any other value is parsed with Integer.parseInt
        // for moveToPage, and a null value would throw on equalsIgnoreCase.
        String spineIndex = NativeReaderDatabaseHandler.getInstance(mActivity).getPageNumberForResources(
                mActivity.productID, spineId);
        String mimeType = teacherResData.getMimeType();

        mActivity.mDrawerLayout.closeDrawers();
        String resourceList;
        if (isTeacherView) {
            resourceList = mActivity.teacherListTitleData.get(groupPosition);
        } else {
            resourceList = mActivity.listTitleData.get(groupPosition);
        }
        // On Chromebook only a centred toast appears, with no navigation or viewer, though the
        // drawer has already been closed.
        if (LaunchPadUtilities.isChromebookEnvironment()) {
            Toast toast = Toast.makeText(mActivity, mActivity.getResources()
                    .getString(R.string.resource_feature_not_available), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            if (!spineIndex.equalsIgnoreCase("-1")) {
                mActivity.moveToPage(Integer.parseInt(spineIndex));
            }
            // Group titles are matched case-insensitively against fixed names; any unmatched title
            // falls to the final else.
            if (resourceList.equalsIgnoreCase("Document")) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setAction(android.content.Intent.ACTION_VIEW);

                String type = mimeType;
                // replaceAll takes a regex, so "\\\\" matches a single backslash and every
                // backslash is removed; for example, "docs\/a.pdf" becomes "docs/a.pdf".
                File file = new File((mActivity.resourceFilePathPrefix + mActivity.productID + mActivity.resourceFolder
                        + filePath).replaceAll("\\\\", ""));
                intent.setDataAndType(Uri.fromFile(file), type);
                try {
                    mActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    LaunchPadUtilities.getLaunchPadUtilitiesInstance(mActivity).askToDownloadApp(mActivity, false);
                }
            } else if (resourceList.equalsIgnoreCase("Video")) {
                if (!spineIndex.equalsIgnoreCase("-1")) {
                    // Handler() binds to the calling thread's Looper, so this must run on a thread
                    // that has one, such as the UI thread. After 5000 ms the content ID goes to a
                    // new ReaderWebInterface on whatever fragment is current by then.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ReaderWebInterface readWebInt = new ReaderWebInterface(mActivity.getCurrentFragment());
                            readWebInt.contentNoteEventHandler(contentId);
                        }
                    }, 5000);
                } else {
                    // Off-page videos open in a dialog activity with request code 103; off-page
                    // audio below uses 102.
                    Intent intent = new Intent(mActivity, ReaderVideoPlayerDialog.class);
                    intent.putExtra("video_path", mActivity.resourceFilePathPrefix + mActivity.productID
                            + mActivity.resourceFolder + filePath);
                    if (mActivity.nativeReaderTinCanHandler != null) {
                        mActivity.nativeReaderTinCanHandler.setProductResourceAttempt("video", filePath);
                    }
                    mActivity.startActivityForResult(intent, 103);
                }
            } else if (resourceList.equalsIgnoreCase("Audio")) {
                if (!spineIndex.equalsIgnoreCase("-1")) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ReaderWebInterface readWebInt = new ReaderWebInterface(mActivity.getCurrentFragment());
                            readWebInt.contentNoteEventHandler(contentId);
                        }
                    }, 5000);
                } else {
                    Intent intent = new Intent(mActivity, ReaderAudioPlayer.class);
                    intent.putExtra("audio_path", mActivity.resourceFilePathPrefix + mActivity.productID
                            + mActivity.resourceFolder + filePath);
                    try {
                        // If formatName throws, only the display name is left out and the player
                        // still starts.
                        intent.putExtra("audio_name", mActivity.formatName(filePath));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mActivity.nativeReaderTinCanHandler != null) {
                        mActivity.nativeReaderTinCanHandler.setProductResourceAttempt("audio", filePath);
                    }
                    mActivity.startActivityForResult(intent, 102);
                }
            } else if (resourceList.equalsIgnoreCase("Image")) {
                if (!spineIndex.equalsIgnoreCase("-1")) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ReaderWebInterface readWebInt = new ReaderWebInterface(mActivity.getCurrentFragment());
                            readWebInt.contentNoteEventHandler(contentId);
                        }
                    }, 5000);
                } else {
                    Intent intent = new Intent(mActivity, WebViewPopUp.class);
                    intent.putExtra("LoadURL", "file://" + mActivity.resourceFilePathPrefix + mActivity.productID
                            + mActivity.resourceFolder + filePath);
                    mActivity.startActivity(intent);
                }
            } else if (resourceList.equalsIgnoreCase("Web Link")) {
                if (!spineIndex.equalsIgnoreCase("-1")) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ReaderWebInterface readWebInt = new ReaderWebInterface(mActivity.getCurrentFragment());
                            readWebInt.contentNoteEventHandler(contentId);
                        }
                    }, 5000);
                } else {
                    // Off-page links open only if they start with "http" or "www"; anything else
                    // does nothing.
                    if (filePath.startsWith("http") || filePath.startsWith("www")) {
                        Intent intent = new Intent(mActivity, WebViewPopUp.class);
                        intent.putExtra("LoadURL", filePath);
                        mActivity.startActivity(intent);
                    }
                }
            } else if (resourceList.equalsIgnoreCase("Animation")) {
                Intent intent = new Intent(mActivity, WebViewPopUp.class);
                intent.putExtra("LoadURL", "file:///" + mActivity.resourceFilePathPrefix + mActivity.productID
                        + mActivity.resourceFolder + filePath);
                mActivity.startActivity(intent);
            } else {
                // For other types, a spine index of "-1" does nothing. Otherwise the event fires
                // at once if the fragment already has a transaction for this content ID, or after
                // 6000 ms if it does not.
                if (!mActivity.getCurrentFragment().isTransactionPresent(contentId)) {
                    if (!spineIndex.equalsIgnoreCase("-1")) {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                ReaderWebInterface readWebInt = new ReaderWebInterface(mActivity.getCurrentFragment());
                                readWebInt.contentNoteEventHandler(contentId);
                            }
                        }, 6000);
                    }
                } else {
                    if (!spineIndex.equalsIgnoreCase("-1")) {
                        ReaderWebInterface readWebInt = new ReaderWebInterface(mActivity.getCurrentFragment());
                        readWebInt.contentNoteEventHandler(contentId);
                    }
                }
            }
        }
    }
}
