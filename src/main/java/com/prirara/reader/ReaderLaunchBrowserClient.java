/*
 * Handles link clicks and page loads in a reader page's WebView, sending each URL by scheme and
 * file extension to the right viewer. Web links open in popup activities, a web document viewer or
 * the media player, or show a toast when offline. File links either turn to another page of the
 * book through the activity, open local documents in external apps with a MIME type, or start the
 * built-in audio, video or image viewers. Most opened resources are first reported to the
 * activity's NativeReaderTinCanHandler, and several paths set isURLOpened and call
 * pageLoadedAfterFragment on the activity after starting the viewer.
 */
package com.prirara.reader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evderex.R;
import com.prirara.launchpad.DocumentsWebViewActivity;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.LaunchPadUtilities;
import com.prirara.launchpad.utilities.WebViewPopUp;

public class ReaderLaunchBrowserClient extends WebViewClient {

	private ReaderFragment readerFragment;
	private ReaderLaunchActivity activity;
	/**
	 * Taken from the activity once at construction and used to record each opened link, video,
	 * audio, animation or document.
	 */
	private NativeReaderTinCanHandler nativeReaderTinCanHandler;

	/**
	 * The fragment must already be attached to a ReaderLaunchActivity, because getActivity() is
	 * cast and used here.
	 */
	public ReaderLaunchBrowserClient(ReaderFragment readerFragment) {		
		this.readerFragment = readerFragment;
		this.activity = (ReaderLaunchActivity) readerFragment.getActivity();		
		this.nativeReaderTinCanHandler = ((ReaderLaunchActivity) readerFragment.getActivity()).getNativeReaderTinCanHandler();				
	}

