/*
 * Turns an image Uri into a file path. File Uris give their path directly. Document Uris become an
 * external storage path, a downloads Uri or a MediaStore image query. The resulting content Uri is
 * queried for its DATA column.
 */
package com.belmebex.herbuy101.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 由图片的Uri得到文件路径
 */
public class PicHelper {

	/** 不能得到路径时为null */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String selection = null;
		String[] selectionArgs = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			String id = DocumentsContract.getDocumentId(uri);
			String[] split = id.split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// The document id has the form prefix:path. For example, primary:DCIM/a.jpg yields
				// DCIM/a.jpg under the external storage root.
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && id.matches("\\d+")) {
				uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
			} else {
				uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				selection = "_id=?";
				// Other documents are looked up by the part after the last colon, so image:42
				// queries _id 42.
				selectionArgs = new String[] { split[split.length - 1] };
			}
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, selection,
					selectionArgs, null);
			// A null cursor, no row or any exception all give null.
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
