/*
 * file URIs give their path directly and content URIs give the first row's DATA column from the
 * resolver. Any other scheme, or none, gives null.
 */
package com.prinotra.android.YouFace.libapi;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path behind a URI, or null when it has none.
 */
public class UriToUrl {
	public static String get(Context context, Uri uri) {
		if("file".equals(uri.getScheme()))
			return uri.getPath();
		if(!"content".equals(uri.getScheme()))
			return null;

		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// A null cursor or an empty result leaves path null.
		if(cursor!=null) {
			if(cursor.moveToFirst())
				path = cursor.getString(0);
			cursor.close();
		}
		return path;
	}
}
