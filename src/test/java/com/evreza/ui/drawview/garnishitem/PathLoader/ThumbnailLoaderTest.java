/*
 * Checks how the MediaStore loader builds album and photo lists, using a fake content provider
 * registered under MediaStore's authority. A query with no selection gets every photo newest
 * first. A query with a selection gets only the rows whose album id equals the first argument,
 * oldest first. The Loader subclass records BeforeLoadFinish and LoadFinish in calls, so their
 * order can be checked after the main looper is idled.
 */
package com.evreza.ui.drawview.garnishitem.PathLoader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The albums and photos of the phone's MediaStore, as AlbumActivity and GalleryActivity load
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailLoaderTest
{
	// id, path, album id, album name; newest first as the query asks
	private static final Object[][] PHOTOS = {
			{5L, "/dcim/Pringo/HITI_EDIT_2.png", "20", "Pringo"},
			{4L, "/dcim/Camera/c.jpg", "10", "Camera"},
			{3L, "/dcim/Pringo/p.jpg", "20", "Pringo"},
			{2L, "/dcim/Camera/b.jpg", "10", "Camera"}};

	/**
	 * Each row is added in PHOTOS column order, so the projection must ask for id, path, album id
	 * and album name in that order.
	 */
	public static class MediaProvider extends ContentProvider
	{
		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			MatrixCursor cursor = new MatrixCursor(projection);
			for(int i = 0; i < PHOTOS.length; i++)
			{
				// the photos of an album come oldest first
				Object[] photo = PHOTOS[selection == null ? i : PHOTOS.length - 1 - i];
				if(selection == null || photo[2].equals(selectionArgs[0]))
				{
					cursor.addRow(photo);
				}
			}
			return cursor;
		}

		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	}

	private final ArrayList<String> calls = new ArrayList<String>();

	/**
	 * A non-static inner class, so its callbacks can write to the test's calls list. It passes
	 * null for both the security and the listener.
	 */
	class Loader extends ThumbnailLoader
	{
		Loader()
		{
			super(RuntimeEnvironment.getApplication(), null, null);
		}

		@Override
		public void BeforeLoadFinish()
		{
			calls.add("Before");
		}

		@Override
		public void LoadFinish()
		{
			calls.add("Finish");
		}
	}

	@Before
	public void SetUp()
	{
		// Runs the background work during execute. The results then wait on the main looper until
		// idle is called.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	@Test
	public void eachAlbumComesWithItsNewestPhoto()
	{
		ArrayList<String> names = new ArrayList<String>(), ids = new ArrayList<String>(), paths = new ArrayList<String>();
		ArrayList<Long> photoIds = new ArrayList<Long>();
		Loader loader = new Loader();
		loader.LoadAlbum(names, ids, paths, photoIds);
		loader.execute("");
		shadowOf(Looper.getMainLooper()).idle();

		// Each album appears once. Pringo comes first because its photo 5 is the newest row
		// overall, and each album carries the path and id of its newest photo.
		assertEquals(Arrays.asList("Pringo", "Camera"), names);
		assertEquals(Arrays.asList("20", "10"), ids);
		assertEquals(Arrays.asList("/dcim/Pringo/HITI_EDIT_2.png", "/dcim/Camera/c.jpg"), paths);
		assertEquals(Arrays.asList(5L, 4L), photoIds);
		// BeforeLoadFinish runs before LoadFinish.
		assertEquals(Arrays.asList("Before", "Finish"), calls);
	}

	@Test
	public void anAlbumListsItsPhotosAndMarksTheEditedOnes()
	{
		ArrayList<String> paths = new ArrayList<String>();
		ArrayList<Long> photoIds = new ArrayList<Long>(), editIds = new ArrayList<Long>();
		Loader loader = new Loader();
		loader.LoadPhoto(paths, photoIds, editIds, "Pringo", "20");
		loader.execute("");
		shadowOf(Looper.getMainLooper()).idle();

		// Album 20's photos come oldest first: 3, then 5.
		assertEquals(Arrays.asList("/dcim/Pringo/p.jpg", "/dcim/Pringo/HITI_EDIT_2.png"), paths);
		assertEquals(Arrays.asList(3L, 5L), photoIds);
		// Only photo 5, the one whose file name begins HITI_EDIT_, is listed in editIds.
		assertEquals(Arrays.asList(5L), editIds);
	}
}