	/**
	 * Asks the runtime to collect garbage at the start and end of each page load. The runtime
	 * treats this only as a request.
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {		
		super.onPageStarted(view, url, favicon);						
		System.gc();
		System.gc();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);		
		System.gc();
		System.gc();
	}
	
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		return super.shouldInterceptRequest(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		Log.e("shouldOverrideUrlLoading", url);

		System.out.println("=========== url =============  " + url);

		// All http and https links end in true (the WebView does not load them itself), except
		// stylesheets and scripts.
		if (url.startsWith("http")) {

			// Stylesheet and script requests go through the base client's default handling.
			if (url.endsWith("css") || url.endsWith("js")) {
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			// Checked before any viewer starts, so offline users get the toast and nothing opens.
			if (!LaunchPadUtilities.isInternetAvailable()) {
				Toast toast = Toast.makeText(
						this.activity,
						this.activity.getResources().getString(
								R.string.check_internet_message),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return true;
			}

			// Video uses request code 103 and audio uses 102. Both go to the same player dialog
			// under the "video_path" extra.
			if (url.contains(".mp4") || url.contains(".mov")) {

				Intent videoPlayer = new Intent(this.activity, ReaderVideoPlayerDialog.class);
				videoPlayer.putExtra("video_path", url);
				nativeReaderTinCanHandler.setProductResourceAttempt("video", url);
				activity.startActivityForResult(videoPlayer, 103);

			} else if (url.contains(".mp3") || url.contains(".wav") || url.contains(".ogg")) {
				
				Intent videoPlayer = new Intent(this.activity, ReaderVideoPlayerDialog.class);
				videoPlayer.putExtra("video_path", url);
				nativeReaderTinCanHandler.setProductResourceAttempt("audio", url);
				activity.startActivityForResult(videoPlayer, 102);				
				
			} else if (url.contains(".txt") || url.contains(".xls")
					|| url.contains(".xlsx") || url.contains(".pdf")
					|| url.contains(".doc") || url.contains(".docx")
					|| url.contains(".ppt") || url.contains(".pptx")
					|| url.contains(".pot")) {

				// Only URLs ending in .pdf use the web document viewer; other office and text
				// files open in the WebViewPopUp with request code 104.
				if (url.endsWith(".pdf")) {
					openWebDocument(url);									
				} else {
					Intent urlToDownIntent = new Intent(this.activity, WebViewPopUp.class);
					urlToDownIntent.putExtra("LoadURL", url);					
					nativeReaderTinCanHandler.setProductResourceAttempt("link", url);
					readerFragment.readerAct.isURLOpened = true;					
					activity.startActivityForResult(urlToDownIntent,104);
					activity.pageLoadedAfterFragment(readerFragment);
				}
				
			} else {

				// Any other web link opens in the popup activity rather than inside the book page.
				Intent urlToDownIntent = new Intent(this.activity, WebViewPopUp.class);
				urlToDownIntent.putExtra("LoadURL", url);
				nativeReaderTinCanHandler.setProductResourceAttempt("link", url);
				readerFragment.readerAct.isURLOpened = true;
				activity.startActivityForResult(urlToDownIntent, 104);
				activity.pageLoadedAfterFragment(readerFragment);
			}			
			
			return true;
		} else if (url.startsWith("file")) {
			
			// These file URLs load in the page itself, except simulation animations, which are
			// handled below.
			if (url.contains("index.html")
					|| url.contains("about:blank")|| url.contains("?iframe")) {

				// Animations are opened in a WebViewPopUp even if the request is to load the animation initially..
				if(url.contains("index.html") && url.contains("?simulation=true")){
					
					// Reported as an animation and shown in the popup with request code 104,
					// consuming the URL.
					Intent urlToDownIntent = new Intent(this.activity, WebViewPopUp.class);
					urlToDownIntent.putExtra("LoadURL", url);
					nativeReaderTinCanHandler.setProductResourceAttempt("animation", url);
					readerFragment.readerAct.isURLOpened = true;
					activity.startActivityForResult(urlToDownIntent, 104);
					activity.pageLoadedAfterFragment(readerFragment);
					return true;
				}else{
					return super.shouldOverrideUrlLoading(view, url);
				}
				
			} else {
				try {
					if (url.contains(".html") || url.contains(".htm")
							|| url.contains(".xhtm") || url.contains(".xhtml")) {
						// Links to pages of the book move to the linked page
						String[] pathArray = url.split("/");
						boolean moved = false;

						if (pathArray.length >= 2) {
							moved = moveToPage(pathArray[pathArray.length - 1]);
						}

						// If no spine item has that file name, activity pages open in the popup
						// (request code 106) and any other HTML falls through.
						if (!moved) {
							if (url.toLowerCase().endsWith("activity.html".toLowerCase())) {
								Intent urlToDownIntent = new Intent(this.activity, WebViewPopUp.class);
								urlToDownIntent.putExtra("LoadURL", url);
								nativeReaderTinCanHandler.setProductResourceAttempt("animation", url);
								readerFragment.readerAct.isURLOpened = true;
								activity.startActivityForResult(urlToDownIntent, 106);
								activity.pageLoadedAfterFragment(readerFragment);								
							} else {
								// Returning false lets the WebView load the HTML page itself.
								return false;
							}
						}

					} else if (url.contains(".pdf")) {

						// PDFs pass true to askToDownloadApp, while the other document types below
						// pass false, when no app can handle the intent.
						try {
							
							Intent intent = new Intent();						
							intent.setAction(android.content.Intent.ACTION_VIEW);
							String type = "application/pdf";
							String pdfDocElink = recorrectPath(url);
							
							intent.setDataAndType(Uri.parse(pdfDocElink), type);							
							nativeReaderTinCanHandler.setProductResourceAttempt("document", pdfDocElink);							
							readerFragment.readerAct.isURLOpened = true;
							
							activity.startActivity(intent);							
						} catch (ActivityNotFoundException e) {
							LaunchPadUtilities.getLaunchPadUtilitiesInstance(this.activity).askToDownloadApp(this.activity, true);
						}

					} else if (url.contains(".doc") || url.contains(".docx")) {

						// ".docx" also contains ".doc", so this one test covers both; the same
						// holds for ".xlsx" and ".xls" below.
						try {
							
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							String type = "application/msword";
							String docLink = recorrectPath(url);

							intent.setDataAndType(Uri.parse(docLink), type);
							nativeReaderTinCanHandler.setProductResourceAttempt("document", docLink);																						
							
							activity.startActivity(intent);
							
						} catch (ActivityNotFoundException e) {
							LaunchPadUtilities.getLaunchPadUtilitiesInstance(this.activity).askToDownloadApp(this.activity, false);
						}

					} else if (url.contains(".ppt") || url.contains(".pptx")
							|| url.contains(".pot")) {

						try {
							
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							String type = "application/vnd.ms-powerpoint";
							String pPtLink = recorrectPath(url);

							intent.setDataAndType(Uri.parse(pPtLink), type);
							nativeReaderTinCanHandler.setProductResourceAttempt("document", pPtLink);																						
							
							activity.startActivity(intent);
							
						} catch (ActivityNotFoundException e) {
							LaunchPadUtilities.getLaunchPadUtilitiesInstance(this.activity).askToDownloadApp(this.activity, false);
						}

					} else if (url.contains(".xls") || url.contains(".xlsx")) {

						try {

							Intent intent = new Intent();						
							intent.setAction(android.content.Intent.ACTION_VIEW);
							String type = "application/vnd.ms-excel";														
							String xlsLink = recorrectPath(url);
							
							intent.setDataAndType(Uri.parse(xlsLink), type);
							nativeReaderTinCanHandler.setProductResourceAttempt("document", xlsLink);
																						
							activity.startActivity(intent);
							
						} catch (ActivityNotFoundException e) {
							LaunchPadUtilities.getLaunchPadUtilitiesInstance(this.activity).askToDownloadApp(this.activity, false);
						}

					} else if (url.contains(".txt")) {

						try {

							Intent intent = new Intent();							
							intent.setAction(android.content.Intent.ACTION_VIEW);
							String type = "text/plain";
							String txtLink = recorrectPath(url);

							intent.setDataAndType(Uri.parse(txtLink), type);
							nativeReaderTinCanHandler.setProductResourceAttempt("document", txtLink);																						
							
							activity.startActivity(intent);
							
						} catch (ActivityNotFoundException e) {
							LaunchPadUtilities.getLaunchPadUtilitiesInstance(this.activity).askToDownloadApp(this.activity, false);
						}

					
					} else if (url.contains(".mp4") || url.contains(".mov")) {

						Intent videoPlayer = new Intent(this.activity,ReaderVideoPlayerDialog.class);					
						videoPlayer.putExtra("video_path", url);		
						
						nativeReaderTinCanHandler.setProductResourceAttempt("video", url);						
						activity.startActivityForResult(videoPlayer,103);

					} else if (url.contains(".mp3") || url.contains(".wav") 
							|| url.contains(".ogg")) {
					
						// Local audio goes to ReaderAudioPlayer instead of the video dialog, with
						// a display name formatted by the activity.
						Intent videoPlayer = new Intent(this.activity,ReaderAudioPlayer.class);						
						videoPlayer.putExtra("audio_path", url);
						videoPlayer.putExtra("audio_name",activity.formatName(url));
						nativeReaderTinCanHandler.setProductResourceAttempt("audio", url);						
						activity.startActivityForResult(videoPlayer, 102);
						
					} else if(url.contains(".png") || url.contains(".jpg") || url.contains(".jpeg")) {
											
						// Images are shown in the popup with the rebuilt storage path, but
						// reported with the original URL.
						Intent urlToDownIntent = new Intent(this.activity,WebViewPopUp.class);	
						urlToDownIntent.putExtra("LoadURL", recorrectPath(url));						
						
						nativeReaderTinCanHandler.setProductResourceAttempt("animation", url);						
						activity.startActivity(urlToDownIntent);						
						
					} else if (url.startsWith("android://")) {
						// Nothing to do for android:// links
					} else {
						
						// Any other local file type only shows a toast.
						Toast toast = Toast.makeText(activity, activity.getString(R.string.unsupported_file_format), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} catch (Exception e) {
					// Exceptions from path rebuilding or intent setup are printed here, and the
					// URL is still consumed below.
					e.printStackTrace();
				}
				// Every local URL handled in this branch is consumed, except the unmatched HTML
				// case that returned false above.
				return true;
			}
		}
		// Links with any other scheme end here, so their result comes from the
		// base client.
		return super.shouldOverrideUrlLoading(view, url);
	}

	/**
	 * Shows a web PDF through the Google Docs viewer by appending the link to its URL, using
	 * request code 1000.
	 */
	private void openWebDocument(String docLink) {
		
		String googledoc = "http://docs.google.com/gview?url="+docLink;		

		Intent webActivity = new Intent(activity, DocumentsWebViewActivity.class);
		webActivity.putExtra("docpath", googledoc);
		readerFragment.readerAct.isURLOpened = true;
		activity.startActivityForResult(webActivity, 1000);
		activity.pageLoadedAfterFragment(readerFragment);
	}

