/*
 * Runs one HTTP request off the main thread and hands the response body back to the activity that
 * started it. The first argument is the URL; for login posts the second and third are user name
 * and password, and an optional fourth is a JSON string. doInBackground chooses between a GET and
 * a JSON POST from the activity's type, the isProductIds flag and the argument count.
 * onPostExecute then passes the result to a LoginActivity or HomeActivity callback. When
 * isToShowPopup is set, onPreExecute replaces the progress dialog held in the shared
 * LaunchPadConstants field.
 */
package com.prirara.launchpad.webservices;

import android.app.Activity;
import android.os.AsyncTask;

import com.prirara.launchpad.HomeActivity;
import com.prirara.launchpad.LoginActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.launchpad.utilities.SharedPreferenceAutoLoginUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestTask extends AsyncTask<String, String, String> {

	private Activity activity;
	/**
	 * When true, onPreExecute shows a progress dialog before the request starts.
	 */
	private boolean isToShowPopup;
	/**
	 * Selects the GET request and the product-id callbacks instead of the login POST and the login
	 * callbacks.
	 */
	private boolean isProductIds;
	private boolean isLoginSync;

	public RequestTask(Activity activity, boolean isToShowPopup, String popUpMssg) {
		super();
		this.activity = activity;
		this.isToShowPopup = isToShowPopup;
	}

	public RequestTask(Activity activity, boolean isToShowPopup, String popUpMssg, boolean isProductIds, boolean isLoginSync) {
		this(activity, isToShowPopup, popUpMssg);
		this.isProductIds = isProductIds;
		this.isLoginSync = isLoginSync;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(isToShowPopup){
			// Any dialog already held in the shared field is dismissed and cleared first, so only
			// one dialog is tracked at a time.
			if (LaunchPadConstants.progressDialog != null) {
				
				if (LaunchPadConstants.progressDialog.isShowing()) {
					try {
						LaunchPadConstants.progressDialog.dismiss();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				LaunchPadConstants.progressDialog = null;
			}
			try{
				LaunchPadConstants.progressDialog = LaunchPadUtilities
						.getLaunchPadUtilitiesInstance(activity).showProgressDialog(
								"", "");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	protected String doInBackground(String... uri) {
		// Spaces become %20 so the URL parses; the builders below repeat the replacement, which
		// changes nothing once no spaces remain.
		uri[0] = uri[0].replace(" ", "%20");
		System.out.println("RequestTask.doInBackground() >>>>>>>>>" + uri[0]);
		HttpClient httpclient = new DefaultHttpClient();
		String responseString = null;
		HttpResponse response = null;
		HttpUriRequest httpuriReq;
		StatusLine statusLine;

		try {
			// A HomeActivity or LoginActivity without product ids gets a POST, and every other
			// case gets a GET of uri[0]. A fourth argument switches the POST to the variant that
			// carries cleverSo; for example, a HomeActivity with four arguments calls
			// getCleverHttpPostUri.
			if (activity instanceof HomeActivity && !isProductIds) {
				if(uri.length > 3){
					httpuriReq = getCleverHttpPostUri(uri[0],uri[1],uri[2],uri[3]);
				}else{
					httpuriReq = getHttpPostUri(uri[0],uri[1],uri[2]);
				}
			} else {
				if(uri.length > 3){
					if (activity instanceof LoginActivity){
						if(isProductIds){
							httpuriReq = getHttpGetUri(uri[0]);
						}else{
							httpuriReq = getCleverHttpPostUri(uri[0],uri[1],uri[2],uri[3]);	
						}
						
					}
					else{
						httpuriReq = getHttpGetUri(uri[0]);
					}
					
				}else{
					if(activity instanceof LoginActivity){
						if(isProductIds){
							httpuriReq = getHttpGetUri(uri[0]);
						}else{
							httpuriReq = getHttpPostUri(uri[0],uri[1],uri[2]);
						}
						
					}else{
						httpuriReq = getHttpGetUri(uri[0]);
					}
				}
				
			}

			response = httpclient.execute(httpuriReq);

			statusLine = response.getStatusLine();
			// A non-200 status becomes an IOException so it falls into the catch blocks below,
			// which leave responseString null.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
				System.out.println("RequestTask.doInBackground()------responseString---"+responseString);
			} else {
				throw new IOException(statusLine.getReasonPhrase());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		// Null on any failure, and the callbacks in onPostExecute receive that null unchanged.
		return responseString;
	}

	private HttpUriRequest getHttpGetUri(String uri){
		HttpGet httpGet = null;
		httpGet = new HttpGet(uri.replace(" ","%20"));
		return httpGet;
	}

	/**
	 * Builds a POST whose body has the form
	 * {"object":{"userName":...,"password":...,"tenant":...}}.
	 */
	private HttpUriRequest getHttpPostUri(String uri, String userName, String password) {
		HttpPost httpPost;
		httpPost = new HttpPost(uri.replace(" ","%20"));
		try {

			StringEntity params = null;
			JSONObject obj = new JSONObject();
			try {
				// A blank password such as "  " is replaced by the one saved in shared preferences
				// under passWord.
				if(password.trim().equals("")){
					password = SharedPreferenceAutoLoginUtils.getUserLoginDetails(activity, "passWord");
				}
				obj.put("object", new JSONObject().put("userName", userName).put("password", password).put("tenant", LaunchPadConstants.TENANT_MAGIC));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String jsonStr = obj.toString();
			params = new StringEntity(jsonStr);
			httpPost.setEntity(params);

		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}

		// The body goes in as a plain string entity, and these headers declare it and the expected
		// reply as JSON.
		httpPost.setHeader("Accept", "application/json");
		httpPost.setHeader("Content-type", "application/json");
		System.out.println("RequestTask.getHttpPostUri()---"+httpPost.getURI().getPath());
		return httpPost;
	}
	
	private HttpUriRequest getCleverHttpPostUri(String uri, String userName, String password,String cleverSo) {
		HttpPost httpPost;
		httpPost = new HttpPost(uri.replace(" ","%20"));
		try {

			StringEntity params = null;
			JSONObject obj = new JSONObject();
			try {
				if(password.trim().equals("")){
					password = SharedPreferenceAutoLoginUtils.getUserLoginDetails(activity, "passWord");
				}
				// cleverSo must be valid JSON object text; if parsing throws JSONException,
				// nothing is added to obj and the request is sent with the body {}.
				obj.put("object", new JSONObject().put("userName", userName).put("password", password).put("tenant", LaunchPadConstants.TENANT_MAGIC).put("cleverSo", new JSONObject(cleverSo)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String jsonStr = obj.toString();
			params = new StringEntity(jsonStr);
			httpPost.setEntity(params);

		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}

		httpPost.setHeader("Accept", "application/json");
		httpPost.setHeader("Content-type", "application/json");
		System.out.println("RequestTask.getHttpPostUri()---"+httpPost.getURI().getPath());
		return httpPost;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		String finalResult = result;
		// The callback is chosen by the same activity type and isProductIds flag that shaped the
		// request; other activity types get no callback.
		if (this.activity instanceof LoginActivity) {
			if(isProductIds){
				((LoginActivity) activity).takeActionAfterFetchingProductIds(result);
			}else{
				((LoginActivity) activity).setLoginDetails(result);
			}
		} else if (this.activity instanceof HomeActivity) {
			if(isProductIds){
				((HomeActivity) activity).getProductIds(finalResult);
			}else{
				((HomeActivity) activity).setLoginDetails(result, isLoginSync);
			}
		}
	}

}
