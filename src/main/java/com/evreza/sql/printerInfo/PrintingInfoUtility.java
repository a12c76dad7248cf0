/*
 * Opens a single SQLite table of printing records and logs all of it; the helper creates the table
 * on first open and keeps the database open until Close.
 */
package com.evreza.sql.printerInfo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.DatabaseUtils;
import android.util.Log;

/**
 * The table of printing records (printer, copies, time), with a dump of its rows to the log.
 */
public class PrintingInfoUtility extends SQLiteOpenHelper
{
	private static final String TABLE = "printing_info";

	public PrintingInfoUtility(Context context)
	{
		// Version 1 is fixed, so onUpgrade never runs, and a changed schema reaches only newly
		// created files.
		super(context, "printing_info.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, PRINTER_SERIAL TEXT, COPIES INTEGER, PRINT_TIME TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int iOldVersion, int iNewVersion)
	{
	}

	public void PrintPrintingInfo()
	{
		Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, null);
		// Dumps every row and column at once.
		Log.i("PrintingInfoUtility", DatabaseUtils.dumpCursorToString(cursor));
		cursor.close();
	}

	public void Close()
	{
		close();
	}
}
