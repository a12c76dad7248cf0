/*
 * Shows server pages in a WebView and turns the links they trigger into calls on the
 * HitiWebViewListener: HitiWebViewClient hands each link to HandleLink, which consumes mailto: and
 * app-scheme links and lets any other link load. A download command starts a Download thread. It
 * writes the HTTP body to a file and posts progress, cancel, failure and success back to the main
 * thread through Post. After that it either adds the photo to the gallery or unzips the pack into
 * the folder named by the pack's config.xml. The listener must be set before any Load method runs,
 * because those call it without a null check. Destroy clears the listener so that callbacks still
 * queued are dropped.
 */
package com.evreza.ui.hitiwebview;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Xml;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evreza.utility.FileUtility;
import com.evreza.utility.Install.ZIP_AND_COPY_INSTALLER_ERROR;
import com.evreza.utility.PringoConvenientConst;
import com.evreza.utility.UserInfo;
import com.evreza.web.WebRequestNew;
import com.evreza.web.download.WEB_DOWNLOAD_ERROR;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The app server's pages (member pages, cloud album, download centre, login) in a WebView; what a
 * page does reaches the HitiWebViewListener. A page asks the app for what the app does itself
 * with mailto: links and links of the scheme pringo://:
 * login?user=U&password=P (the page logged the user in), logout,
 * download?url=URL&size=BYTES (a cloud photo, or in DOWNLOAD_CENTER mode a zip pack to install),
 * video?path=URL&id=ID&country=C&point=N, upload?album_pid=PID, browser?url=URL, downloadcenter,
 * member, iab. Any other link loads in the view.
 * A pack is a zip with a config.xml whose path element names the folder under the app folder that
 * the other entries go to; the config itself is kept there as config/NAME.xml, NAME being the
 * file name of the pack's URL, the catalog's name.
 */
public class HitiWebView extends WebView
{
	/**
	 * In the shown code, only DOWNLOAD_CENTER changes behaviour: in that mode the download command
	 * fetches a zip pack to install, and in every other mode it fetches a photo.
	 */
	public enum VIEW_MODE
	{
		CLOUD_ALBUM,
		DOWNLOAD_CENTER,
		MEMBER,
		VERIFY
	}

	/**
	 * Page paths are appended to this base, and every URL then passes through
	 * WebRequestNew.ServerUrl in Load before the view loads it.
	 */
	private static final String SERVER = "https://www.printshop.example";
	private static final String APP_SCHEME = "pringo";
	/**
	 * The pack's config entry is looked up at the zip's root under this name; the copy that is
	 * kept goes under a folder with the same CONFIG name.
	 */
	private static final String CONFIG_XML = PringoConvenientConst.CONFIG + ".xml";
	/**
	 * Used both as the connect timeout and as the limit on each single read, so a stalled read
	 * fails as an IOException and is reported as ERROR_SOCKET_CONNECTTION.
	 */
	private static final int TIMEOUT = 30 * 1000;

	private HitiWebViewListener m_Listener = null;
	private VIEW_MODE m_ViewMode = VIEW_MODE.MEMBER;
	private SwipeRefreshLayout m_SwipeRefreshLayout = null;
	/**
	 * Remembers whether the refresh layout was enabled when it was attached; if it was off,
	 * onScrollChanged never switches it on.
	 */
	private boolean m_bRefreshAllowed = false;
	/**
	 * Each new download of the same kind replaces this reference, so StopDownloadPhoto and
	 * StopDownloadZip reach only the latest thread of that kind.
	 */
	private Download m_PhotoDownload = null;
	private Download m_ZipDownload = null;
	/**
	 * Bound to the main looper, so listener calls posted from the Download threads run on the UI
	 * thread.
	 */
	private final Handler m_Handler = new Handler(Looper.getMainLooper());

