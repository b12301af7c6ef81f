package com.prirara.reader;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.dao.MultiTenancyManager;
import com.prirara.launchpad.mreadoffline.AfterPostExecute;
import com.prirara.launchpad.mreadoffline.MreadOfflineHTTPRequestHandler;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReaderLaunchActivity extends FragmentActivity implements TextWatcher {

    /**
     * Keyed by hotspot ID.
     */
    public HashMap<String, ContentAudioPageDataBean> teacherRecDataMap;

    /**
     * Holds hotspot IDs of teacher recordings.
     */
    public HashSet<String> audioTeacherRecDataBeansArrayList;

    /**
     * Fetches the teacher recording download URLs from the service, deletes
     * local audio files that no longer exist on the server and downloads the
     * new or changed ones.
     */
    public void fetchAllTeacherRecordingAudioDownloadURL() {

        if (LaunchPadUtilities.isInternetAvailable()) {

            MreadOfflineHTTPRequestHandler request = new MreadOfflineHTTPRequestHandler(false, new AfterPostExecute() {
                @Override
                public void takeActionAfterPostExecute(String result) {
                    // A null result means no usable response, so only the mask is hidden.
                    if (result == null) {
                        hideMask();

                    } else if (result.equals("CONNECTIVITY_ERROR") && result.startsWith("NOT_OK")) {
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A missing or non-object "audio" value throws, and the catch below
                            // still hides the mask.
                            jsonObject = (JSONObject) jsonObject.get("audio");
                            System.out.println("AUDIO GET SERVICE RESPONSE  " + jsonObject);
                            if (jsonObject.optInt("code") == 200) {
                                ArrayList<ContentAudioPageDataBean> alreadyDownLoadedAudioFiles = AudioAnnotationsDBHandler
                                        .getInstance(ReaderLaunchActivity.this)
                                        .getAllTeacherRecordingAudioFilesData(productID);
                                ArrayList<ContentAudioPageDataBean> serviceResponseList = parseAudioDownloadServiceResponce(
                                        jsonObject, TEACHER_AUDIO_REC);

                                ArrayList<ContentAudioPageDataBean> allAudioFilesURLsToDownload = getAllTeacherAudioURLToDownload(
                                        serviceResponseList, alreadyDownLoadedAudioFiles);

                                // Deletions are computed from the same two lists as the downloads,
                                // so a file that is only changed is downloaded again and never
                                // deleted.
                                ArrayList<ContentAudioPageDataBean> unmatchedFilesURLs = deleteAllUnexistedAudioFilesForUser(
                                        serviceResponseList, alreadyDownLoadedAudioFiles);

                                // Each deletion is isolated, so one failing file does not stop the
                                // rest or the download below.
                                for (int i = 0; i < unmatchedFilesURLs.size(); i++) {
                                    try {
                                        deleteUnmatchedTeacherAudioFileData(unmatchedFilesURLs.get(i));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                downloadTeacherAudioFilesForBookPath(allAudioFilesURLsToDownload);
                            } else if(jsonObject.optInt("code") == 2607) {
                                Log.e("Resources Not Present", "Key Code 2607");
                                audioTeacherRecDataBeansArrayList.clear();
                                AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).clearTeacherSyncedDataForUser(productID, LaunchPadConstants.loginnDetails.getUserName());
                                audioTeacherRecDataBeansArrayList = AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).getAudioFilesForTeacherRecording(productID);
                                hideMask();
                            }else {
                                Log.e("FETCH ALL AUDIO DOWNLOAD URL", "Key Code NOT 200");
                                hideMask();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideMask();
                        }
                    }
                }
            }, false);
            String[] params = new String[1];
            String serviceURL = LaunchPadConstants.DOWNLOAD_AUDIO_FILE_TEACHER_SERVICE_PATH
                    + productID + "&token=" + LaunchPadConstants.loginnDetails.getToken();
            params[0] = serviceURL;
            request.execute(params);
        } else {
            // With no connection, the mask is still hidden, posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideMask();
                }
            });

        }
    }

    /**
     * Sends the submit status of an audio file to the server and, on success,
     * marks it as submitted in the database.
     */
    public void updateSubmitAudioFileStatus(
            final ContentAudioPageDataBean updateFileStatusServerArrayList) {
        if (LaunchPadUtilities.isInternetAvailable()) {
            MreadOfflineHTTPRequestHandler request = new MreadOfflineHTTPRequestHandler(false,
                    new AfterPostExecute() {
                        @Override
                        public void takeActionAfterPostExecute(String result) {
                            if (result == null) {
                            } else if (result.equals("CONNECTIVITY_ERROR") && result.startsWith("NOT_OK")) {
                            } else {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(result);
                                    jsonObject = (JSONObject) jsonObject.get("object");
                                    // The submit flag is set in the database only on code 200
                                    // inside "object". Other responses are only logged, so the
                                    // status is sent again on a later call.
                                    if (jsonObject.optInt("code") == 200) {
                                        // The database update uses the bean's product ID, while
                                        // the request URL above uses the activity's productID.
                                        String productId = updateFileStatusServerArrayList.getProductID();
                                        String hotspotId = updateFileStatusServerArrayList.getHotspotId();
                                        String userName = LaunchPadConstants.loginnDetails.getUserName();
                                        AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this)
                                                .updateSubmitStatusForAudioFile(productId, hotspotId, userName);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, false);

            String[] params = new String[1];
            String serviceURL = LaunchPadConstants.UPDATE_SUBMIT_STATUS + productID
                    + "&token=" + LaunchPadConstants.loginnDetails.getToken()
                    + "&hotspotId=" + updateFileStatusServerArrayList.getHotspotId()
                    + "&object_id=" + updateFileStatusServerArrayList.getObjectID()
                    + "&page_title=" + updateFileStatusServerArrayList.getPageTitle();

            params[0] = serviceURL;
            request.execute(params);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideMask();
                }
            });
        }

    }

    /**
     * Delete unmatched audio file data among existing audio files and audio
     * files that need to be downloaded
     */
    public void deleteUnmatchedAudioFileData(ContentAudioPageDataBean unmatchedFilesURL) {
        File fileToDelete = new File(unmatchedFilesURL.getFileLocalPath());
        boolean isFileDeleted = false;
        if (fileToDelete.exists()) {
            isFileDeleted = fileToDelete.delete();
        }

        // Page audio is keyed by object ID. The play button is refreshed after removal so it
        // reflects the shorter list.
        if (isFileDeleted && audioPageDataBeansArrayList != null) {
            audioPageDataBeansArrayList.remove(unmatchedFilesURL.getObjectID());
            try {
                checkAudioPlayButtonVisibility();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).deleteFileDataFromTable(productID,
                    unmatchedFilesURL.getObjectID(), LaunchPadConstants.loginnDetails.getUserName());
        }
    }

    /**
     * @param unmatchedFilesURL
     */
    public void deleteUnmatchedTeacherAudioFileData(ContentAudioPageDataBean unmatchedFilesURL) {
        File fileToDelete = new File(unmatchedFilesURL.getFileLocalPath());

        boolean isFileDeleted = false;
        if (fileToDelete.exists()) {
            isFileDeleted = fileToDelete.delete();
        }

        // In-memory and database entries are removed only when the file was really deleted. If the
        // file is already missing, they stay.
        if (isFileDeleted && audioTeacherRecDataBeansArrayList != null) {

            // Teacher recordings are keyed by hotspot ID in both the set and the map, not by
            // object ID.
            audioTeacherRecDataBeansArrayList.remove(unmatchedFilesURL.getHotspotId());
            teacherRecDataMap.remove(unmatchedFilesURL.getHotspotId());
            AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this).deleteTeacherFileDataFromTable(productID,
                    unmatchedFilesURL.getHotspotId(), LaunchPadConstants.loginnDetails.getUserName());
        }
    }

    /**
     * get Download url from service latest urls & audiofiles present in
     * database and check for new audio files to download
     */
    public ArrayList<ContentAudioPageDataBean> getAllAudioURLToDownload(
            ArrayList<ContentAudioPageDataBean> serviceResponseList,
            ArrayList<ContentAudioPageDataBean> alreadyDownLoadedAudioFiles) {

        ArrayList<ContentAudioPageDataBean> allAudioFilesURLsToDownload = new ArrayList<ContentAudioPageDataBean>();

        for (int i = 0; i < serviceResponseList.size(); i++) {

            boolean flag = true;
            if (alreadyDownLoadedAudioFiles.size() != 0) {
                for (int j = 0; j < alreadyDownLoadedAudioFiles.size(); j++) {
                    // Page titles match case-insensitively, but checksums must match exactly. A
                    // title with a different checksum is queued again, and only the first stored
                    // match is checked.
                    if (!serviceResponseList.get(i).getPageTitle()
                            .equalsIgnoreCase(alreadyDownLoadedAudioFiles.get(j).getPageTitle())) {
                        flag = true;
                    } else {
                        flag = false;
                        if (!serviceResponseList.get(i).getFileChecksum()
                                .equals(alreadyDownLoadedAudioFiles.get(j).getFileChecksum())) {
                            allAudioFilesURLsToDownload.add(serviceResponseList.get(i));
                        }
                        break;
                    }

                }
            } else {
                // With nothing stored locally, every service entry is queued, and the flag is
                // cleared so the entry is not added a second time below.
                flag = false;
                allAudioFilesURLsToDownload.add(serviceResponseList.get(i));
            }
            // The flag is still true only when no stored entry matched the page title, so the
            // entry counts as new.
            if (flag) {
                allAudioFilesURLsToDownload.add(serviceResponseList.get(i));
            }
        }
        return allAudioFilesURLsToDownload;

    }

    /**
     * get Download url from service latest urls & audiofiles present in
     * database and check for new or changed audio files to download
     */
    public ArrayList<ContentAudioPageDataBean> getAllTeacherAudioURLToDownload(
            ArrayList<ContentAudioPageDataBean> serviceResponseList,
            ArrayList<ContentAudioPageDataBean> alreadyDownLoadedAudioFiles) {

        ArrayList<ContentAudioPageDataBean> allAudioFilesURLsToDownload = new ArrayList<ContentAudioPageDataBean>();

        for (int i = 0; i < serviceResponseList.size(); i++) {
            boolean flag = true;
            if (alreadyDownLoadedAudioFiles.size() != 0) {
                for (int j = 0; j < alreadyDownLoadedAudioFiles.size(); j++) {
                    if (!serviceResponseList.get(i).getPageTitle()
                            .equalsIgnoreCase(alreadyDownLoadedAudioFiles.get(j).getPageTitle())) {
                        flag = true;
                    } else {
                        flag = false;
                        // Unlike page audio, a teacher entry is downloaded again when its status
                        // changes even if the checksum is the same. For example, one checksum with
                        // status "A" stored and "B" from the service is queued.
                        if (!serviceResponseList.get(i).getFileChecksum()
                                .equals(alreadyDownLoadedAudioFiles.get(j).getFileChecksum()) ||
                                !serviceResponseList.get(i).getStatus()
                                        .equals(alreadyDownLoadedAudioFiles.get(j).getStatus())) {
                            allAudioFilesURLsToDownload.add(serviceResponseList.get(i));
                        }
                        break;

                    }

                }
            } else {
                flag = false;
                allAudioFilesURLsToDownload.add(serviceResponseList.get(i));
            }
            if (flag) {
                allAudioFilesURLsToDownload.add(serviceResponseList.get(i));
            }
        }
        return allAudioFilesURLsToDownload;

    }

    /**
     * get Download url from service latest urls & audiofiles present in
     * database and check unmatched files for delete
     */
    public ArrayList<ContentAudioPageDataBean> deleteAllUnexistedAudioFilesForUser(
            ArrayList<ContentAudioPageDataBean> serviceResponseList,
            ArrayList<ContentAudioPageDataBean> alreadyDownLoadedAudioFiles) {

        ArrayList<ContentAudioPageDataBean> allUnmatchedAudioFilesURLs = new ArrayList<ContentAudioPageDataBean>();

        // If either list is empty, nothing is reported, so an empty service response never deletes
        // local files.
        if (alreadyDownLoadedAudioFiles.size() != 0 && serviceResponseList.size() != 0) {
            for (int i = 0; i < alreadyDownLoadedAudioFiles.size(); i++) {
                boolean flag = true;
                for (int j = 0; j < serviceResponseList.size(); j++) {
                    if (!alreadyDownLoadedAudioFiles.get(i).getPageTitle()
                            .equalsIgnoreCase(serviceResponseList.get(j).getPageTitle())) {
                        flag = false;
                    } else {
                        flag = true;
                        break;
                    }

                }
                // A stored entry is reported only when no service entry has the same page title,
                // compared case-insensitively.
                if (!flag) {
                    allUnmatchedAudioFilesURLs.add(alreadyDownLoadedAudioFiles.get(i));
                }
            }
        }
        return allUnmatchedAudioFilesURLs;

    }

    /**
     * parse json object from service and add in to arraylist
     */
    public ArrayList<ContentAudioPageDataBean> parseAudioDownloadServiceResponce(JSONObject jsonObject,
                                                                                 String audioType) {
        ArrayList<ContentAudioPageDataBean> contentDataBeanList = new ArrayList<ContentAudioPageDataBean>();
        try {
            // If the array is missing, an empty list is returned. A later parse error returns only
            // the entries built so far. Missing fields become empty strings.
            JSONArray jsonArray = jsonObject.getJSONArray("pageLevelResponseSOList");

            for (int i = 0; i < jsonArray.length(); i++) {
                ContentAudioPageDataBean contentDataBean = new ContentAudioPageDataBean();
                JSONObject audioResponceObject = jsonArray.getJSONObject(i);
                contentDataBean.setActionType("INSERT");
                contentDataBean.setFileChecksum(audioResponceObject.optString("checksum"));
                contentDataBean.setFileDownloadPath(audioResponceObject.optString("audioPath"));
                contentDataBean.setFileLocalPath("page_title");
                contentDataBean.setIsDirty("false");
                contentDataBean.setObjectID(audioResponceObject.optString("object_id"));
                contentDataBean.setPageTitle(audioResponceObject.optString("page_title"));
                contentDataBean.setHotspotId(audioResponceObject.optString("hotspotId"));
                contentDataBean.setResourceName(audioResponceObject.optString("resourceName"));
                contentDataBean.setStatus(audioResponceObject.optString("status"));
                contentDataBean.setProductID(productID);

                // Resource type is "1" for page audio and "2" for teacher audio, and is left unset
                // for any other type.
                if (audioType.equals(PAGE_AUDIO_REC))
                    contentDataBean.setResourceType("1");
                else if (audioType.equals(TEACHER_AUDIO_REC))
                    contentDataBean.setResourceType("2");
                contentDataBean.setTransactionID("");
                contentDataBean.setUserID(LaunchPadConstants.loginnDetails.getUserName());
                contentDataBeanList.add(contentDataBean);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return contentDataBeanList;
    }

    /**
     * check if audio is available or not
     */
    public boolean checkForAudioFileLinked(String objectId) {
        System.out.println("audio recording page objectID === " + objectId);
        // Looks up by object ID in the in-memory list, not the database.
        return audioPageDataBeansArrayList.contains(objectId);
    }

    /**
     * returns the stored audio file path for the given page
     */
    public String callForAudio(String objectId) {
        return AudioAnnotationsDBHandler.getInstance(ReaderLaunchActivity.this)
                .getAudioFilePathForPages(productID, objectId);
    }

    public boolean isReflowable;
    public String productID;
    /**
     * Holds object IDs of pages that have audio.
     */
    public ArrayList<String> audioPageDataBeansArrayList;
    public ReaderPageAudioRecorder readerAudioRecorder;
    public ReaderPageAudioPlayer readerPageAudioPlayer;
    public PopupWindow audioRecPopupWindow;
    public PopupWindow audioPlayerPopupWindow;

    /**
     * checkSMILButtonEnable runs first, and if it throws, nothing is cancelled or dismissed.
     * Recording and playback are cancelled before their popups close.
     */
    public void dismissAudioRecorderAndPlayer() throws Exception {
        this.checkSMILButtonEnable();
        if (readerAudioRecorder != null) {
            readerAudioRecorder.cancelAudioRecording();
        }
        if (readerPageAudioPlayer != null) {
            readerPageAudioPlayer.cancelAudioPlaying();
        }

        if (audioPlayerPopupWindow != null) {
            audioPlayerPopupWindow.dismiss();
        }

        if (audioRecPopupWindow != null) {
            audioRecPopupWindow.dismiss();
        }
    }

    /**
     * All three must hold: the tenant enables the feature, the book is not reflowable, and the
     * login type is 2 or the user is an individual user.
     */
    public boolean audioRecordingFeatureAvailable() {
        return MultiTenancyManager.getInstance().isAudioRecordingFeatureAvailable() && (!isReflowable)
                && (LaunchPadConstants.loginnDetails.getLoginType() == 2 || LaunchPadConstants.loginnDetails.isIND_USER());
    }

    /**
     * Teacher recording needs only the tenant feature and a non-reflowable book, with no
     * login-type check.
     */
    public boolean audioRecordingForTeacherFeatureAvailable() {
        return MultiTenancyManager.getInstance().isTeacherAudioRecordingFeatureAvailable() && (!isReflowable);
    }

    public String PAGE_AUDIO_REC;
    public String TEACHER_AUDIO_REC;

    /**
     * For themeID "t1" this gives <external
     * storage>/Android/data/<package>/content/en/userdata/themes/t1/, always with a trailing
     * slash.
     */
    public String prepareReaderThemePath(String themeID) {
        String readerThemePath =
                Environment.getExternalStorageDirectory().getPath()
                        + "/Android/data/"
                        + LaunchPadConstants.APP_PACKAGE_NAME
                        + "/content/en/userdata/themes/"
                        + themeID + "/";
        return readerThemePath;
    }

    private class Callback extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return (super.shouldOverrideUrlLoading(view, url));
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // WebView may call this off the UI thread. The override result is ignored and the
            // default response is always returned.
            shouldOverrideUrlLoading(view, url);
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }
    }

}