	// The method to move the index to the appropriate page number 
	public boolean moveToPage(String strPath) {
		
		boolean moved = false;
		
		// A negative result means no spine item matches the file name, so the caller can try other
		// handling.
		int currentPageIndex = activity.getContentInfoForFileName(strPath);

		if (currentPageIndex < 0) {
			return false;
		}

		/*If the HTML contains any link, the HTML switches to the respective 
		 * page especially for the book mode.If the page contains an even index,
		 * for the HTML to show the proper result for the left & right sides 
		 * of the book, always we need to subtract 1 from the current page 
		 * with an even no.Or else 2 times the same page will be rendered */
				
		if (HTMLPageCreator.isTwoPageView(activity)) {
			// Example: in two-page view, index 4 becomes 3 and index 3 stays 3, so either page of
			// the spread 3 and 4 leads to the same spread. Index 0 stays 0.
			if (currentPageIndex == 0) {
				currentPageIndex = 0;
			} else if (currentPageIndex % 2 == 0) {
				currentPageIndex =  currentPageIndex - 1;
			}
		} 
		
		// Right-to-left books mirror the index: with 10 spine items, index 2 becomes 7.
		if (activity.bookNavigationDirectionType.equals("rtl")) {			
			currentPageIndex = activity.spineArrayList.size() - 1 - currentPageIndex;
			activity.moveToPage(currentPageIndex);
		} else {
			activity.moveToPage(currentPageIndex);				
		}									 							

		moved = true;

		return moved;
	}

	/**
	 * Web URLs are returned unchanged. Local URLs are rebuilt under the app's external-storage
	 * content folder for the current product.
	 */
	private String recorrectPath(String path) {	
		
		String recorrectedPath = path;
				
		if (!path.startsWith("http")) {			
			String storagePath = Environment.getExternalStorageDirectory().getPath();
			String contentPath = "/Android/data/" + LaunchPadConstants.APP_PACKAGE_NAME + "/content/en/";
			String productID = readerFragment.getArguments().getString("id");				
			
			recorrectedPath = "file://" + storagePath + contentPath + productID + path.substring(path.indexOf(activity.isOPSFolder ? "/OPS" : "/OEBPS"), path.length());						
		 }
		
		return recorrectedPath;
	}
}
