/*
 * Sends one HTTP request on a fresh DefaultHttpClient and returns the response text. Two
 * constructor flags choose between a GET, a JSON POST and a multipart file POST. A 200 status
 * yields the UTF-8 body, other statuses yield NOT_OK followed by the code, and I/O or protocol
 * failures yield CONNECTIVITY_ERROR.
 */
package com.prirara.launchpad.utilities;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WebServiceRequestUtil {

	/**
	 * Together with isFileUpload this picks the request kind. The no-argument constructor leaves
	 * both false, which gives a GET.
	 */
	private Boolean	isPost	= false;

	/**
	 * Only read when isPost is also true. With isPost false, a GET is built whatever this holds.
	 */
	private Boolean	isFileUpload	= false;

	public WebServiceRequestUtil() {
	}

	public WebServiceRequestUtil(Boolean isPost, Boolean isFileUpload) {
		this.isPost = isPost;
		this.isFileUpload = isFileUpload;
	}

	/**
	 * urls[0] is the address. For either kind of POST, urls[1] must also be present and holds the
	 * JSON body or the path of the file to upload.
	 */
	public String getWebServiceResponseFor(String... urls) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse = null;
		String responseBody = null;
		try {
			HttpUriRequest httpUriReq = getHttpUriRequest(urls);
		
			httpResponse = httpClient.execute(httpUriReq);
			
			System.out.println("-------@@@@@@@ HTTP RESPONSE CODE"+httpResponse.getStatusLine().getStatusCode());
			
			if (httpResponse != null) {
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					responseBody = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				} else {
					// A non-200 status is routed through NotOkException so the catch below can
					// build the status-based result. For example, a 404 returns NOT_OK404.
					throw new NotOkException("Invalid status code " + httpResponse.getStatusLine().getStatusCode());
				}
			} else {
				responseBody = null;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			responseBody = "CONNECTIVITY_ERROR";
		} catch (IOException e) {
			e.printStackTrace();
			responseBody = "CONNECTIVITY_ERROR";
		} catch (NotOkException e) {
			e.printStackTrace();
			responseBody = "NOT_OK" + httpResponse.getStatusLine().getStatusCode();
		}
		return responseBody;
	}

	private HttpUriRequest getHttpUriRequest(String... url) {

		HttpUriRequest httpUrireq = null;

		// Encode spaces in the url
		url[0]=url[0].replace(" ", "%20");
		
		
		if (isPost && isFileUpload) {

			httpUrireq = new HttpPost(url[0]);
		
			MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();

			entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

			final File fileToUpload = new File(url[1]);
			if (fileToUpload != null) {

				// Takes the text from the last '.'. For /sdcard/pic.jpg this gives .jpg, which
				// MimeTypeMap turns into jpg and then image/jpeg. With no dot, the whole path is
				// used.
				String suffix = url[1].substring(Math.max(0, url[1].lastIndexOf('.')));

				String extension = MimeTypeMap.getFileExtensionFromUrl(suffix);

				String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

				// The file goes into a multipart part named photo. An unknown type falls back to
				// ContentType.DEFAULT_BINARY, which is application/octet-stream.
				entityBuilder.addBinaryBody("photo", fileToUpload, mimeType != null ? ContentType.create(mimeType)
						: ContentType.DEFAULT_BINARY, fileToUpload.getName());
			}
			HttpEntity entity = entityBuilder.build();
			((HttpPost) httpUrireq).setEntity(entity);

		} else if (isPost) {
		
			httpUrireq = new HttpPost(url[0]);
			
			try {
				// An empty body string leaves the POST without an entity, but the JSON headers
				// below are still set.
				if (!url[1].isEmpty()) {
					((HttpPost) httpUrireq).setEntity(new StringEntity(url[1], "UTF-8"));
				}
			} catch (java.nio.charset.UnsupportedCharsetException e) {
				e.printStackTrace();
			}
			httpUrireq.setHeader("Accept", "application/json");
			httpUrireq.setHeader("Content-type", "application/json");

		} else {
			httpUrireq = new HttpGet(url[0]);
		}
		return httpUrireq;

	}

	/**
	 * Inner exception used only to turn a non-200 status into the NOT_OK result.
	 */
	class NotOkException extends Exception {

		private static final long	serialVersionUID	= 3747558622868105711L;

		public NotOkException(String mssg) {
			super(mssg);
		}
	}
}
