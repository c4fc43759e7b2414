/*
 * Builds a save path by appending the string resource R.string.directory directly to the external
 * storage root path, with no separator inserted between them.
 */
package com.bramerel.collage.musically.grid.a;

import android.content.Context;
import android.os.Environment;

import collage.sunset.photo.frames.R;

public class StorageDirs {
	
	public static String getStoragePath(Context context) {
		String savePath = Environment.getExternalStorageDirectory()
				.toString() + context.getString(R.string.directory);
		return savePath;
	}
}
