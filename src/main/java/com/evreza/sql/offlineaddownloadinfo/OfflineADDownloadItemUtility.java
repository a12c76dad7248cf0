package com.evreza.sql.offlineaddownloadinfo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The table of ads downloaded for offline showing, with a dump of one column of its rows to the
 * log.
 */
public class OfflineADDownloadItemUtility extends SQLiteOpenHelper
{
	private static final String TABLE = "offline_ad_download_item";

	/**
	 * The database version is 1. onCreate runs only when the file does not exist yet.
	 */
	public OfflineADDownloadItemUtility(Context context)
	{
		super(context, "offline_ad_download_item.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, AD_NAME TEXT, AD_PATH TEXT, _AD_SHOW_COUNT INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int iOldVersion, int iNewVersion)
	{
	}

	/**
	 * Logs each ad's name with the value of the given column.
	 */
	public void PrintOADDI(String strColumn)
	{
		// strColumn goes into the projection as given, so it must name a column of this table,
		// such as AD_PATH or _AD_SHOW_COUNT. AD_NAME is always index 0 of the cursor.
		Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"AD_NAME", strColumn}, null, null, null, null, null);
		while(cursor.moveToNext())
		{
			// getString gives an INTEGER column as its digits, so the show count logs as text.
			Log.i("OfflineADDownloadItemUtility", cursor.getString(0) + " " + strColumn + ": " + cursor.getString(1));
		}
		cursor.close();
	}

	public void Close()
	{
		close();
	}
}
