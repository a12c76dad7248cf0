package com.evreza.pringo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.evreza.libactivity.PictureEditActivity;
import com.evreza.service.print.PrintService;
import com.evreza.ui.hitiwebview.HitiWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashMap;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app the way a user goes through it: MainActivity first, each screen it starts built
 * from the intent it was started with, and each result handed back to the screen that asked.
 * The phone has its permissions granted, its storage mounted, location on, and a MediaStore with
 * the photos a test puts in it.
 */
class AppRun
{
	/** The phone's photos: id, path, album id, album name. */
	static final ArrayList<Object[]> PHOTOS = new ArrayList<Object[]>();
	/**
	 * Counts inserts since the last AppRun. The first insert gets id 100, the next 101, and so on.
	 */
	private static int s_iInserted;

	/**
	 * Stands in for MediaStore: every query, insert, open and delete under its authority is served
	 * from PHOTOS.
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
			List<String> columns = Arrays.asList(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			// A null projection gives all four columns in the order above. Any other column asked
			// for has no place in a photo row.
			MatrixCursor cursor = new MatrixCursor(projection == null ? columns.toArray(new String[0]) : projection);
			// A selection matches on its first argument, compared with each field as an object. A
			// path, album id or album name can match, but the Long id never does.
			for(Object[] photo : PHOTOS)
			{
				// all photos, those of an album, or the one at a path
				if(selection == null || Arrays.asList(photo).contains(selectionArgs[0]))
				{
					Object[] row = new Object[cursor.getColumnCount()];
					for(int i = 0; i < row.length; i++)
						row[i] = photo[columns.indexOf(cursor.getColumnName(i))];
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		/** A new photo is kept at the path it names, or in its relative folder under its name. */
		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			long lID = 100 + s_iInserted++;
			String strPath = values.getAsString(MediaStore.Images.Media.DATA);
			// Without DATA, the path is built from RELATIVE_PATH and DISPLAY_NAME. For example,
			// "DCIM/Pringo" and "a.jpg" give <storage>/DCIM/Pringo/a.jpg.
			if(strPath == null)
			{
				strPath = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.Images.Media.RELATIVE_PATH)
						+ "/" + values.getAsString(MediaStore.Images.Media.DISPLAY_NAME)).getPath();
			}
			// Every inserted photo goes into album id "99", named "Pringo".
			PHOTOS.add(new Object[]{lID, strPath, "99", "Pringo"});
			return ContentUris.withAppendedId(uri, lID);
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
		{
			for(Object[] photo : PHOTOS)
			{
				// Ids are Long, so they equal the boxed long from parseId. An int id would never
				// match.
				if(photo[0].equals(ContentUris.parseId(uri)))
				{
					File file = new File((String)photo[1]);
					// The folder is made on opening, so a write to a path whose folder does not
					// exist yet can proceed.
					file.getParentFile().mkdirs();
					return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
				}
			}
			throw new FileNotFoundException(uri.toString());
		}

		@Override public String getType(Uri uri) { return null; }
		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs)
		{
			// Deletes by the id given as text in the first argument. The uri's own id is not read.
			return PHOTOS.removeIf(photo -> photo[0].toString().equals(selectionArgs[0])) ? 1 : 0;
		}

		@Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	}

	/**
	 * The for-result start each screen made last, kept so Return can hand the child's result back
	 * with it.
	 */
	private final Map<Activity, IntentForResult> m_Started = new HashMap<Activity, IntentForResult>();
	/**
	 * The controller of each screen the run built, keyed by its current instance.
	 */
	private final Map<Activity, ActivityController<?>> m_Screens = new HashMap<Activity, ActivityController<?>>();

	/**
	 * PHOTOS and the insert count are static, so each test's new AppRun clears them before the
	 * provider is registered.
	 */
	AppRun()
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager)app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PHOTOS.clear();
		s_iInserted = 0;
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** The phone is on the Wi-Fi network ssid. */
	static void JoinWifi(String ssid)
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager)app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/** Android's part in the print service: it binds the app to it, and runs it once the app starts it. */
	static void HostPrintService()
	{
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<PrintService> service = Robolectric.buildService(PrintService.class).create();
		// A bind to PrintService gets this one instance's binder. Idle then runs its start
		// commands.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PrintService.class), service.get().onBind(null));
		s_PrintService = service;
	}

	private static ServiceController<PrintService> s_PrintService;
	/**
	 * Compared by identity, so each start intent runs once even when two starts are equal.
	 */
	private static final Set<Intent> s_ServicesRun = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());

	/** The last screen the app started. */
	static Intent LastStarted()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Writes a photo of w x h into the album and gives its path. */
	static String AddPhoto(String strAlbum, int w, int h) throws Exception
	{
		File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/" + strAlbum);
		folder.mkdirs();
		File file = new File(folder, "photo" + PHOTOS.size() + ".jpg");
		try(FileOutputStream out = new FileOutputStream(file))
		{
			WritePhoto(out, w, h);
		}
		// The first photo is photo0.jpg with id 1. The id is a Long so openFile's equals matches
		// it, and the album id is a string so a selection argument can match it.
		PHOTOS.add(new Object[]{(long)(PHOTOS.size() + 1), file.getPath(), String.valueOf(strAlbum.hashCode()), strAlbum});
		return file.getPath();
	}

	/** A photo of w x h, as a camera writes it. */
	static void WritePhoto(OutputStream out, int w, int h)
	{
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 60, 40));
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
	}

	/** Opens the app, and waits for its opening animation to end and the menu to take taps. */
	MainActivity StartMain() throws Exception
	{
		return StartMain(null);
	}

	/** Opens the app with the intent a notification or another app gives it. */
	MainActivity StartMain(Intent intent) throws Exception
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity main = controller.get();
		m_Screens.put(main, controller);
		View photo = main.findViewById(R.id.m_MenuLinearLayout);
		WaitFor(() -> photo.isShown() && !main.findViewById(R.id.m_AnimatePhotoRelativeLayout).isShown());
		return main;
	}

	/** The system brings an intent to the screen in front, such as a tag held to the phone: paused, the new intent, resumed. */
	void NewIntent(Activity screen, Intent intent)
	{
		// Pause, new intent, resume: the order in which the system brings an intent to a screen in
		// front.
		m_Screens.get(screen).pause().newIntent(intent).resume();
		Idle();
	}

	/** The system makes the screen in front anew from its saved state, as on a turn of the phone. */
	<T extends Activity> T Recreate(T screen)
	{
		@SuppressWarnings("unchecked")
		ActivityController<T> controller = (ActivityController<T>)m_Screens.remove(screen);
		controller.recreate();
		m_Screens.put(controller.get(), controller);
		Idle();
		return controller.get();
	}

	/** The screen that from started last, which must be a cls, shown over it. */
	<T extends Activity> T Follow(Activity from, Class<T> cls)
	{
		// Fails unless from's last start asked for a result.
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		m_Started.put(from, started);
		// A screen built outside the run has no controller and is left running.
		if(m_Screens.containsKey(from))
		{
			m_Screens.get(from).pause().stop();
		}
		ActivityController<T> controller = Robolectric.buildActivity(cls, started.intent).setup();
		m_Screens.put(controller.get(), controller);
		Idle();
		return controller.get();
	}

	/** Hands the finished child's result back to the screen that started it, which comes to the front again. */
	void Return(Activity parent, Activity child)
	{
		assertTrue(child.isFinishing());
		// The child is destroyed, the parent restarted, the result given, and then the parent
		// resumed. The result arrives before onResume, as on Android.
		m_Screens.get(child).pause().stop().destroy();
		m_Screens.get(parent).restart().start();
		shadowOf(parent).receiveResult(m_Started.get(parent).intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		m_Screens.get(parent).resume();
		Idle();
	}

	/** Logs in from the login-or-register dialog a screen shows: its login page, and the page's answer. */
	void LogIn(Activity screen)
	{
		ShadowDialog.getLatestDialog().findViewById(R.id.m_VerifyLoginOKButton).performClick();
		ForceVerifyActivity verify = Follow(screen, ForceVerifyActivity.class);
		Tap(verify, "pringo://login?user=amy&password=secret");
		// 42 is the result code the login page's answer gives back.
		assertEquals(42, shadowOf(verify).getResultCode());
		Return(screen, verify);
	}

	/** A tap on a link of the web page a screen shows. */
	static void Tap(Activity screen, String url)
	{
		HitiWebView web = screen.findViewById(R.id.m_HitiWebView);
		// The link must be taken by the app, not loaded by the web view.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		Idle();
	}

	/** Photo, the phone album, the first album and its photo at index: the editor opens with it. */
	PictureEditActivity OpenEditor(MainActivity main, int index) throws Exception
	{
		return OpenEditor(main, 0, index);
	}

	/** Photo, the phone album, the album at iAlbum and its photo at index: the editor opens with it. */
	PictureEditActivity OpenEditor(MainActivity main, int iAlbum, int index) throws Exception
	{
		main.findViewById(R.id.m_PhotoImageButton).performClick();
		SelectSourceAlbumActivity source = Follow(main, SelectSourceAlbumActivity.class);
		GalleryActivity gallery = OpenGallery(source, iAlbum);
		TapPhoto(gallery, index);
		Return(source, gallery);
		return Follow(source, PictureEditActivity.class);
	}

	GalleryActivity OpenGallery(SelectSourceAlbumActivity source) throws InterruptedException
	{
		return OpenGallery(source, 0);
	}

	GalleryActivity OpenGallery(SelectSourceAlbumActivity source, int iAlbum) throws InterruptedException
	{
		source.findViewById(R.id.m_AlbumImageButton).performClick();
		AlbumActivity album = Follow(source, AlbumActivity.class);
		ListView albums = album.findViewById(R.id.listAlbum);
		// Albums load off the main thread, so the list must hold the row before it is clicked.
		WaitFor(() -> albums.getChildCount() > iAlbum);
		shadowOf(albums).performItemClick(iAlbum);
		Return(source, album);
		return Follow(source, GalleryActivity.class);
	}

	static void TapPhoto(GalleryActivity gallery, int index) throws InterruptedException
	{
		GridView grid = gallery.findViewById(R.id.m_ImageGridView);
		WaitFor(() -> grid.getChildCount() > index);
		// Each cell's photo view carries its position as its id.
		grid.getChildAt(index).findViewById(index).performClick();
		Idle();
	}

	static void Idle()
	{
		// Posted work runs first, so any service it starts is run in the same call.
		ShadowLooper.idleMainLooper();
		for(Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())
		{
			// Only runs once HostPrintService has made the service. Each start runs once, with
			// start id 1.
			if(s_PrintService != null && started.getComponent().getClassName().equals(PrintService.class.getName()) && s_ServicesRun.add(started))
			{
				s_PrintService.withIntent(started).startCommand(0, 1);
			}
		}
	}

	/** Runs the main looper until done, as the app's threads answer. */
	static void WaitFor(BooleanSupplier done) throws InterruptedException
	{
		// Gives up after 20 s. The 10 ms sleep lets background threads move between looper runs.
		long end = System.currentTimeMillis() + 20000;
		while(!done.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			Idle();
		}
	}
}
