package com.prirara.launchpad.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

/* 
 * BitmapWorkerTask class will retrieve the bitmap data in a background thread and when its done, sets it into image view.
 */

public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

	private final WeakReference<ImageView>			imageViewReference;
	private final WeakReference<Button>				buttonReference;
	private final WeakReference<LinearLayout>		layoutReference;
	private String									filePath	= null;

	public BitmapWorkerTask(ImageView imageView, Button button, LinearLayout linearLayout) {
		// Use a WeakReference to ensure the ImageView can be garbage collected
		if (imageView != null) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		} else {
			imageViewReference = null;
		}

		if (button != null) {
			buttonReference = new WeakReference<Button>(button);
		} else {
			buttonReference = null;
		}

		if (linearLayout != null) {
			layoutReference = new WeakReference<LinearLayout>(linearLayout);
		} else {
			layoutReference = null;
		}
	}

	// decode image in background.
	@Override
	protected Bitmap doInBackground(String... params) {
		filePath = params[0];
		if ((filePath != null) && (!filePath.equalsIgnoreCase(""))) {
			return BitmapFactory.decodeFile(filePath);
		} else {
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	// once complete, see if ImageView is still around and set bitmap.
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if ((imageViewReference != null) && (bitmap != null)) {
			ImageView imageView = imageViewReference.get();
			if (imageView != null) {

				imageView.setImageBitmap(bitmap);
			}
		}

		if ((buttonReference != null) && (bitmap != null)) {
			Button button = (Button) buttonReference.get();
			if (button != null)
				button.setBackground(new BitmapDrawable(null, bitmap));
		}

		if ((layoutReference != null) && (bitmap != null)) {
			LinearLayout linearLayout = (LinearLayout) layoutReference.get();
			if (linearLayout != null)
				linearLayout.setBackground(new BitmapDrawable(null, bitmap));
		}
	}
}
