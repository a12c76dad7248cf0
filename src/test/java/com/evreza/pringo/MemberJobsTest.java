/*
 * Runs member-only flows end to end against a web server that each test starts on a free port,
 * serving a fresh temporary folder. Its address reaches the app through a system property. The
 * AppRun helper drives the screens: starting main, following the activity a screen started,
 * logging in and returning. Page reads the URL a screen's web view loaded last, and WaitForDialog
 * polls until an alert with an exact message shows. The first test installs a sticker archive
 * through the download centre and checks its colour on the saved photo. The second downloads a
 * photo from the cloud album and checks that the editor gets it.
 */
package com.evreza.pringo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evreza.libactivity.PictureEditActivity;
import com.evreza.ui.hitiwebview.HitiWebView;
import com.evreza.web.WebRequestNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.WebStandIn;

/**
 * The member pages, the download centre and the cloud album, which ask for a login first, with the
 * app's web server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberJobsTest
{
	private File folder;
	private WebStandIn server;
	private AppRun app;

	@Before
	public void startServer() throws Exception
	{
		folder = Files.createTempDirectory("webstandin").toFile();
		// Port 0 lets the server choose a free port, which GetPort reads back; the test later
		// fetches files written into folder by their names.
		server = new WebStandIn(0, folder);
		// The property is set before AppRun is built and cleared in stopServer, so each test talks
		// to its own server and no address carries over to the next test.
		System.setProperty(WebRequestNew.SERVER_ADDRESS_PROPERTY, "http://127.0.0.1:" + server.GetPort());
		app = new AppRun();
	}

	@After
	public void stopServer()
	{
		System.clearProperty(WebRequestNew.SERVER_ADDRESS_PROPERTY);
		server.Stop();
	}

	/** The page a screen's web view was asked to load last. */
	static String Page(Activity screen)
	{
		// The cast assumes the screen's web view is a HitiWebView; getLastLoadedUrl is null if
		// nothing was loaded.
		return shadowOf((HitiWebView)screen.findViewById(R.id.m_HitiWebView)).getLastLoadedUrl();
	}

	static void WaitForDialog(String strMessage) throws InterruptedException
	{
		// The message must match exactly; String.valueOf turns a null message into "null" instead
		// of throwing.
		AppRun.WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && strMessage.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void theMemberPagesOpenAfterTheLoginAndAPackFromTheDownloadCentreShowsInTheEditor() throws Exception
	{
		// a sticker pack for amy: its config, the catalog's thumbnail and one green sticker
		Bitmap green = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// This exact opaque colour is compared pixel for pixel with the saved photo at the end.
		green.eraseColor(0xFF43A047);
		try(ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "leaves.zip"))))
		{
			zip.putNextEntry(new ZipEntry("config.xml"));
			// The config gives the install path, the owning user and an expiry far in the future.
			zip.write("<config><path>IMG_PRINGO/cgarnish</path><user>amy</user><expire>2999-12-31</expire></config>".getBytes("UTF-8"));
			// All three entries use the same green PNG; compress writes into the open entry, and
			// each putNextEntry closes the one before it.
			for(String strEntry : new String[]{"catthumb/leaves.png", "leaves/thumb/tgc_leaf.png", "leaves/leaf/pgc_leaf.png"})
			{
				zip.putNextEntry(new ZipEntry(strEntry));
				green.compress(Bitmap.CompressFormat.PNG, 100, zip);
			}
		}
		// A 400x600 photo is added first so the editor has a picture at index 0.
		AppRun.AddPhoto("Camera", 400, 600);
		MainActivity main = app.StartMain();
		main.findViewById(R.id.m_MemberImageButton).performClick();
		app.LogIn(main);
		MemberActivity member = app.Follow(main, MemberActivity.class);
		assertTrue(Page(member).endsWith("/mobile/user/editme1"));
		member.onBackPressed();
		app.Return(main, member);
		main.findViewById(R.id.m_DownloadCenterImageButton).performClick();
		DownloadCenterActivity center = app.Follow(main, DownloadCenterActivity.class);
		assertTrue(Page(center).contains("/mobile/shop/home"));
		// The file name at the end of the link matches the archive written into the served folder
		// above.
		AppRun.Tap(center, "pringo://download?url=https://www.printshop.example/files/leaves.zip");
		WaitForDialog(center.getString(R.string.INSTALL_PHOTO_SUCCESS));
		center.onBackPressed();
		app.Return(main, center);

		// the editor lists the pack's catalog first, and its sticker lands on the picture saved
		PictureEditActivity editor = app.OpenEditor(main, 0);
		editor.findViewById(R.id.m_ColorGarnishImageButton).performClick();
		// The catalog row lies two layouts below the garnish catalog layout; the wait for more
		// than two children gives catalogs added later time to appear before the first one is
		// clicked.
		ViewGroup catalogs = (ViewGroup)((ViewGroup)((ViewGroup)editor.findViewById(R.id.m_GarnishCatalogLinearLayout)).getChildAt(0)).getChildAt(0);
		AppRun.WaitFor(() -> catalogs.getChildCount() > 2);
		((ViewGroup)catalogs.getChildAt(0)).getChildAt(0).performClick();
		AppRun.Idle();
		PictureEditJobsTest.Tap((AdapterView<?>)editor.findViewById(R.id.m_GarnishGridView), 0);
		editor.findViewById(R.id.m_SaveImageButton).performClick();
		WaitForDialog(editor.getString(R.string.CHECK_SHARE_PHOTO));
		// Element 1 of the last PHOTOS row is the newest photo's path; the pixel at (600, 900)
		// must have exactly the sticker's green.
		assertEquals(0xFF43A047, BitmapFactory.decodeFile((String)AppRun.PHOTOS.get(AppRun.PHOTOS.size() - 1)[1]).getPixel(600, 900));
	}

	@Test
	public void aCloudAlbumPhotoIsDownloadedAndEdited() throws Exception
	{
		Bitmap photo = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		try(FileOutputStream out = new FileOutputStream(new File(folder, "photo.jpg")))
		{
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		MainActivity main = app.StartMain();
		main.findViewById(R.id.m_PhotoImageButton).performClick();
		SelectSourceAlbumActivity source = app.Follow(main, SelectSourceAlbumActivity.class);
		source.findViewById(R.id.m_CloudAlbumImageButton).performClick();
		app.LogIn(source);
		MemberActivity album = app.Follow(source, MemberActivity.class);
		assertTrue(Page(album).contains("/mobile/album/home?own=Y"));
		AppRun.Tap(album, "pringo://download?url=https://www.printshop.example/files/photo.jpg");
		AppRun.WaitFor(album::isFinishing);
		// The album must finish with result code 16 after the download.
		assertEquals(16, shadowOf(album).getResultCode());
		app.Return(source, album);
		// the editor opens with the downloaded photo
		PictureEditActivity editor = app.Follow(source, PictureEditActivity.class);
		String strPath = editor.getIntent().getStringExtra("BUNDLE_MSG_SELECT_PHOTO_PATH");
		// The editor's photo must come from a HITI_WEB folder and keep the 400-pixel width that
		// was served.
		assertTrue(strPath.contains("/HITI_WEB"));
		assertEquals(400, BitmapFactory.decodeFile(strPath).getWidth());
	}
}
