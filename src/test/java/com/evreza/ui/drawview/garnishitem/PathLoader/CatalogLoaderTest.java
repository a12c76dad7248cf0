/*
 * Checks the catalog loaders, which merge downloaded catalogs found through a config folder in the
 * app root with the catalogs bundled in the assets. AsyncTasks run inline, and the main looper is
 * idled so each load delivers its list and calls LoadFinish. Install lays out a downloaded pack
 * with its thumbnail, an item and a config naming the user and the expiry date. The tests show a
 * downloaded catalog listed ahead of the bundled ones only for its user while unexpired, expired
 * packs deleted from disk, and a stopped loader leaving its list and listener untouched.
 */
package com.evreza.ui.drawview.garnishitem.PathLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;
import com.evreza.utility.FileUtility;
import com.evreza.utility.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The catalogs the editor lists, loaded as PictureEditActivity loads them: the downloaded ones
 * from the app folder's config, the bundled ones from the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogLoaderTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final String root = FileUtility.GetSDAppRootPath(context);
	/**
	 * Counts LoadFinish calls across the loads of one test.
	 */
	private int iFinished = 0;

	private final LoadFinishListener listener = new LoadFinishListener()
	{
		@Override
		public void LoadFinish()
		{
			iFinished++;
		}
	};

	@Before
	public void RunTasksAtOnce()
	{
		// Runs each task's background work during execute. The result is still posted to the main
		// looper, which Load then idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private ArrayList<String> Load(ThumbnailLoader loader, String strKind, String strThumbFolder)
	{
		ArrayList<String> list = new ArrayList<String>();
		// The first argument is the absolute config folder for downloaded packs. The second is the
		// thumbnail folder relative to the assets.
		loader.LoadThumbnailFromSDCardAndAssets(root + "/" + strKind + "/config", strKind + "/" + strThumbFolder, list);
		loader.execute();
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	// what the download centre installs from a pack NAME.zip: the catalog's thumbnail, an item,
	// and the pack's config.xml as config/NAME.xml
	private void Install(String strKind, String strThumbFolder, String strName, String strUser, String strExpire) throws Exception
	{
		String strFolder = root + "/" + strKind;
		new File(strFolder + "/" + strThumbFolder).mkdirs();
		new File(strFolder + "/" + strName + "/item").mkdirs();
		new File(strFolder + "/config").mkdirs();
		new File(strFolder + "/" + strThumbFolder + "/" + strName + ".png").createNewFile();
		new File(strFolder + "/" + strName + "/item/pbc_item.png").createNewFile();
		try(FileWriter writer = new FileWriter(strFolder + "/config/" + strName + ".xml"))
		{
			// The config holds the kind's path, the user the pack belongs to, and an expiry date
			// in yyyy-MM-dd form.
			writer.write("<config><path>" + strKind + "</path><user>" + strUser + "</user><expire>" + strExpire + "</expire></config>");
		}
	}

	@Test
	public void eachCatalogListsItsBundledItems()
	{
		GarnishSecurity security = new GarnishSecurity(context);
		// Bundled catalogs are listed as asset-relative paths.
		assertEquals(Arrays.asList("IMG_PRINGO/cgarnish/catthumb/marks.png", "IMG_PRINGO/cgarnish/catthumb/shapes.png"),
				Load(new GarnishCatalogLoader(context, security, listener), "IMG_PRINGO/cgarnish", "catthumb"));
		assertEquals(Arrays.asList("IMG_PRINGO/vborder/catthumb/bold.png", "IMG_PRINGO/vborder/catthumb/plain.png"),
				Load(new BorderCatalogLoader(context, security, listener, true), "IMG_PRINGO/vborder", "catthumb"));
		assertEquals(Arrays.asList("IMG_PRINGO/hborder/catthumb/bold.png", "IMG_PRINGO/hborder/catthumb/plain.png"),
				Load(new BorderCatalogLoader(context, security, listener, false), "IMG_PRINGO/hborder", "catthumb"));
		assertEquals(Arrays.asList("IMG_PRINGO/roller/catthumb/dots.png", "IMG_PRINGO/roller/catthumb/marks.png"),
				Load(new RollerCatalogLoader(context, security, listener), "IMG_PRINGO/roller", "catthumb"));
		// Four loads gave four LoadFinish calls.
		assertEquals(4, iFinished);
	}

	@Test
	public void aDownloadedCatalogShowsOnlyWhileVerifiedForTheUser() throws Exception
	{
		Install("IMG_PRINGO/vborder", "catthumb", "gift", "amy", "2999-12-31");
		String strThumb = root + "/IMG_PRINGO/vborder/catthumb/gift.png";
		GarnishSecurity security = new GarnishSecurity(context);

		// nobody logged in, then another account
		assertFalse(Load(new BorderCatalogLoader(context, security, listener, true), "IMG_PRINGO/vborder", "catthumb").contains(strThumb));
		UserInfo.UserLogin(context, "bob", "secret");
		// A different user fails the check for the same thumbnail.
		assertFalse(security.CheckItemVerify(strThumb));

		UserInfo.UserLogin(context, "amy", "secret");
		ArrayList<String> list = Load(new BorderCatalogLoader(context, security, listener, true), "IMG_PRINGO/vborder", "catthumb");
		// For its own user the downloaded catalog comes first, as an absolute path, ahead of the
		// bundled ones.
		assertEquals(Arrays.asList(strThumb, "IMG_PRINGO/vborder/catthumb/bold.png", "IMG_PRINGO/vborder/catthumb/plain.png"), list);
		assertTrue(security.CheckItemVerify(strThumb));
		// the bundled ones need no check
		assertTrue(security.CheckItemVerify("IMG_PRINGO/vborder/catthumb/bold.png"));

		// a collage template sits in "thumb" beside its config
		Install("IMG_PRINGO/vcollage", "thumb", "party", "amy", "2999-12-31");
		assertEquals(Arrays.asList(root + "/IMG_PRINGO/vcollage/thumb/party.png", "IMG_PRINGO/vcollage/thumb/vcollage1.png",
				"IMG_PRINGO/vcollage/thumb/vcollage2.png"), Load(new CollageLoader(context, security, listener), "IMG_PRINGO/vcollage", "thumb"));
	}

	@Test
	public void anExpiredDownloadedCatalogIsRemoved() throws Exception
	{
		UserInfo.UserLogin(context, "amy", "secret");
		// This date has passed, so the pack is expired.
		Install("IMG_PRINGO/hborder", "catthumb", "old", "amy", "2000-01-31");
		Install("IMG_PRINGO/hborder", "catthumb", "odd", "amy", "someday");

		ArrayList<String> list = Load(new BorderCatalogLoader(context, new GarnishSecurity(context), listener, false), "IMG_PRINGO/hborder", "catthumb");
		assertEquals(Arrays.asList("IMG_PRINGO/hborder/catthumb/bold.png", "IMG_PRINGO/hborder/catthumb/plain.png"), list);
		// The expired pack's thumbnail, item folder and config are all deleted, and it is not
		// listed.
		assertFalse(new File(root + "/IMG_PRINGO/hborder/catthumb/old.png").exists());
		assertFalse(new File(root + "/IMG_PRINGO/hborder/old").exists());
		assertFalse(new File(root + "/IMG_PRINGO/hborder/config/old.xml").exists());
		// a date that does not read hides the catalog but removes nothing
		assertTrue(new File(root + "/IMG_PRINGO/hborder/catthumb/odd.png").exists());
	}

	@Test
	public void aStoppedLoaderLeavesTheListAlone()
	{
		ArrayList<String> list = new ArrayList<String>(Arrays.asList("kept"));
		GarnishLoader loader = new GarnishLoader(context, null, listener);
		loader.LoadThumbnailFromSDCardAndAssets("IMG_PRINGO/cgarnish/shapes/thumb", "IMG_PRINGO/cgarnish/shapes/thumb", list);
		loader.execute();
		// Stop comes after execute but before the looper is idled, so the posted result is never
		// delivered.
		loader.Stop();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("kept"), list);
		// The list keeps its earlier entry and LoadFinish is never called.
		assertEquals(0, iFinished);
	}
}
