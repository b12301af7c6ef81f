/*
 * Handles the result of picking or capturing media for an assessment attachment. Gallery picks are
 * checked by extension and size, then copied beside the source under a name built from the user
 * name and a timestamp; recorded videos (request code 5000) are copied into DCIM/Camera with an
 * .mp4 name. Each copy runs on a background thread while a progress dialog shows, and a Handler
 * created on the calling thread dismisses it and reports failure. initialURI must be set by the
 * code launching the camera for the camera branch to be taken.
 */
package com.prirara.launchpad.assessments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.Toast;

import com.evderex.R;
import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.utilities.LaunchPadUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AttachmentBrowserUtility {

	Activity mActivity;
	/**
	 * Non-null only while a camera capture is pending; it selects the camera branch and is reset
	 * once that result is handled.
	 */
	Uri initialURI;

	String chooseVideo = "CHOOSEVIDEO";

	public AttachmentBrowserUtility(Activity activity) {

		mActivity = activity;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Collapsed before the result code check, so it happens even when the user cancels.
		if (LaunchPadConstants.menuItem != null)
			LaunchPadConstants.menuItem.collapseActionView();

		if (resultCode != Activity.RESULT_OK)
			return;

		// Any request code other than 5000 goes to the camera or gallery handling.
		if (requestCode != 5000) {

			///// CASE OF COPYING THE FILE SELECTED FROM CAMERA //////

			if (initialURI != null) {
				System.out.println("----- CASE OF RESOURCE FROM CAMERA -----");
				System.out.println("initialURI   " + initialURI);
				String selectedMediaPath = initialURI.toString();
				// Strips the scheme so only the file path remains for the extension check.
				selectedMediaPath = selectedMediaPath.replace("file://", "");
				System.out.println("selectedMediaPath    " + selectedMediaPath);
				
				// Camera results are only checked by extension here; in both outcomes initialURI
				// is cleared so the next result is treated as a gallery pick.
				if(!selectedMediaPath.endsWith(".jpg") && !selectedMediaPath.endsWith(".png") && !selectedMediaPath.endsWith(".mp4")
						&& !selectedMediaPath.endsWith(".mp3") && !selectedMediaPath.endsWith(".mov") && !selectedMediaPath.endsWith(".jpeg")
						&& !selectedMediaPath.endsWith(".bmp")){

					LaunchPadUtilities.showMessageAlert(-1, mActivity.getString(R.string.APP_NAME),
							mActivity.getResources().getString(R.string.ID_FILE_FORMAT_NOT_SUPPORTED_MSG), mActivity);
					initialURI = null;
				}
				else{
					initialURI = null;
				}

			} else {

				///// CASE OF COPYING THE FILE SELECTED FROM GALLERY //////

				System.out.println("----- CASE OF SELECTION FROM GALLERY -----");
				Uri picUri = data.getData();
				final String selectedMediaPath = getPath(picUri);
				// A null path means the media store gave no file path, and it is reported the same
				// way as an unsupported format.
				if(selectedMediaPath == null || !selectedMediaPath.endsWith(".jpg") && !selectedMediaPath.endsWith(".png") && !selectedMediaPath.endsWith(".mp4")
						&& !selectedMediaPath.endsWith(".mp3") && !selectedMediaPath.endsWith(".mov") && !selectedMediaPath.endsWith(".jpeg")
						&& !selectedMediaPath.endsWith(".bmp")){

					LaunchPadUtilities.showMessageAlert(-1, mActivity.getString(R.string.APP_NAME),
							mActivity.getResources().getString(R.string.ID_FILE_FORMAT_NOT_SUPPORTED_MSG), mActivity);
				}
				else{

				int lastIndexOfDot = selectedMediaPath.lastIndexOf(".");
				// The extension keeps its dot, e.g. ".jpg" from "/sdcard/DCIM/a.jpg", so it can be
				// appended directly to the new name.
				String fileExtension = selectedMediaPath.substring(lastIndexOfDot, selectedMediaPath.length());
				int lastIndexOfSlash = selectedMediaPath.lastIndexOf("/");
				final String fileNameOfAttachment = "ASGN-abcd_"+ LaunchPadConstants.loginnDetails.getUserName() + "_"
						+ convertTimeStampToDate() + fileExtension;
				// The copy goes into the same folder as the source, e.g.
				// "/sdcard/DCIM/ASGN-abcd_<user>_<timestamp>.jpg".
				final String newCopyFilePath =selectedMediaPath.substring(0, lastIndexOfSlash)+"/" +fileNameOfAttachment;

				File file = new File(selectedMediaPath);
				// for feteching size in KB
				int file_size = Integer.parseInt(String.valueOf(file.length() / 1024));
				System.out.println("file_size   " + file_size);

				if (selectedMediaPath.endsWith(".mp4") || selectedMediaPath.endsWith(".mov")) {

					// Limits are in KB: 30 * 1024 KB is 30 MB for video, 10 MB for audio below and
					// 4 MB for images, so the 4882 KB example fails the image limit.
					if (file_size > 30 * 1024) {
						Toast toast = Toast.makeText(mActivity, mActivity.getResources()
								.getString(R.string.VIDEO_SIZE_30_MB), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
				} else if (selectedMediaPath.endsWith(".mp3")) {
					if (file_size > 10 * 1024) {
						Toast toast = Toast.makeText(mActivity, mActivity.getResources()
								.getString(R.string.AUDIO_SIZE_10_MB), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
				} else if (selectedMediaPath.endsWith(".jpg") || selectedMediaPath.endsWith(".png") || selectedMediaPath.endsWith(".bmp")
						|| selectedMediaPath.endsWith(".jpeg")) {
					if (file_size > 4 * 1024) {
						Toast toast = Toast.makeText(mActivity, mActivity.getResources()
								.getString(R.string.IMAGE_SIZE_4_MB), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
				}
				
				// Shown on the UI thread before the copy starts; the handler below dismisses it
				// when the copy thread reports back.
				final ProgressDialog show = ProgressDialog.show(mActivity,
						"",mActivity.getResources().getString(R.string.PLEASE_WAIT));


				// Created here on the UI thread, so its messages run there even though the copy
				// thread sends them; what 1 means the copy threw an IOException.
				final Handler handler = new Handler() {
					public void handleMessage(Message msg) {

						try {
							// Dismissal is guarded and wrapped because the activity may have gone
							// away while the copy ran.
							if (show != null && show.isShowing()) {
								show.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (msg.what == 1) {
							LaunchPadUtilities.showMessageAlert(-1, mActivity.getString(R.string.APP_NAME),
									mActivity.getString(R.string.ACTION_NOT_COMPLETED), mActivity);
							return;
						}

						if(!newCopyFilePath.endsWith(".jpg") && !newCopyFilePath.endsWith(".png") && !newCopyFilePath.endsWith(".mp4")
								&& !newCopyFilePath.endsWith(".mp3") && !newCopyFilePath.endsWith(".mov") && !newCopyFilePath.endsWith(".jpeg")
								&& !newCopyFilePath.endsWith(".bmp")){

							LaunchPadUtilities.showMessageAlert(-1, mActivity.getString(R.string.APP_NAME),
									mActivity.getResources().getString(R.string.ID_FILE_FORMAT_NOT_SUPPORTED_MSG), mActivity);
						}
					}
				};

				// copy off the UI thread, then notify the handler
				new Thread() {
					public void run() {
						try {
							copy(selectedMediaPath, newCopyFilePath);
							// The handler is notified after the copy, successful or not, and
							// then dismisses the dialog.
							handler.sendEmptyMessage(0);
						} catch (IOException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1);
						}
					}
				}.start();

			}
			}
		} else if (requestCode == 5000) {

			///// CASE OF COPYING THE FILE SELECTED FROM CAMERA //////

			System.out.println("----- CASE OF CREATING VIDEO -----");
			// The recorded video's content URI is resolved through the media store to a real file
			// path before copying.
			Uri selectedImageUri = data.getData();

			final String videoActualSDCardPath =getPath(selectedImageUri);
			if (videoActualSDCardPath == null) {
				LaunchPadUtilities.showMessageAlert(-1, mActivity.getString(R.string.APP_NAME),
						mActivity.getString(R.string.ACTION_NOT_COMPLETED), mActivity);
				return;
			}
			final String fileName = "ASGN-abcd_" + LaunchPadConstants.loginnDetails.getUserName() + "_"
					+ convertTimeStampToDate() + ".mp4";
			// The video is always given an .mp4 name under DCIM/Camera on external storage,
			// whatever the source extension.
			final File videoPath = new File(Environment.getExternalStorageDirectory(),"DCIM/Camera/" + fileName);

			final ProgressDialog videoCopyProgressDialog = ProgressDialog.show(mActivity, "",
					mActivity.getResources().getString(R.string.PLEASE_WAIT));
			
			// Runs on the UI thread like the gallery handler: it dismisses the dialog, then alerts
			// on what 1.
			final Handler videoCopyHandler = new Handler() {
				public void handleMessage(Message msg) {

					try {
						if (videoCopyProgressDialog != null && videoCopyProgressDialog.isShowing()) {
							videoCopyProgressDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (msg.what == 1) {
						LaunchPadUtilities.showMessageAlert(-1, mActivity.getString(R.string.APP_NAME),
								mActivity.getString(R.string.ACTION_NOT_COMPLETED), mActivity);
						return;
					}

					if(!videoPath.getAbsolutePath().endsWith(".mp4") && !videoPath.getAbsolutePath().endsWith(".mov")){
						LaunchPadUtilities.showMessageAlert(-1, mActivity.getString(R.string.APP_NAME),
								mActivity.getResources().getString(R.string.ID_FILE_FORMAT_NOT_SUPPORTED_MSG), mActivity);
					}

				}
			};

			
			// copy off the UI thread, then notify the handler
			new Thread() {
				public void run() {
					try {
						copy(videoActualSDCardPath, videoPath.getAbsolutePath());
						videoCopyHandler.sendEmptyMessage(0);
					} catch (IOException e) {
						e.printStackTrace();
						videoCopyHandler.sendEmptyMessage(1);
					}
				}
			}.start();

		}

	}
	
	/**
	 * Formats the current time with LaunchPadConstants.DATE_FORMAT_6 in the default locale, then
	 * drops every colon and turns every space into an underscore; for example "10:15 AM" becomes
	 * "1015_AM", giving a string usable in file names.
	 */
	public String convertTimeStampToDate(){

		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(LaunchPadConstants.DATE_FORMAT_6, Locale.getDefault());
		String timeStamp=sdf.format(date).replaceAll(":", "").replace(" ", "_");
		System.out.println("TIMESTAMP >>>>>> "+timeStamp);
		return timeStamp;
	}

	public void copy(String srcPath, String dstPath) throws IOException {

		File src = new File(srcPath.replace("file:///", ""));
		File dst = new File(dstPath.replace("file:///", ""));
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		// read returns -1 at the end of the file, which ends the loop.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		out.flush();
		out.close();
		in.close();

	}

	/**
	 * helper to retrieve the path of an image URI
	 */
	public String getPath(Uri uri) {
		String uriString = uri.toString();
		String fileURI = "file:///storage/emulated/";
		if (uriString.startsWith(fileURI)) {
			return uri.getPath();
		}
		// otherwise look the file path up in the media store
		String[] projection = { MediaStore.Images.Media.DATA };
		// Other URIs are looked up by their DATA column; the result is null when the query gives
		// no cursor or no row.
		Cursor cursor = mActivity.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					return cursor.getString(column_index);
				}
			} finally {
				// Closed in finally so the cursor is released even if the column lookup throws.
				cursor.close();
			}
		}
		return null;
	}


}
