package com.prirara.launchpad.mreadoffline;

import android.os.AsyncTask;

import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.WebServiceRequestUtil;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used for fetching Product Catalog details of Products into the Device Database.
 */
public class ProductCatalogService extends AsyncTask<String, Void, String> {

	/** The after post execute. */
	private AfterPostExecute afterPostExecute;
	
	/** The is post. */
	private boolean isPost;
	
	/**
	 * Must be at least 1. With 0, start never advances and the loop never ends; a negative value
	 * makes copyOfRange throw.
	 */
	private int chunkSize;
	
	/**
	 * Constructor.
	 * 
	 * @param isPost - whether the request should be a POST request (true) or a GET request (false).
	 * @param afterPostExecute - after action that must be taken after receiving the JSON String result.
	 * @param chunkSize - number of product ids requested per call.
	 */
	public ProductCatalogService(final boolean  isPost, final AfterPostExecute afterPostExecute, int chunkSize){
		super();
		this.isPost = isPost;
		this.afterPostExecute = afterPostExecute;
		this.chunkSize = chunkSize;
	}
	
	
	@Override
	protected String doInBackground(String... params) {
		
		final WebServiceRequestUtil wsUtil = new WebServiceRequestUtil(isPost, false);
		
		JSONObject responseJSON = null;
		
		// params[0] is a comma-separated id list, requested chunkSize ids at a time. For example,
		// 5 ids with chunkSize 2 give the ranges [0,2), [2,4) and [4,5).
		String[] idsArray = params[0].split(",");
		
		for(int start = 0; start < idsArray.length;) {
			int end = start + chunkSize;
			
			if(end > idsArray.length)
				end = idsArray.length;
			
			String[] chunkArray = Arrays.copyOfRange(idsArray, start, end);
			
			// Arrays.toString gives "[a, b]"; removing the spaces and brackets yields "a,b".
			// Spaces inside ids are removed too.
			String pIdsStr = Arrays.toString(chunkArray);
			
			pIdsStr = pIdsStr.replace(" ", "");
			
			pIdsStr = pIdsStr.substring(1, pIdsStr.length() - 1);
			
			String urlPath = LaunchPadConstants.ProductURL + "?tenant=" +LaunchPadConstants.TENANT_MAGIC +"&version=1.0&productids="+pIdsStr+"&username=" + LaunchPadConstants.loginnDetails.getUserName();
			 
			String response = wsUtil.getWebServiceResponseFor(urlPath);	
			
			if(response != null) {
				try {
					// The first response becomes the result. Later chunks only append their
					// "productdetail" entries, and their other fields are dropped.
					if(responseJSON == null) {
						responseJSON =  new  JSONObject(response);
					} else {
						JSONObject jsonObj =  new  JSONObject(response);
						responseJSON.put("productdetail", concatArray(responseJSON.getJSONArray("productdetail"), jsonObj.getJSONArray("productdetail")));
					}
					start = end;
				} catch (Exception e) {
					// Any parse failure discards all chunks fetched so far.
					return null;
				}
			} else {
				// A null response for any chunk also discards earlier chunks and yields null.
				responseJSON = null;
				break;
			}
		}
		return responseJSON == null ? null : responseJSON.toString();
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(afterPostExecute != null)
			afterPostExecute.takeActionAfterPostExecute(result);
	}
	
	/**
	 * This method is used for concatentating JSONArrays as we are requesting
	 * product contents in smaller chunks.
	 * 
	 */
	private JSONArray concatArray(final JSONArray ...arrs) throws JSONException{
	    JSONArray result = new JSONArray();
	    for (final JSONArray arr : arrs) {
	        for (int i = 0; i < arr.length(); i++) {
	            result.put(arr.get(i));
	        }
	    }
	    return result;
	}

}
