package com.evreza.utility;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * File and folder helpers for the app folder on external storage. Paths carry no trailing "/";
 * a path that is not absolute names an asset.
 */
public final class FileUtility
{
	// from Android 10 on, the MediaStore copy of each photo saved, by the photo's path
	private static final Map<String, Uri> s_AlbumCopies = new ConcurrentHashMap<String, Uri>();
	/**
	 * This is set from the application context before any album copy is kept, because
	 * UpdateAlbumCopy reads it.
	 */
	private static volatile ContentResolver s_Resolver = null;

	private FileUtility()
	{
	}

	public static boolean SDCardState()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String GetSDRootPath()
	{
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * The app's own folder on external storage, or its internal files folder when there is none.
	 */
	public static String GetSDAppRootPath(Context context)
	{
		File root = context.getExternalFilesDir(null);
		// getExternalFilesDir gives null when external storage is unavailable.
		return (root != null ? root : context.getFilesDir()).getPath();
	}

	public static boolean IsFromSDCard(Context context, String strPath)
	{
		// An absolute path is a file; anything else names an asset.
		return strPath != null && new File(strPath).isAbsolute();
	}

	public static boolean CreateFolder(String strFolder)
	{
		File folder = new File(strFolder);
		// True when the folder already exists; a plain file at that path gives false.
		return folder.isDirectory() || folder.mkdirs();
	}

	public static boolean FileExist(String strPath)
	{
		return strPath != null && new File(strPath).exists();
	}

	public static boolean DeleteFile(String strPath)
	{
		return strPath != null && new File(strPath).delete();
	}

	/**
	 * Deletes the folder with everything in it.
	 */
	public static void DeleteFolder(String strFolder)
	{
		Delete(new File(strFolder));
	}

	public static void DeleteALLFolder(String strFolder)
	{
		DeleteFolder(strFolder);
	}

	private static void Delete(File file)
	{
		// listFiles is null for a plain file, so recursion stops there. Children go first so each
		// folder is empty when deleted. Failures are ignored.
		File[] children = file.listFiles();
		if(children != null)
		{
			for(File child : children)
			{
				Delete(child);
			}
		}
		file.delete();
	}

	public static String GetFileName(String strPath)
	{
		// With no slash the whole string is returned. Example: "a/b.jpg" gives "b.jpg".
		return strPath.substring(strPath.lastIndexOf('/') + 1);
	}

	public static String GetFileNameWithoutExt(String strPath)
	{
		String strName = GetFileName(strPath);
		int iDot = strName.lastIndexOf('.');
		// Only the last extension is cut. Example: "b.tar.gz" gives "b.tar".
		return iDot < 0 ? strName : strName.substring(0, iDot);
	}

	public static String GetFolderFullPath(String strPath)
	{
		int iSlash = strPath.lastIndexOf('/');
		// Without a slash this gives ""; "/x.jpg" also gives "".
		return iSlash < 0 ? "" : strPath.substring(0, iSlash);
	}

	public static String ChangeFileExt(String strName, String strExt)
	{
		int iDot = strName.lastIndexOf('.');
		// A dot before the last slash belongs to a folder, so the extension is appended. Example:
		// "d.v2/photo" with ".png" gives "d.v2/photo.png".
		return (iDot < 0 || iDot < strName.lastIndexOf('/') ? strName : strName.substring(0, iDot)) + strExt;
	}

	/**
	 * The prefix, a time stamp to the millisecond and the given name or extension.
	 */
	public static String GetNewName(String strName, String strPrefix)
	{
		// Locale.US keeps the digits ASCII. Two names made in the same millisecond with the same
		// arguments are equal.
		return strPrefix + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + strName;
	}

	public static String GetNewNameWithExt(String strExt, String strPrefix)
	{
		return GetNewName(strExt, strPrefix);
	}

	public static boolean SaveBitmap(String strPath, Bitmap bmp, Bitmap.CompressFormat format)
	{
		if(bmp == null)
		{
			return false;
		}

		try(FileOutputStream out = new FileOutputStream(strPath))
		{
			// PNG ignores the quality of 100.
			return bmp.compress(format, 100, out);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public static boolean SaveBitmapAndroidVersion(String strPath, Bitmap bmp, Bitmap.CompressFormat format)
	{
		return SaveBitmap(strPath, bmp, format);
	}

	/**
	 * Saves the photo and adds it to the MediaStore so galleries show it: from Android 10 on as a
	 * copy in the shared Pictures folder, which UpdateAlbumCopy renews when the file changes. Null
	 * when the photo could not be saved.
	 */
	public static Uri SavePhoto(Context context, String strPath, Bitmap bmp, Bitmap.CompressFormat format)
	{
		if(!SaveBitmap(strPath, bmp, format))
		{
			return null;
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, GetFileName(strPath));
		values.put(MediaStore.Images.Media.MIME_TYPE, format == Bitmap.CompressFormat.PNG ? "image/png" : "image/jpeg");
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
		{
			// Before Android 10 the MediaStore row points at the saved file itself.
			values.put(MediaStore.Images.Media.DATA, strPath);
		}
		else
		{
			values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + context.getString(context.getApplicationInfo().labelRes));
		}

		try
		{
			Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// The resolver is set before the map entry and the first copy, because UpdateAlbumCopy
			// needs both.
			if(uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			{
				s_Resolver = context.getApplicationContext().getContentResolver();
				s_AlbumCopies.put(strPath, uri);
				UpdateAlbumCopy(strPath);
			}
			if(uri != null)
			{
				return uri;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// When the insert fails, galleries do not list the photo, and the file Uri stands in.
		return Uri.fromFile(new File(strPath));
	}

	/**
	 * Copies the photo saved at strPath into its MediaStore copy again, when it has one.
	 */
	public static void UpdateAlbumCopy(String strPath) throws IOException
	{
		Uri uri = s_AlbumCopies.get(strPath);
		if(uri == null)
		{
			return;
		}
		// "wt" truncates, so a shorter new file leaves none of the old bytes behind.
		try(OutputStream out = s_Resolver.openOutputStream(uri, "wt");
			InputStream in = new FileInputStream(strPath))
		{
			byte[] buffer = new byte[8192];
			int iRead;
			while((iRead = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, iRead);
			}
		}
	}

	public static void WriteFile(String strPath, String strText)
	{
		// This appends rather than replaces, in the platform's default charset.
		try(FileWriter writer = new FileWriter(strPath, true))
		{
			writer.write(strText);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
}
