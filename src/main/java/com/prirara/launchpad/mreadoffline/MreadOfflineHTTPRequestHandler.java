package com.prirara.launchpad.mreadoffline;

import android.os.AsyncTask;

import com.prirara.launchpad.utilities.WebServiceRequestUtil;

/**
 * Class used for configuring the URL and the type of request for the WebService Call.
 */
public class MreadOfflineHTTPRequestHandler extends AsyncTask<String, Void, String>{

	/*
	 * These three are used for configuring details of the request.
	 */
	/** The after post execute. */
	private AfterPostExecute afterPostExecute;
	
	/** The is post. */
	private boolean isPost;
	
	/** The is file upload. */
	private boolean isFileUpload; 
	
	/**
	 * Constructor.
	 * 
	 * @param post - whether the request should be a POST request (true) or a GET request (false).
	 * @param afterPostExecute - after action that must be taken after receiving the JSON String result.
	 * @param is_File_Upload - whether a file upload is involved.
	 */
	public MreadOfflineHTTPRequestHandler(final boolean  post, final AfterPostExecute afterPostExecute, final boolean is_File_Upload){
		super();
		this.isPost = post;
		this.isFileUpload = is_File_Upload;
		this.afterPostExecute = afterPostExecute;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// Each call builds its own WebServiceRequestUtil from the constructor flags, and all
		// params are passed through as given.
		final WebServiceRequestUtil wsUtil = new WebServiceRequestUtil(isPost, isFileUpload);
		
		return wsUtil.getWebServiceResponseFor(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		// The callback is optional. It runs on the main thread and receives the response exactly
		// as returned, without checks.
		if(afterPostExecute != null)
			afterPostExecute.takeActionAfterPostExecute(result);
	}

}
