/*
 * Process-wide cache of decoded bitmaps that lives until the process ends. Resource ids are keyed
 * by their decimal text and file paths are keyed as given, so each image is decoded once and then
 * reused.
 */
package com.prirara.launchpad.utilities;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Hashtable;

/*	
 * ImageCache will hold the resource image on HashTable.
 */

public class ImageCache {

	private static Hashtable<String, Bitmap>	images	= new Hashtable<String, Bitmap>();

	public static Bitmap getImage(int id, Resources res) {
		String imgID = String.valueOf(id);
		Bitmap bmp = images.get(imgID);
		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(res, id);
			images.put(imgID, bmp);
		}

		return bmp;
	}

	public static Bitmap getImage(String path) {
		Bitmap bmp = images.get(path);
		if (bmp == null) {
			// A failed file decode is not stored, so a missing file is decoded again on every
			// call.
			bmp = BitmapFactory.decodeFile(path);
			if (bmp == null)
				bmp = null;
			else
				images.put(path, bmp);
		}
		return bmp;
	}

}
