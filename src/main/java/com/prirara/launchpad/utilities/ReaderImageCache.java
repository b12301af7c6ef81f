/*
 * Static map of bitmaps decoded from file paths, reused across calls until releaseMemory empties
 * it.
 */
package com.prirara.launchpad.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

/*	
 * ReaderImageCache will hold the resource image into memory.
 */

public class ReaderImageCache {

	private static Map<String, Bitmap>	readerImages	= new HashMap<String, Bitmap>();

	public static Bitmap getImage(String imgName) {

		Bitmap bmp = (Bitmap) readerImages.get(imgName);
		if (bmp == null) {
			bmp = BitmapFactory.decodeFile(imgName);

		}
		// A failed decode stores null under the name, so the next call for that name decodes
		// again.
		readerImages.put(imgName, bmp);
		return bmp;
	}

	public static void releaseMemory() {
		readerImages.clear();
	}

}
