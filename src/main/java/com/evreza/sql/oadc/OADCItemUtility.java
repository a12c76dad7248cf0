package com.evreza.sql.oadc;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The table of offline ad show counts waiting to be reported, with a dump of its rows to the log.
 */
public class OADCItemUtility extends SQLiteOpenHelper
{
	/**
	 * One table in its own database file; onCreate runs only when that file is first made.
	 */
	private static final String TABLE = "oadc_item";

	public OADCItemUtility(Context context)
	{
		super(context, "oadc_item.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, AD_NAME TEXT, SHOW_COUNT INTEGER, SHOW_DATE TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int iOldVersion, int iNewVersion)
	{
	}

	public void PrintOADC()
	{
		// Every column of every row is dumped at once. The cursor is closed once its text is
		// built.
		Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, null);
		Log.i("OADCItemUtility", DatabaseUtils.dumpCursorToString(cursor));
		cursor.close();
	}

	public void Close()
	{
		close();
	}
}
