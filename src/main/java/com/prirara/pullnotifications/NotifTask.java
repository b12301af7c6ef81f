/*
 * Sends one notification request in the background and routes the outcome to
 * NotificationWebServices.processWSResponse. Before the request it marks the current notification
 * id as read through NotificationWebServices, using either a HomeActivity or a
 * NotificationDialog's activity, depending on the constructor used. The shared
 * NotificationWebServices.WSType field picks the request: when it is 1, a JSON POST marks the id
 * read on the server; otherwise a plain GET fetches the URL. Failures collapse to the string
 * CONNECTION_ERROR, which is passed on like any other response.
 */
package com.prirara.pullnotifications;

import android.os.AsyncTask;

import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class NotifTask extends AsyncTask<String, String, String> {
    /**
     * Each constructor sets only one of homeAct and dialog, and doInBackground and onPostExecute
     * branch on which one is null.
     */
    private HomeActivity homeAct;
    private NotificationDialog dialog;
    private boolean mIsNotificationSync;

    public NotifTask(NotificationDialog dialog, boolean IsNotificationSync) {
        this.dialog = dialog;
        mIsNotificationSync = IsNotificationSync;
    }


    public NotifTask(HomeActivity homeAct, boolean IsNotificationSync) {
        this.homeAct = homeAct;
        mIsNotificationSync = IsNotificationSync;
    }

    @Override
    protected String doInBackground(String... uri) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse response = null;
        StatusLine statusLine;
        // Starts empty, so a 200 reply with an empty body returns "".
        String responseString = "";
        System.out.println("Notifi " + uri[0]);

        try {
            if (dialog == null) {

                // Runs on the background thread before the network request; any exception is
                // printed and the request still goes ahead.
                NotificationWebServices.markNotificationAsRead(NotificationWebServices.notificationId, homeAct);

            } else
                NotificationWebServices.markNotificationAsRead(NotificationWebServices.notificationId, dialog.activity);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {

            // WSType and notificationId are static fields read at this point, so their values when
            // the task runs decide the request.
            if (NotificationWebServices.WSType == 1) {
                HttpPost httpPost = new HttpPost(uri[0]);
                StringEntity params = null;
                JSONObject obj = new JSONObject();
                try {
                    // Body is {"object":{"userName":...,"notificationId":<int>,"isRead":true}}; a
                    // notificationId that does not parse as an integer throws
                    // NumberFormatException, which the outer catch turns into CONNECTION_ERROR.
                    obj.put(
                            "object",
                            new JSONObject().put("userName", LaunchPadConstants.loginnDetails.getUserName())
                                    .put("notificationId",
                                            Integer.parseInt(NotificationWebServices.notificationId))
                                    .put("isRead", true));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    String jsonStr = obj.toString();
                    params = new StringEntity(jsonStr);
                    httpPost.setEntity(params);
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                }

                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");

                response = httpclient.execute(httpPost);
                statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The whole body is copied into memory before it is decoded.
                    response.getEntity().writeTo(out);
                    out.close();
                    // This decodes with the platform default charset. The GET path uses the
                    // entity's declared charset or falls back to UTF-8.
                    responseString = out.toString();
                } else {
                    // Closes the unread body stream before the status is raised as an error.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } else {
                HttpResponse httpResponse = null;
                HttpGet httpGet = null;
                httpGet = new HttpGet(uri[0]);
                httpResponse = httpclient.execute(httpGet);
                statusLine = httpResponse.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    responseString = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                } else {
                    httpResponse.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }

            }
        } catch (ClientProtocolException e) {
            // Every failure, including non-200 statuses thrown above, yields the CONNECTION_ERROR
            // marker instead of a body.
            responseString = "CONNECTION_ERROR";
            e.printStackTrace();
        } catch (IOException e) {
            responseString = "CONNECTION_ERROR";
            e.printStackTrace();
        } catch (Exception e) {
            responseString = "CONNECTION_ERROR";
            e.printStackTrace();
        }

        return responseString;

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // The target is whichever of homeAct or dialog's activity was supplied, and the sync flag
        // comes from the constructor.
        if (homeAct == null)
            NotificationWebServices.processWSResponse(result, dialog.activity, true, mIsNotificationSync);
        else
            NotificationWebServices.processWSResponse(result, homeAct, true, mIsNotificationSync);
    }

}
