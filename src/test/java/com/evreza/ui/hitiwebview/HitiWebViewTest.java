/*
 * Robolectric tests drive HitiWebView through its shadowed WebViewClient and WebChromeClient, and
 * a Recorder listener logs each callback as a line of text. setUp points WebRequestNew's
 * server-address system property at a local server backed by a temp folder, and the tests write
 * the files that downloads should fetch into that folder. Downloads and installs finish off the
 * test thread, so WaitFor polls the last recorded call while idling the main looper. Assertions
 * check the order of callbacks, the installed files, which error kind is reported and that
 * downloaded files are removed afterwards.
 */
package com.evreza.ui.hitiwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebViewClient;

import com.evreza.utility.FileUtility;
import com.evreza.utility.Install.ZIP_AND_COPY_INSTALLER_ERROR;
import com.evreza.utility.UserInfo;
import com.evreza.web.WebRequestNew;
import com.evreza.web.download.WEB_DOWNLOAD_ERROR;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.WebStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HitiWebViewTest
{
	/**
	 * FileUtility.GetSDAppRootPath and UserInfo are read through this application context, so
	 * install targets and the stored user follow it.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private File folder;
	private WebStandIn server;
	private HitiWebView webView;
	/**
	 * JUnit builds a fresh test instance per test method, so every test starts with an empty call
	 * list and zero progress.
	 */
	private final Recorder recorder = new Recorder();

	/** Records each call as a line, e.g. "InstallFail ERROR_UNZIP". */
	static class Recorder extends HitiWebViewListener
	{
		final List<String> calls = new ArrayList<>();
		/**
		 * Increments are summed here rather than logged, so the indices of calls stay fixed for
		 * the positional asserts; a finished download sums to 100.
		 */
		int progress = 0;

		@Override public void OnUrlChange(String url) { calls.add("OnUrlChange " + url); }
		@Override public void OnPageStarted(String url) { calls.add("OnPageStarted " + url); }
		@Override public void OnPageFinished(String url) { calls.add("OnPageFinished " + url); }
		@Override public void OnReceivedError(int code, String description, String url) { calls.add("OnReceivedError " + code); }
		@Override public void onJsAlert(String url, String message, JsResult result) { calls.add("onJsAlert " + message); }
		@Override public void onJsConfirm(String url, String message, JsResult result) { calls.add("onJsConfirm " + message); }
		@Override public void StartLoadDownloadCenter() { calls.add("StartLoadDownloadCenter"); }
		@Override public void StartLoadCloudAlbum() { calls.add("StartLoadCloudAlbum"); }
		@Override public void StartLoadPreferential() { calls.add("StartLoadPreferential"); }
		@Override public void StartLoadRewardPointsQurey() { calls.add("StartLoadRewardPointsQurey"); }
		@Override public void StartLoadMemberInfo() { calls.add("StartLoadMemberInfo"); }
		@Override public void StartLoadEDM() { calls.add("StartLoadEDM"); }
		@Override public void StartLoadVerify() { calls.add("StartLoadVerify"); }
		@Override public void StartDefaultBrowser(String url) { calls.add("StartDefaultBrowser " + url); }
		@Override public void StartVideoView(String path, String id, String country, String point) { calls.add("StartVideoView " + path + " " + id + " " + country + " " + point); }
		@Override public void StartMailto(String mailto) { calls.add("StartMailto " + mailto); }
		@Override public void StartDownloadCenter() { calls.add("StartDownloadCenter"); }
		@Override public void StartInAppBillingList() { calls.add("StartInAppBillingList"); }
		@Override public void UploadPhotoToCloudAlbum(String pid) { calls.add("UploadPhotoToCloudAlbum " + pid); }
		/**
		 * Only the kind of download start is logged; url, path and size are not compared.
		 */
		@Override public void StartDownloadCloudPhoto(String url, String path, int size) { calls.add("StartDownloadCloudPhoto"); }
		@Override public void StartDownloadStamp(String url, String path, int size) { calls.add("StartDownloadStamp"); }
		@Override public void DownloadProgress(String path, int increment) { progress += increment; }
		@Override public void DownloadSuccess(String path, long id) { calls.add("DownloadSuccess " + path); }
		@Override public void DownloadFail(String path, WEB_DOWNLOAD_ERROR error) { calls.add("DownloadFail " + error); }
		@Override public void DownloadCancel(String path) { calls.add("DownloadCancel " + path); }
		@Override public void StartInstall() { calls.add("StartInstall"); }
		@Override public void InstallSuccess(String folder) { calls.add("InstallSuccess " + folder); }
		@Override public void InstallFail(ZIP_AND_COPY_INSTALLER_ERROR error) { calls.add("InstallFail " + error); }
		@Override public void UserLogin() { calls.add("UserLogin"); }
		@Override public void UserLogout() { calls.add("UserLogout"); }

		/**
		 * Returns "" when nothing was called yet, so WaitFor's startsWith check fails for any
		 * non-empty prefix and it keeps polling instead of throwing.
		 */
		String Last()
		{
			return calls.isEmpty() ? "" : calls.get(calls.size() - 1);
		}
	}

	@Before
	public void setUp() throws Exception
	{
		folder = Files.createTempDirectory("webstandin").toFile();
		// Port 0, with GetPort read back afterwards, lets the tests use whatever port the server
		// actually got.
		server = new WebStandIn(0, folder);
		// The tests expect pages and downloads to go to this address whatever host a link names,
		// as the download links below use another host yet fetch from folder.
		System.setProperty(WebRequestNew.SERVER_ADDRESS_PROPERTY, "http://127.0.0.1:" + server.GetPort());
		webView = new HitiWebView(context, null);
		webView.SetHitiWebViewListener(recorder);
	}

	@After
	public void tearDown()
	{
		// Cleared so the address does not carry over into later tests in the same JVM, including
		// the dead port set by the download-failure test.
		System.clearProperty(WebRequestNew.SERVER_ADDRESS_PROPERTY);
		server.Stop();
		FileUtility.DeleteFolder(folder.getPath());
	}

	/** What a tap on a link of the page does. */
	private boolean Tap(String url)
	{
		// True means the view handled the link itself; false means the WebView should go on and
		// load it.
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	private void WaitFor(String prefix) throws InterruptedException
	{
		// Polls at most 500 times at 10 ms, about five seconds; idling the main looper runs
		// callbacks that background work posted to it.
		for(int i = 0; i < 500 && !recorder.Last().startsWith(prefix); i++)
		{
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		// On timeout the message shows every recorded call, not just the last.
		assertTrue(recorder.calls.toString(), recorder.Last().startsWith(prefix));
	}

	/**
	 * Entries are name/content pairs, e.g. Zip("a.zip", "x.txt", "hi") writes one entry; an odd
	 * count throws at entries[i + 1].
	 */
	private void Zip(String name, String... entries) throws Exception
	{
		try(ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, name))))
		{
			for(int i = 0; i < entries.length; i += 2)
			{
				zip.putNextEntry(new ZipEntry(entries[i]));
				zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
	}

	@Test
	public void pagesComeFromTheServerSettingAndBackNavigates()
	{
		webView.LoadMemberInfo();
		// Loads don't build history on the shadow here, so each page is pushed by hand; with two
		// entries one step back is possible, then none.
		shadowOf(webView).pushEntryToHistory(webView.GetUrl());
		webView.LoadEDM();
		shadowOf(webView).pushEntryToHistory(webView.GetUrl());
		assertEquals("http://127.0.0.1:" + server.GetPort() + "/mobile/index/home", webView.GetUrl());
		assertEquals("StartLoadEDM", recorder.Last());

		assertTrue(webView.GoBackInWebView());
		assertFalse(webView.GoBackInWebView());
		// One recorded invocation shows GoBackInWebView calls goBack only when there is somewhere
		// to go back to.
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
	}

	@Test
	public void packDownloadIsInstalledIntoTheAppFolder() throws Exception
	{
		// The path in config.xml names the folder under the app root that the pack's files are
		// copied into.
		Zip("xmas.zip", "config.xml", "<config><path>IMG_PRINGO/cgarnish</path></config>", "catthumb/xmas.png", "thumb");
		// In this mode the link is expected to start a stamp download followed by an install, per
		// the calls asserted below.
		webView.SetViewMode(HitiWebView.VIEW_MODE.DOWNLOAD_CENTER);

		assertTrue(Tap("pringo://download?url=https://www.printshop.example/files/xmas.zip&size=300"));
		WaitFor("Install");

		String target = FileUtility.GetSDAppRootPath(context) + "/IMG_PRINGO/cgarnish";
		assertEquals("InstallSuccess " + target, recorder.Last());
		assertEquals("StartDownloadStamp", recorder.calls.get(0));
		assertTrue(recorder.calls.get(1).startsWith("DownloadSuccess"));
		assertEquals("StartInstall", recorder.calls.get(2));
		assertEquals(100, recorder.progress);
		assertEquals("thumb", new String(Files.readAllBytes(new File(target, "catthumb/xmas.png").toPath()), StandardCharsets.UTF_8));
		// The path logged by DownloadSuccess is the downloaded zip, which must be gone once the
		// install succeeds.
		String zipPath = recorder.calls.get(1).substring("DownloadSuccess ".length());
		// kept under the catalog's name, which the editor's check looks for
		assertTrue(new File(target, "config/xmas.xml").isFile());
		assertFalse(new File(zipPath).exists());
	}

	@Test
	public void badPacksFailWithTheInstallErrorThatFits() throws Exception
	{
		// Bytes that aren't a zip at all; the other two are valid zips missing config.xml and
		// missing its path element.
		Files.write(new File(folder, "broken.zip").toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
		Zip("noconfig.zip", "catthumb/a.png", "a");
		Zip("nopath.zip", "config.xml", "<config><name>a</name></config>");
		webView.SetViewMode(HitiWebView.VIEW_MODE.DOWNLOAD_CENTER);

		Tap("pringo://download?url=https://www.printshop.example/files/broken.zip");
		WaitFor("Install");
		assertEquals("InstallFail ERROR_UNZIP", recorder.Last());

		Tap("pringo://download?url=https://www.printshop.example/files/noconfig.zip");
		// The last call is still "InstallFail ERROR_UNZIP" from the previous pack, so the prefix
		// must exclude it or the wait would end at once.
		WaitFor("InstallFail ERROR_COPY");
		assertEquals("InstallFail ERROR_COPY_FILE_CONFIG_XML_NOT_FOUND_PATH", recorder.Last());

		Tap("pringo://download?url=https://www.printshop.example/files/nopath.zip");
		// A distinct prefix for the same reason; the failed pack must leave no catthumb folder in
		// the app root.
		WaitFor("InstallFail ERROR_COPY_FILE_CONFIG_XML_PARSE");
		assertFalse(new File(FileUtility.GetSDAppRootPath(context), "catthumb").exists());

		// nothing lands outside the pack's folder, nor a pack outside the app folder
		File outside = new File(FileUtility.GetSDAppRootPath(context)).getParentFile();
		// The entry name climbs three folders up with "../" and must be refused as an unzip error
		// without writing anything.
		Zip("slip.zip", "config.xml", "<config><path>IMG_PRINGO/cgarnish</path></config>", "../../../slipped.png", "a");
		Tap("pringo://download?url=https://www.printshop.example/files/slip.zip");
		WaitFor("InstallFail ERROR_UNZIP");
		assertFalse(new File(outside, "slipped.png").exists());
		// The config path leads out of the app folder and must be refused as a config parse error.
		Zip("climb.zip", "config.xml", "<config><path>../climbed</path></config>", "catthumb/a.png", "a");
		Tap("pringo://download?url=https://www.printshop.example/files/climb.zip");
		WaitFor("InstallFail ERROR_COPY_FILE_CONFIG_XML_PARSE");
		assertFalse(new File(outside, "climbed").exists());
	}

	@Test
	public void downloadFailsWhenTheServerIsDownOrHasNoFile() throws Exception
	{
		// A file the server doesn't have gives ERROR_GET_FILE.
		Tap("pringo://download?url=https://www.printshop.example/files/missing.jpg");
		WaitFor("DownloadFail");
		assertEquals("DownloadFail ERROR_GET_FILE", recorder.Last());

		// A port that was bound and then closed has no listener, so the connection is refused and
		// the download reports ERROR_OPEN.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty(WebRequestNew.SERVER_ADDRESS_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
		Tap("pringo://download?url=https://www.printshop.example/files/photo.jpg");
		WaitFor("DownloadFail ERROR_OPEN");
	}

	@Test
	public void cancelledDownloadIsReportedAndRemoved() throws Exception
	{
		try(RandomAccessFile big = new RandomAccessFile(new File(folder, "big.jpg"), "rw"))
		{
			// A 64 MiB file keeps the download running long enough for the stop that follows right
			// after the tap.
			big.setLength(64L * 1024 * 1024);
		}
		Tap("pringo://download?url=https://www.printshop.example/files/big.jpg");
		webView.StopDownloadPhoto();
		WaitFor("DownloadCancel");

		// The partial file named in the cancel report must be deleted.
		assertFalse(new File(recorder.Last().substring("DownloadCancel ".length())).exists());
	}

	@Test
	public void appLinksReachTheListenerAndOtherLinksLoad()
	{
		// A login link stores the user through UserInfo; logout clears it back to null.
		assertTrue(Tap("pringo://login?user=amy&password=secret"));
		assertEquals("UserLogin", recorder.Last());
		assertEquals("amy", UserInfo.GetUser(context));
		assertTrue(Tap("pringo://logout"));
		assertEquals("UserLogout", recorder.Last());
		assertEquals(null, UserInfo.GetUser(context));

		// Query values reach the listener in the order path, id, country, point.
		Tap("pringo://video?path=https://www.printshop.example/files/ad.mp4&id=7&country=886&point=5");
		assertEquals("StartVideoView https://www.printshop.example/files/ad.mp4 7 886 5", recorder.Last());
		Tap("pringo://upload?album_pid=A1");
		assertEquals("UploadPhotoToCloudAlbum A1", recorder.Last());
		Tap("mailto:help@printshop.example");
		assertEquals("StartMailto mailto:help@printshop.example", recorder.Last());

		// Ordinary web links return false so the WebView loads them, and the listener is told of
		// the new url.
		assertFalse(Tap("https://www.printshop.example/mobile/bonus/bonuslist"));
		assertEquals("OnUrlChange https://www.printshop.example/mobile/bonus/bonuslist", recorder.Last());
	}

	@Test
	public void pageEventsAndDialogsReachTheListener()
	{
		// Client callbacks are called directly, so the recorded list must match exactly this
		// order.
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageStarted(webView, "https://www.printshop.example/a", null);
		client.onPageFinished(webView, "https://www.printshop.example/a");
		client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "down", "https://www.printshop.example/a");
		// A null JsResult is passed on to the listener, and the chrome client still reports the
		// dialog as handled.
		assertTrue(shadowOf(webView).getWebChromeClient().onJsConfirm(webView, "https://www.printshop.example/a", "Sure?", null));

		assertEquals("[OnPageStarted https://www.printshop.example/a, OnPageFinished https://www.printshop.example/a, OnReceivedError "
				+ WebViewClient.ERROR_CONNECT + ", onJsConfirm Sure?]", recorder.calls.toString());
	}
}