	@SuppressLint("SetJavaScriptEnabled")
	public HitiWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Page scripts may run, but every navigation they cause still passes through
		// HitiWebViewClient and HandleLink.
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new HitiWebViewClient());
		setWebChromeClient(new HitiWebChromeClient());
	}

	public static boolean SupportGoBack()
	{
		return true;
	}

	public static void BrowserInternet(Context context, String strUrl)
	{
		try
		{
			// NEW_TASK lets a non-Activity context start the browser; any failure, such as no app
			// taking the URL, is logged and the call just returns.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void SetHitiWebViewListener(HitiWebViewListener listener)
	{
		m_Listener = listener;
	}

	public void SetViewMode(VIEW_MODE mode)
	{
		m_ViewMode = mode;
	}

	/**
	 * Pulling the page down refreshes only while the page is at its top, unless the layout was
	 * already turned off.
	 */
	public void setOnScrollListener(SwipeRefreshLayout swipeRefreshLayout)
	{
		m_SwipeRefreshLayout = swipeRefreshLayout;
		m_bRefreshAllowed = swipeRefreshLayout.isEnabled();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if(m_SwipeRefreshLayout != null && m_bRefreshAllowed)
		{
			// t is the vertical scroll offset, so the pull-to-refresh gesture works only at offset
			// 0; lower down the page, a pull scrolls instead.
			m_SwipeRefreshLayout.setEnabled(t == 0);
		}
	}

	public void LoadDownloadCenter(int iPage, int iToWhere, int iType, int iScreenWidth)
	{
		// m_Listener is used without a null check, so SetHitiWebViewListener must come first.
		m_Listener.StartLoadDownloadCenter();
		// For example, page 2, to 1, type 3 and width 1080 append
		// "/mobile/shop/home?page=2&to=1&type=3&width=1080" to SERVER.
		Load(SERVER + "/mobile/shop/home?page=" + iPage + "&to=" + iToWhere + "&type=" + iType + "&width=" + iScreenWidth);
	}

	/**
	 * strOwn "Y" is the user's own album, "N" the printing samples.
	 */
	public void LoadCloudAlbum(String strOwn, int iScreenWidthDp)
	{
		m_Listener.StartLoadCloudAlbum();
		Load(SERVER + "/mobile/album/home?own=" + strOwn + "&width=" + iScreenWidthDp);
	}

	public void LoadVerify(boolean bRegister)
	{
		m_Listener.StartLoadVerify();
		Load(SERVER + (bRegister ? "/mobile/user/register" : "/mobile/user/login"));
	}

	/**
	 * The login page again, so that billing starts from a fresh login.
	 */
	public void VerifyLoginForIab()
	{
		LoadVerify(false);
	}

	public void LoadPreferential()
	{
		m_Listener.StartLoadPreferential();
		Load("https://goodies.printshop.example/");
	}

	public void LoadRewardPointsQurey()
	{
		m_Listener.StartLoadRewardPointsQurey();
		Load(SERVER + "/mobile/bonus/home");
	}

	public void LoadEDM()
	{
		m_Listener.StartLoadEDM();
		Load(SERVER + "/mobile/index/home");
	}

	public void LoadMemberInfo()
	{
		m_Listener.StartLoadMemberInfo();
		Load(SERVER + "/mobile/user/editme1");
	}

	public void LoadIabInfo()
	{
		Load(SERVER + "/mobile/iab/info");
	}

	public void LordUrl(String strUrl)
	{
		Load(strUrl);
	}

	private void Load(String strUrl)
	{
		// Every load, including an arbitrary URL given to LordUrl, is passed through
		// WebRequestNew.ServerUrl first.
		loadUrl(WebRequestNew.ServerUrl(strUrl));
	}

	public void ReloadPage()
	{
		reload();
	}

	public String GetUrl()
	{
		return getUrl();
	}

	/**
	 * @return false when the page has no earlier page to go back to
	 */
	public boolean GoBackInWebView()
	{
		if(canGoBack())
		{
			goBack();
			return true;
		}
		return false;
	}

	public void StopLoading()
	{
		stopLoading();
	}

	public void ClearWebView()
	{
		stopLoading();
		// Leaves a blank page in the view and drops the back history.
		loadUrl("about:blank");
		clearHistory();
	}

	public void StopDownloadPhoto()
	{
		if(m_PhotoDownload != null)
		{
			m_PhotoDownload.Stop();
		}
	}

	public void StopDownloadZip()
	{
		if(m_ZipDownload != null)
		{
			m_ZipDownload.Stop();
		}
	}

	/**
	 * Stops the downloads without telling the listener any more, and destroys the view.
	 */
	public void Destroy()
	{
		// Cleared first, so the cancel callbacks that the Stop calls cause, and any posts already
		// queued, find no listener in Post and are dropped; the client callbacks are skipped too.
		m_Listener = null;
		StopDownloadPhoto();
		StopDownloadZip();
		destroy();
	}

	/**
	 * @return true when the link was the app's to handle
	 */
	boolean HandleLink(String strUrl)
	{
		// The mailto check comes before parsing, and returning true keeps the WebView from trying
		// to load the link itself.
		if(strUrl.startsWith(PringoConvenientConst.WEB_MAILTO))
		{
			m_Listener.StartMailto(strUrl);
			return true;
		}

		Uri uri = Uri.parse(strUrl);
		if(!APP_SCHEME.equals(uri.getScheme()))
		{
			// http, https and any other scheme are reported and then loaded by the WebView itself,
			// because false is returned.
			m_Listener.OnUrlChange(strUrl);
			return false;
		}

		// String.valueOf turns a missing host into the text "null", which falls to default,
		// whereas switching on a null String would throw.
		String strCommand = String.valueOf(uri.getHost());
		switch(strCommand)
		{
			case "login":
				UserInfo.UserLogin(getContext(), uri.getQueryParameter("user"), uri.getQueryParameter("password"));
				m_Listener.UserLogin();
				break;
			case "logout":
				UserInfo.UserLogout(getContext());
				m_Listener.UserLogout();
				break;
			case "download":
				StartDownload(uri.getQueryParameter("url"), uri.getQueryParameter("size"));
				break;
			case "video":
				m_Listener.StartVideoView(uri.getQueryParameter("path"), uri.getQueryParameter("id"),
						uri.getQueryParameter("country"), uri.getQueryParameter("point"));
				break;
			case "upload":
				m_Listener.UploadPhotoToCloudAlbum(uri.getQueryParameter("album_pid"));
				break;
			case "browser":
				m_Listener.StartDefaultBrowser(uri.getQueryParameter("url"));
				break;
			case "downloadcenter":
				m_Listener.StartDownloadCenter();
				break;
			case "member":
				m_Listener.StartMember();
				break;
			case "iab":
				m_Listener.StartInAppBillingList();
				break;
			default:
				break;
		}
		// Every app-scheme link counts as handled, including unknown commands, so the view never
		// tries to load one.
		return true;
	}

	private void StartDownload(String strUrl, String strSize)
	{
		// The size is only passed on to the listener; a missing size gives 0, and a non-numeric
		// one throws NumberFormatException out of HandleLink.
		int iSize = strSize == null ? 0 : Integer.parseInt(strSize);
		String strRoot = FileUtility.GetSDAppRootPath(getContext());
		if(m_ViewMode == VIEW_MODE.DOWNLOAD_CENTER)
		{
			String strFilePath = strRoot + File.separator + PringoConvenientConst.PRINGO_DOWNLOAD_FOLDER + File.separator
					+ FileUtility.GetNewNameWithExt(PringoConvenientConst.PRINGO_SHOP_DOWNLOAD_FILE_EXT, PringoConvenientConst.NEW_FILE_NAME_SHOP);
			// The listener hears of the download before the thread starts, so this call always
			// comes before any progress the thread posts.
			m_Listener.StartDownloadStamp(strUrl, strFilePath, iSize);
			m_ZipDownload = new Download(strUrl, strFilePath, true);
			m_ZipDownload.start();
		}
		else
		{
			String strFilePath = strRoot + File.separator + FileUtility.GetNewNameWithExt(".jpg", PringoConvenientConst.NEW_FILE_NAME_WEB);
			m_Listener.StartDownloadCloudPhoto(strUrl, strFilePath, iSize);
			m_PhotoDownload = new Download(strUrl, strFilePath, false);
			m_PhotoDownload.start();
		}
	}

	/**
	 * Runs the call on the main thread, unless the view was destroyed.
	 */
	private void Post(final ListenerCall call)
	{
		// Posting even from the main thread defers the call to a later loop turn, and the listener
		// is checked when the call runs rather than when it is posted.
		m_Handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(m_Listener != null)
				{
					call.Run(m_Listener);
				}
			}
		});
	}

	private interface ListenerCall
	{
		void Run(HitiWebViewListener listener);
	}

	/**
	 * One HTTP download into a file; a photo is then added to the gallery, a pack installed.
	 */
	private class Download extends Thread
	{
		private final String m_strUrl;
		private final String m_strFilePath;
		private final boolean m_bPack;
		/**
		 * Both fields are volatile because Stop runs on the main thread while run reads them on
		 * the download thread.
		 */
		private volatile boolean m_bStop = false;
		private volatile HttpURLConnection m_Connection = null;

		Download(String strUrl, String strFilePath, boolean bPack)
		{
			m_strUrl = strUrl;
			m_strFilePath = strFilePath;
			m_bPack = bPack;
		}

		void Stop()
		{
			m_bStop = true;
			HttpURLConnection connection = m_Connection;
			if(connection != null)
			{
				// Disconnecting makes a blocked connect or read throw, which ends Get early; run
				// then sees m_bStop and reports a cancel rather than a failure.
				connection.disconnect();
			}
		}

		@Override
		public void run()
		{
			final WEB_DOWNLOAD_ERROR error = Get();
			// A stop that lands after Get has finished still counts as a cancel; in either case
			// the partial or complete file is deleted.
			if(m_bStop || error != null)
			{
				FileUtility.DeleteFile(m_strFilePath);
				Post(new ListenerCall()
				{
					@Override
					public void Run(HitiWebViewListener listener)
					{
						// m_bStop is read again when the callback runs on the main thread.
						if(m_bStop)
							listener.DownloadCancel(m_strFilePath);
						else
							listener.DownloadFail(m_strFilePath, error);
					}
				});
			}
			else if(m_bPack)
			{
				Post(new ListenerCall()
				{
					@Override
					public void Run(HitiWebViewListener listener)
					{
						// -1 stands for "no media id" for a pack; StartInstall is posted before
						// Install starts, so through the single handler the listener hears of it
						// before the install result.
						listener.DownloadSuccess(m_strFilePath, -1);
						listener.StartInstall();
					}
				});
				// The unzip runs on this download thread, not on the UI thread.
				Install();
			}
			else
			{
				AddToGallery();
			}
		}

		/**
		 * @return null when the file is complete
		 */
		private WEB_DOWNLOAD_ERROR Get()
		{
			if(m_strUrl == null)
			{
				// A download link with no url ends here: run deletes the path and reports
				// DownloadFail with NON.
				return WEB_DOWNLOAD_ERROR.NON;
			}
			try
			{
				m_Connection = (HttpURLConnection) new URL(WebRequestNew.ServerUrl(m_strUrl)).openConnection();
				m_Connection.setConnectTimeout(TIMEOUT);
				m_Connection.setReadTimeout(TIMEOUT);
				m_Connection.connect();
			}
			catch(IOException e)
			{
				return WEB_DOWNLOAD_ERROR.ERROR_OPEN_CONNECTION;
			}

			try
			{
				// Any status other than 200 is ERROR_GET_FILE; the finally block still
				// disconnects.
				if(m_Connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					return WEB_DOWNLOAD_ERROR.ERROR_GET_FILE;
				}
				// This is -1 when the server sends no length; then the loop posts no intermediate
				// progress, and only the final jump to 100 is reported.
				long lTotal = m_Connection.getContentLengthLong();

				OutputStream out;
				try
				{
					// The folder is created first because FileOutputStream does not create missing
					// parent folders.
					FileUtility.CreateFolder(FileUtility.GetFolderFullPath(m_strFilePath));
					out = new FileOutputStream(m_strFilePath);
				}
				catch(IOException e)
				{
					return WEB_DOWNLOAD_ERROR.ERROR_SAVE_FILE;
				}

				int iReported = 0;
				try(InputStream in = m_Connection.getInputStream(); OutputStream file = out)
				{
					byte[] buffer = new byte[8192];
					long lDone = 0;
					int iRead;
					while((iRead = in.read(buffer)) != -1)
					{
						file.write(buffer, 0, iRead);
						lDone += iRead;
						// Computed in long to avoid overflow on large files; for example, with
						// lTotal 200000 the first 8192 bytes give 4 > 0, so the listener gets a
						// step of 4 and iReported becomes 4.
						if(lTotal > 0 && lDone * 100 / lTotal > iReported)
						{
							iReported = Progress(iReported, (int) (lDone * 100 / lTotal));
						}
					}
				}
				// Reports what remains up to 100: nothing if 100 was already reached, or the whole
				// 100 when the length was unknown.
				Progress(iReported, 100);
				return null;
			}
			catch(IOException e)
			{
				return WEB_DOWNLOAD_ERROR.ERROR_SOCKET_CONNECTTION;
			}
			finally
			{
				// Runs on every path after a successful connect, including the early non-200
				// return.
				m_Connection.disconnect();
			}
		}

		private int Progress(final int iFrom, final int iTo)
		{
			// Only positive steps are posted, so the steps the listener receives add up to 100;
			// the return value becomes the caller's new iReported.
			if(iTo > iFrom)
			{
				Post(new ListenerCall()
				{
					@Override
					public void Run(HitiWebViewListener listener)
					{
						listener.DownloadProgress(m_strFilePath, iTo - iFrom);
					}
				});
			}
			return iTo;
		}

		private void AddToGallery()
		{
			// Decoding the whole file checks that it is an image; a file that does not decode
			// gives a null uri and is reported as ERROR_SAVE_FILE.
			Bitmap bmp = BitmapFactory.decodeFile(m_strFilePath);
			final Uri uri = bmp == null ? null : FileUtility.SavePhoto(getContext(), m_strFilePath, bmp, Bitmap.CompressFormat.JPEG);
			if(bmp != null)
			{
				bmp.recycle();
			}
			Post(new ListenerCall()
			{
				@Override
				public void Run(HitiWebViewListener listener)
				{
					if(uri == null)
						listener.DownloadFail(m_strFilePath, WEB_DOWNLOAD_ERROR.ERROR_SAVE_FILE);
					else
						listener.DownloadSuccess(m_strFilePath, "content".equals(uri.getScheme()) ? ContentUris.parseId(uri) : -1);
				}
			});
		}

		private void Install()
		{
			ZIP_AND_COPY_INSTALLER_ERROR error = null;
			File target = null;
			File root = new File(FileUtility.GetSDAppRootPath(getContext()));
			try(ZipFile zip = new ZipFile(m_strFilePath))
			{
				ZipEntry config = zip.getEntry(CONFIG_XML);
				// The config is read before any entry is written, so the target folder is known
				// first.
				String strPath = config == null ? null : ReadConfigPath(zip.getInputStream(config));
				if(config == null)
				{
					error = ZIP_AND_COPY_INSTALLER_ERROR.ERROR_COPY_FILE_CONFIG_XML_NOT_FOUND_PATH;
				}
				else if(strPath == null || !IsInside(root, new File(root, strPath)))
				{
					error = ZIP_AND_COPY_INSTALLER_ERROR.ERROR_COPY_FILE_CONFIG_XML_PARSE_FAIL;
				}
				else
				{
					target = new File(root, strPath);
					Enumeration<? extends ZipEntry> entries = zip.entries();
					while(entries.hasMoreElements())
					{
						ZipEntry entry = entries.nextElement();
						File file = entry.getName().equals(CONFIG_XML)
								? new File(target, PringoConvenientConst.CONFIG + File.separator + FileUtility.GetFileNameWithoutExt(Uri.parse(m_strUrl).getPath()) + ".xml")
								: new File(target, entry.getName());
						// Every entry, the config copy included, is checked after resolving; an
						// entry such as "a/../../b" throws, which gives ERROR_UNZIP, and entries
						// written before it stay on disk.
						if(!IsInside(target, file))
						{
							throw new IOException("Entry outside the pack's folder: " + entry.getName());
						}
						if(entry.isDirectory())
						{
							file.mkdirs();
							continue;
						}
						// The parent folder is created because a zip may list files without
						// separate folder entries.
						file.getParentFile().mkdirs();
						try(InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file))
						{
							byte[] buffer = new byte[8192];
							int iRead;
							while((iRead = in.read(buffer)) != -1)
							{
								out.write(buffer, 0, iRead);
							}
						}
					}
				}
			}
			catch(IOException e)
			{
				// Any IOException, including one from opening a file that is not a zip or from the
				// escape check, becomes ERROR_UNZIP.
				error = ZIP_AND_COPY_INSTALLER_ERROR.ERROR_UNZIP;
			}
			// The downloaded zip is deleted whether or not the install succeeded.
			FileUtility.DeleteFile(m_strFilePath);

			final ZIP_AND_COPY_INSTALLER_ERROR result = error;
			final String strTarget = target == null ? null : target.getPath();
			Post(new ListenerCall()
			{
				@Override
				public void Run(HitiWebViewListener listener)
				{
					if(result == null)
						listener.InstallSuccess(strTarget);
					else
						listener.InstallFail(result);
				}
			});
		}
	}

	/**
	 * @return whether file is folder itself or lies under it, once ".." and links are resolved
	 */
	private static boolean IsInside(File folder, File file) throws IOException
	{
		// Adding a separator to both sides keeps "/root/packs2" from passing as inside
		// "/root/packs"; the folder itself passes.
		return (file.getCanonicalPath() + File.separator).startsWith(folder.getCanonicalPath() + File.separator);
	}

	/**
	 * @return the text of the config's path element, or null when there is none
	 */
	static String ReadConfigPath(InputStream in) throws IOException
	{
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// The first path element anywhere in the document is used, whatever its nesting;
			// malformed XML is logged and yields null.
			for(int iEvent = parser.getEventType(); iEvent != XmlPullParser.END_DOCUMENT; iEvent = parser.next())
			{
				if(iEvent == XmlPullParser.START_TAG && "path".equals(parser.getName()))
				{
					// nextText throws if path holds child elements, and that is caught below as a
					// null result.
					String strPath = parser.nextText().trim();
					return strPath.isEmpty() ? null : strPath;
				}
			}
		}
		catch(XmlPullParserException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	private class HitiWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// With no listener nothing is intercepted, so even app-scheme links go to the WebView
			// to load.
			return m_Listener != null && HandleLink(url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			if(m_Listener != null)
			{
				m_Listener.OnPageStarted(url);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			if(m_Listener != null)
			{
				m_Listener.OnPageFinished(url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			if(m_Listener != null)
			{
				m_Listener.OnReceivedError(errorCode, description, failingUrl);
			}
		}
	}

	private class HitiWebChromeClient extends WebChromeClient
	{
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{
			if(m_Listener == null)
			{
				// Returning false lets the WebView show its own dialog; returning true leaves it
				// to the listener to confirm or cancel result.
				return false;
			}
			m_Listener.onJsAlert(url, message, result);
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
		{
			if(m_Listener == null)
			{
				return false;
			}
			m_Listener.onJsConfirm(url, message, result);
			return true;
		}
	}
}
