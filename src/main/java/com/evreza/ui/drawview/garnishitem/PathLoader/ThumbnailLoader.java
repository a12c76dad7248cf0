package com.evreza.ui.drawview.garnishitem.PathLoader;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;
import com.evreza.utility.FileUtility;
import com.evreza.utility.PringoConvenientConst;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Lists paths off the UI thread into the caller's lists: thumbnails of a folder on storage and
 * of one in the assets (replacing the list's paths), or the MediaStore albums, or the photos of
 * one album. The lists are filled on the UI thread once the listing is done, then
 * BeforeLoadFinish and LoadFinish run there; a stopped loader touches neither.
 */
public abstract class ThumbnailLoader extends AsyncTask<String, Void, Void>
{
	protected Context m_Context = null;
	protected GarnishSecurity m_Security = null;
	protected LoadFinishListener m_LoadFinishListener = null;
	protected ArrayList<String> m_strThumbnailPathList = null;

	/**
	 * Read only on the UI thread, in onPostExecute.
	 */
	private boolean m_boStop = false;
	protected String m_strSDFolder = null;
	private String m_strAssetsFolder = null;
	private final ArrayList<String> m_strSDPathList = new ArrayList<String>();
	private final ArrayList<String> m_strAssetsPathList = new ArrayList<String>();

	private String m_strAlbumID = null;
	private ArrayList<String> m_strAlbumNameList = null;
	private ArrayList<String> m_strAlbumIDList = null;
	private ArrayList<String> m_strPhotoPathList = null;
	private ArrayList<Long> m_lPhotoIDList = null;
	private ArrayList<Long> m_lEditPhotoIDList = null;
	/**
	 * The Found lists are filled on the background thread and handed to the caller's lists only in
	 * onPostExecute. This way the caller's lists are touched only on the UI thread.
	 */
	private final ArrayList<String> m_strFoundNameList = new ArrayList<String>();
	private final ArrayList<String> m_strFoundIDList = new ArrayList<String>();
	private final ArrayList<String> m_strFoundPathList = new ArrayList<String>();
	private final ArrayList<Long> m_lFoundIDList = new ArrayList<Long>();
	private final ArrayList<Long> m_lFoundEditIDList = new ArrayList<Long>();

	public ThumbnailLoader(Context context, GarnishSecurity security, LoadFinishListener listener)
	{
		m_Context = context;
		m_Security = security;
		m_LoadFinishListener = listener;
	}

	public abstract void BeforeLoadFinish();

	public abstract void LoadFinish();

	/**
	 * The files of a folder on storage, then those of a folder in the assets; a path of the
	 * wrong kind is skipped.
	 */
	public void LoadThumbnailFromSDCardAndAssets(String strSDFolder, String strAssetsFolder, ArrayList<String> strPathList)
	{
		// Only the fields are set here. The listing runs when the task is executed, and a loader
		// can be executed only once.
		m_strSDFolder = strSDFolder;
		m_strAssetsFolder = strAssetsFolder;
		m_strThumbnailPathList = strPathList;
	}

	public void LoadThumbnailFromAssets(String strAssetsFolder, ArrayList<String> strPathList)
	{
		LoadThumbnailFromSDCardAndAssets(null, strAssetsFolder, strPathList);
	}

	/**
	 * One entry an album: its name and id, and the path and id of its newest photo.
	 */
	public void LoadAlbum(ArrayList<String> strAlbumNameList, ArrayList<String> strAlbumIDList, ArrayList<String> strPhotoPathList, ArrayList<Long> lPhotoIDList)
	{
		m_strAlbumNameList = strAlbumNameList;
		m_strAlbumIDList = strAlbumIDList;
		m_strPhotoPathList = strPhotoPathList;
		m_lPhotoIDList = lPhotoIDList;
	}

	/**
	 * The photos of the album, oldest first; the edit list gets the ids of those the editor saved.
	 */
	public void LoadPhoto(ArrayList<String> strPhotoPathList, ArrayList<Long> lPhotoIDList, ArrayList<Long> lEditPhotoIDList, String strAlbumName, String strAlbumID)
	{
		m_lEditPhotoIDList = lEditPhotoIDList;
		LoadPhoto(strPhotoPathList, lPhotoIDList, strAlbumName, strAlbumID);
	}

	public void LoadPhoto(ArrayList<String> strPhotoPathList, ArrayList<Long> lPhotoIDList, String strAlbumName, String strAlbumID)
	{
		m_strPhotoPathList = strPhotoPathList;
		m_lPhotoIDList = lPhotoIDList;
		m_strAlbumID = strAlbumID;
	}

	/**
	 * The paths that came from storage (true) or from the assets (false).
	 */
	public ArrayList<String> GetPathFromWhat(boolean boFromSDCard)
	{
		// A copy, so the caller may change it without touching the loader's own list.
		return new ArrayList<String>(boFromSDCard ? m_strSDPathList : m_strAssetsPathList);
	}

	/**
	 * Takes the storage paths out of the list and puts the verified catalogs of the folder first,
	 * newest first, once the expired ones are removed.
	 */
	protected void PutVerifiedSDPathFirst(String strCatThumbFolder)
	{
		ArrayList<String> SDPathList = GetPathFromWhat(true);
		// The list still holds the storage paths added in onPostExecute; they are replaced by the
		// verified ones below.
		m_strThumbnailPathList.removeAll(SDPathList);
		m_Security.CheckExpire(SDPathList);

		ArrayList<SortThumbnailByDate> ByDateSDPathList = new ArrayList<SortThumbnailByDate>();
		for(String path : m_Security.GetAllVerifyItemName(strCatThumbFolder))
		{
			ByDateSDPathList.add(new SortThumbnailByDate(path));
		}
		Collections.sort(ByDateSDPathList);

		for(SortThumbnailByDate ByDateSDPath : ByDateSDPathList)
		{
			// Each path goes in at index 0, so the list ends up in the reverse of the sorted
			// order, ahead of the asset paths.
			m_strThumbnailPathList.add(0, ByDateSDPath.toString());
		}
	}

	public void Stop()
	{
		m_boStop = true;
		// cancel(false) lets a listing that is running finish instead of interrupting it. The flag
		// makes sure its result fills no list.
		cancel(false);
	}

	@Override
	protected Void doInBackground(String... params)
	{
		// The branches are checked in this order because LoadAlbum also sets the photo list. The
		// album check must come before the photo check, or an album load would run the photo
		// query.
		if(m_strThumbnailPathList != null)
		{
			// Each folder is listed only if it is of the matching kind. An asset folder passed as
			// the storage folder, or the other way round, is skipped.
			if(m_strSDFolder != null && FileUtility.IsFromSDCard(m_Context, m_strSDFolder))
			{
				// list() returns null for a folder that is missing or cannot be read. AddNames
				// then adds nothing.
				String[] strNames = new File(m_strSDFolder).list();
				AddNames(m_strSDFolder, strNames, m_strSDPathList);
			}
			if(m_strAssetsFolder != null && !FileUtility.IsFromSDCard(m_Context, m_strAssetsFolder))
			{
				try
				{
					AddNames(m_strAssetsFolder, m_Context.getAssets().list(m_strAssetsFolder), m_strAssetsPathList);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else if(m_strAlbumNameList != null)
		{
			Query(null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
		}
		else if(m_strPhotoPathList != null)
		{
			Query(MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{m_strAlbumID}, MediaStore.Images.Media.DATE_TAKEN + " ASC");
		}
		return null;
	}

	private static void AddNames(String strFolder, String[] strNames, ArrayList<String> strPathList)
	{
		if(strNames != null)
		{
			// The names are sorted so the order does not depend on the file system.
			Arrays.sort(strNames);
			for(String strName : strNames)
			{
				strPathList.add(strFolder + "/" + strName);
			}
		}
	}

	private void Query(String strSelection, String[] strArgs, String strOrder)
	{
		String[] strProjection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
		// The query may return null. Try-with-resources skips close on null, and the loop ends at
		// once.
		try(Cursor cursor = m_Context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, strProjection, strSelection, strArgs, strOrder))
		{
			while(cursor != null && cursor.moveToNext())
			{
				long lID = cursor.getLong(0);
				String strPath = cursor.getString(1);
				String strBucketID = cursor.getString(2);
				// In album mode the rows come newest first, so the first row of each bucket gives
				// the album its newest photo. Later rows of that bucket are skipped.
				if(m_strAlbumNameList != null)
				{
					// the newest photo of each album comes first
					if(m_strFoundIDList.contains(strBucketID))
					{
						continue;
					}
					m_strFoundNameList.add(cursor.getString(3));
					m_strFoundIDList.add(strBucketID);
				}
				else if(FileUtility.GetFileName(strPath).startsWith(PringoConvenientConst.NEW_FILE_NAME_EDIT))
				{
					m_lFoundEditIDList.add(lID);
				}
				m_strFoundPathList.add(strPath);
				m_lFoundIDList.add(lID);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(Void result)
	{
		if(m_boStop)
		{
			return;
		}

		if(m_strThumbnailPathList != null)
		{
			// The caller's list is replaced, not appended to: storage paths come first, then asset
			// paths.
			m_strThumbnailPathList.clear();
			m_strThumbnailPathList.addAll(m_strSDPathList);
			m_strThumbnailPathList.addAll(m_strAssetsPathList);
		}
		if(m_strAlbumNameList != null)
		{
			m_strAlbumNameList.addAll(m_strFoundNameList);
			m_strAlbumIDList.addAll(m_strFoundIDList);
		}
		if(m_strPhotoPathList != null)
		{
			m_strPhotoPathList.addAll(m_strFoundPathList);
			m_lPhotoIDList.addAll(m_lFoundIDList);
		}
		if(m_lEditPhotoIDList != null)
		{
			m_lEditPhotoIDList.addAll(m_lFoundEditIDList);
		}

		// This runs after the lists are filled, because BeforeLoadFinish reorders the thumbnail
		// list.
		BeforeLoadFinish();
		LoadFinish();
	}
}
