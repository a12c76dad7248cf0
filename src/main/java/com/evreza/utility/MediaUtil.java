package com.evreza.utility;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * MediaStore helper.
 */
public class MediaUtil
{
	/**
	 * The id of the album (bucket) holding the photo, or null when the MediaStore does not know it.
	 */
	public static String GetAlbumID(Context context, String strPhotoPath)
	{
		// The path must match the stored DATA value exactly; with several rows, the first row's
		// bucket is returned.
		try(Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.BUCKET_ID}, MediaStore.Images.Media.DATA + "=?", new String[]{strPhotoPath}, null))
		{
			if(cursor != null && cursor.moveToFirst())
			{
				return cursor.getString(0);
			}
		}
		return null;
	}
}
