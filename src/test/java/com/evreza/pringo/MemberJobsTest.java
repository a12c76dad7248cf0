package com.evreza.pringo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.evreza.libactivity.PictureEditActivity;
import com.evreza.ui.hitiwebview.HitiWebView;
import com.evreza.web.WebRequestNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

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
		server = new WebStandIn(0, folder);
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
		return shadowOf((HitiWebView)screen.findViewById(R.id.m_HitiWebView)).getLastLoadedUrl();
	}

	@Test
	public void theMemberPagesOpenAfterTheLoginAndTheDownloadCentreThenOpensAtOnce() throws Exception
	{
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
		assertEquals(16, shadowOf(album).getResultCode());
		app.Return(source, album);
		// the editor opens with the downloaded photo
		PictureEditActivity editor = app.Follow(source, PictureEditActivity.class);
		String strPath = editor.getIntent().getStringExtra("BUNDLE_MSG_SELECT_PHOTO_PATH");
		assertTrue(strPath.contains("/HITI_WEB"));
		assertEquals(400, BitmapFactory.decodeFile(strPath).getWidth());
	}
}
