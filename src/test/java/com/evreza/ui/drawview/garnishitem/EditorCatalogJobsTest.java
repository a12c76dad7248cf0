package com.evreza.ui.drawview.garnishitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.pringo.R;
import com.evreza.ui.cacheadapter.CacheAdapter;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.ui.cacheadapter.viewholder.GarnishViewHolder;
import com.evreza.ui.dragslidingdrawer.DragSlidingDrawer;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.DrawViewListener;
import com.evreza.ui.drawview.garnishitem.PathLoader.BorderLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.GarnishLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.RollerLoader;
import com.evreza.ui.drawview.garnishitem.PathLoader.ThumbnailLoader;
import com.evreza.ui.drawview.garnishitem.utility.GarnishItemUtility;
import com.evreza.utility.FileUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A border, a sticker and a roller taken from the bundled catalogs onto the canvas, through the
 * calls PictureEditActivity's adapters make: the item loader lists a catalog's thumbnails, the
 * name rules give its pictures, DrawView takes them. The print canvas is 1200 x 1800 at view
 * scale 12.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorCatalogJobsTest
{
	private static final int W = 1200, H = 1800;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void RunTasksAtOnce()
	{
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private DrawView NewCanvas()
	{
		DrawView dv = new DrawView(context);
		assertEquals(0, dv.InitDrawView(W / 12f, H / 12f, 150, 150, true, W, H));
		dv.SetViewScale(12);
		dv.SetDrawViewListener(new DrawViewListener()
		{
			@Override public void OnZoomStart(float f) { }
			@Override public void OnZoomEnd(float f) { }
			@Override public void OnGSGarnishMode() { }
			@Override public void OnColorGarnishMode() { }
			@Override public void OnBorderMode() { }
			@Override public void OnBrushMode() { }
			@Override public void OnRollerMode() { }
			@Override public void OnFilterMode() { }
			@Override public void OnIDPhotoMode(Matrix m) { }
		});
		Bitmap white = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		white.eraseColor(Color.WHITE);
		dv.AddGarnish(white, Center(dv), 0, null, 0);
		return dv;
	}

	private static PointF Center(DrawView dv)
	{
		return new PointF(dv.GetViewWindowCenterX(), dv.GetViewWindowCenterY());
	}

	// CreateBorder, CreateGarnish and CreateRoller: a catalog's thumbnails from its "thumb" folder
	private static ArrayList<String> ListItems(ThumbnailLoader loader, String strThumbFolder)
	{
		ArrayList<String> list = new ArrayList<String>();
		loader.LoadThumbnailFromSDCardAndAssets(strThumbFolder, strThumbFolder, list);
		loader.execute();
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	// the pictures of an item: beside "thumb", in the item's folder
	private Bitmap Picture(String strThumb, String strFolder, String strName) throws Exception
	{
		String strPath = FileUtility.GetFolderFullPath(strThumb).replace("/thumb", "") + "/" + strFolder + "/" + strName;
		BitmapMonitorResult bmr = BitmapMonitor.CreateBitmap(context.getAssets().open(strPath), false);
		assertTrue(strPath, bmr.IsSuccess());
		return bmr.GetBitmap();
	}

	@Test
	public void aBorderChosenLandsOnTheCanvas() throws Exception
	{
		DrawView dv = NewCanvas();
		ArrayList<String> thumbs = ListItems(new BorderLoader(context, null, null), "IMG_PRINGO/vborder/plain/thumb");
		assertEquals(Arrays.asList("IMG_PRINGO/vborder/plain/thumb/tba_frame.png"), thumbs);

		// BorderAdapter.OnClickItem: "pbc_" pieces are type 2, "pbs_" ones type 5
		String strThumb = thumbs.get(0);
		String strFolder = GarnishItemUtility.GetGarnishFolderName(strThumb, 1);
		for(String strName : GarnishItemUtility.GetAllGarnishPictureName(strThumb, 1))
		{
			assertTrue(dv.AddGarnish(Picture(strThumb, strFolder, strName), Center(dv), strName.contains("pbc_") ? 2 : 5, strName, 1) > 0);
		}
		assertNotNull(dv.GetBorderGarnishItem(2));
		assertNotNull(dv.GetBorderGarnishItem(5));

		// the colour frame is 60 pixels wide, its GS part the outer 20
		Bitmap print = dv.GetEditPhoto(W, H, false).GetBitmap();
		assertEquals(0xFF00897B, print.getPixel(40, 900));
		assertEquals(Color.WHITE, print.getPixel(600, 900));
		Bitmap gs = dv.GetGSGarnish(W, H, false).GetBitmap();
		assertTrue(Color.alpha(gs.getPixel(10, 900)) > 0);
		assertEquals(0, Color.alpha(gs.getPixel(40, 900)));
	}

	@Test
	public void aStickerFromTheDrawerGridLandsOnTheCanvas()
	{
		final DrawView dv = NewCanvas();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.activity_picture_edit);
		final DragSlidingDrawer drawer = (DragSlidingDrawer) activity.findViewById(R.id.m_SlidingDrawer);
		GridView grid = (GridView) activity.findViewById(R.id.m_GarnishGridView);
		drawer.setVisibility(View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(drawer.isOpened());
		assertEquals(View.GONE, grid.getVisibility());

		final ArrayList<String> thumbs = ListItems(new GarnishLoader(context, null, null), "IMG_PRINGO/cgarnish/shapes/thumb");
		assertEquals(Arrays.asList("IMG_PRINGO/cgarnish/shapes/thumb/tgc_circle.png", "IMG_PRINGO/cgarnish/shapes/thumb/tga_diamond.png"), thumbs);
		final ArrayList<GarnishItem> added = new ArrayList<GarnishItem>();
		grid.setAdapter(new CacheAdapter(activity, grid, 32, 32)
		{
			@Override
			public View InitItem(int iPosition, View itemView, ViewGroup parent)
			{
				if(itemView == null)
				{
					GarnishViewHolder holder = new GarnishViewHolder();
					itemView = m_Inflater.inflate(R.layout.item_garnish, parent, false);
					holder.m_HolderImageView = (ImageView) itemView.findViewById(R.id.GarnishImageView);
					itemView.setTag(holder);
				}
				return itemView;
			}

			@Override public int GetListSize() { return thumbs.size(); }
			@Override public BitmapMonitorResult LoadThumbnail(int iID) { return new BitmapMonitorResult(); }
			@Override public void LoadThumbnailSuccess(BaseViewHolder holder, Bitmap bmp) { }
			@Override public void LoadThumbnailFail(int iResult) { }
			@Override public void GetCachePhoto(BaseViewHolder holder, Bitmap bmp) { }
			@Override public void ReflashCheckState(BaseViewHolder holder) { }
			@Override public void ReflashBackground(BaseViewHolder holder) { }

			// GarnishAdapter.OnClickItem: the pictures share a compose id, GS ones are type 6
			@Override
			public void OnClickItem(int iID)
			{
				try
				{
					String strThumb = thumbs.get(iID);
					ArrayList<String> names = GarnishItemUtility.GetAllGarnishPictureName(strThumb, 2);
					long lComposeID = names.size() > 1 ? GarnishItem.CreateComposeID() : -1;
					for(String strName : names)
					{
						long lID = dv.AddGarnish(Picture(strThumb, GarnishItemUtility.GetGarnishFolderName(strThumb, 2), strName), Center(dv),
								GarnishItemUtility.IsGSGarnish(strName) ? 6 : 3, strName, 1, lComposeID);
						added.add(dv.GetGarnishItem(lID));
					}
				}
				catch(Exception e)
				{
					throw new AssertionError(e);
				}
				drawer.animateClose();
			}
		});

		// SelectGarnishCatalog opens the drawer two and a half rows above its handle
		drawer.SetTopOffset(drawer.getHandle().getTop() - 140);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(drawer.isOpened());
		assertEquals(drawer.getHeight() - drawer.getHandle().getHeight() - 140, drawer.getHandle().getTop());
		assertEquals(drawer.getHandle().getBottom(), grid.getTop());

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals(2, added.size());
		assertEquals(3, added.get(0).GetType());
		assertEquals(6, added.get(1).GetType());
		assertEquals(added.get(0).GetComposeID(), added.get(1).GetComposeID());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertFalse(drawer.isOpened());
		assertEquals(View.GONE, grid.getVisibility());
	}

	@Test
	public void aRollerLaysThePiecesOfItsFolderInTurn() throws Exception
	{
		DrawView dv = NewCanvas();
		ArrayList<String> thumbs = ListItems(new RollerLoader(context, null, null), "IMG_PRINGO/roller/dots/thumb");
		assertEquals(Arrays.asList("IMG_PRINGO/roller/dots/thumb/trc_0_dot.png", "IMG_PRINGO/roller/dots/thumb/tra_1_diamond.png"), thumbs);

		// RollerAdapter.OnClickItem
		String strThumb = thumbs.get(0);
		dv.ResetRollerBitmap();
		dv.SetRollerMethod(GarnishItemUtility.GetRollerMethod(strThumb));
		dv.SetRollerType(0);
		ArrayList<String> names = GarnishItemUtility.GetAllGarnishPictureName(strThumb, 3, context);
		assertEquals(Arrays.asList("prc_0_dot_1.png", "prc_0_dot_2.png"), names);
		for(String strName : names)
		{
			Bitmap bmp = Picture(strThumb, GarnishItemUtility.GetGarnishFolderName(strThumb, 3), strName);
			int iWidth = (int) (bmp.getWidth() / 12f / 1.5);
			dv.AddRoller(BitmapMonitor.CreateScaledBitmap(bmp, iWidth, iWidth * bmp.getHeight() / bmp.getWidth(), true).GetBitmap(), 0);
		}

		dv.SetMode(95);
		long time = SystemClock.uptimeMillis();
		dv.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 40, 75, 0));
		dv.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 110, 75, 0));
		dv.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 110, 75, 0));
		assertTrue(dv.HaveRoller(0));

		// both pieces along the stroke
		Bitmap draw = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		dv.GetRollerBitmap(draw, 0, 0, 0);
		boolean boFirst = false, boSecond = false;
		for(int x = 0; x < 150; x++)
		{
			boFirst |= draw.getPixel(x, 75) == 0xFFD81B60;
			boSecond |= draw.getPixel(x, 75) == 0xFF5E35B1;
		}
		assertTrue(boFirst && boSecond);
	}
}
