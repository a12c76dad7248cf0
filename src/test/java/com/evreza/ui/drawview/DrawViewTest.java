/*
 * Drives DrawView, the editor's canvas, through the calls the editor makes, and checks both the
 * renders and the listener callbacks. NewCanvas sets up a 200 x 300 print canvas with a white
 * background and a listener that records callback names in calls in the order they arrive.
 * AddPhoto places a half-red, half-blue print-size photo. Touch plays a finger stroke as
 * MotionEvents, and Render draws the canvas at a given size. The tests cover moving, scaling and
 * layering stickers, roller strokes and their highlight layer, a full save to XML and read-back,
 * the GS mask, layer limits, and the codes and exceptions for bad input.
 */
package com.evreza.ui.drawview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evreza.ImageFilter.ImageFilter;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.pringo.R;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.ui.drawview.garnishitem.parser.GarnishItemXMLCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The editor's canvas, driven by the calls PictureEditActivity makes: a 200 x 300 print size at
 * view scale 2 gives a 100 x 150 print area in a 150 x 150 view, 25 view pixels from the left.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawViewTest
{
	/**
	 * Print size of the canvas. A view pixel maps to 2 print pixels, because SetViewScale(2) is
	 * used everywhere.
	 */
	private static final int W = 200, H = 300;
	private static final int RED = Color.RED, BLUE = Color.BLUE;

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Names of the listener callbacks, in the order they fire, for the current test only.
	 */
	private final ArrayList<String> calls = new ArrayList<String>();

	private static Bitmap Solid(int w, int h, int color)
	{
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		return bmp;
	}

	// a photo at print size: red top half, blue bottom half
	private static Bitmap Photo()
	{
		// Rows 0 to 149 stay red and rows 150 to 299 turn blue, so print y 160 lands on blue.
		Bitmap bmp = Solid(W, H, RED);
		for(int y = H / 2; y < H; y++)
			for(int x = 0; x < W; x++)
				bmp.setPixel(x, y, BLUE);
		return bmp;
	}

	private static File Save(Bitmap bmp, String name) throws Exception
	{
		// Writes a lossless PNG under external storage, creating its folders, and returns the file
		// so later reads can find it.
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		try(FileOutputStream out = new FileOutputStream(file))
		{
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	// InitDrawView, SetViewScale and the white background, as the editor's onCreate and InitGarnish do
	private DrawView NewCanvas()
	{
		DrawView dv = new DrawView(context);
		// The first pair is the print area in view pixels (200/2, 300/2), the second the 150 x 150
		// view, then the print size. 0 means the canvas was set up.
		assertEquals(0, dv.InitDrawView(W / 2f, H / 2f, 150, 150, true, W, H));
		dv.SetViewScale(2);
		dv.SetDrawViewListener(new DrawViewListener()
		{
			@Override public void OnZoomStart(float f) { calls.add("ZoomStart"); }
			@Override public void OnZoomEnd(float f) { calls.add("ZoomEnd"); }
			@Override public void OnFocusGarnish() { calls.add("Focus"); }
			@Override public void OnMissFocusGarnish() { calls.add("MissFocus"); }
			@Override public void OnGSGarnishMode() { calls.add("GS"); }
			@Override public void OnColorGarnishMode() { calls.add("Color"); }
			@Override public void OnBorderMode() { calls.add("Border"); }
			@Override public void OnBrushMode() { calls.add("Brush"); }
			@Override public void OnRollerMode() { calls.add("Roller"); }
			@Override public void OnFilterMode() { calls.add("Filter"); }
			@Override public void OnIDPhotoMode(Matrix m) { }
		});
		// A white print-size background centred in the view window. A positive id means the item
		// was added.
		assertTrue(dv.AddGarnish(Solid(W, H, Color.WHITE), new PointF(dv.GetViewWindowCenterX(), dv.GetViewWindowCenterY()), 0, null, 0) > 0);
		return dv;
	}

	// InitGarnish_EditPhoto: the photo item made at view scale, centred
	private GarnishItem AddPhoto(DrawView dv, String path)
	{
		GarnishItem photo = new GarnishItem(context, 1);
		assertEquals(0, photo.InitUIView(Photo(), new PointF(dv.GetViewWindowCenterX(), dv.GetViewWindowCenterY()), 2, "file://" + path, 2));
		dv.AddGarnish(photo);
		return photo;
	}

	private static Bitmap Render(DrawView dv, int w, int h, boolean forPrint)
	{
		// With forPrint true, GS items are left out of the picture (see the GS test).
		BitmapMonitorResult bmr = dv.GetEditPhoto(w, h, forPrint);
		assertTrue(bmr.IsSuccess());
		return bmr.GetBitmap();
	}

	/**
	 * The first x, y pair is ACTION_DOWN and each further pair is ACTION_MOVE. ACTION_UP repeats
	 * the last pair, so at least one pair must be given. All events share one timestamp.
	 */
	private static void Touch(DrawView dv, float... xy)
	{
		long time = SystemClock.uptimeMillis();
		for(int i = 0; i < xy.length; i += 2)
		{
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			dv.onTouchEvent(MotionEvent.obtain(time, time, action, xy[i], xy[i + 1], 0));
		}
		dv.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
	}

	@Test
	public void aStickerIsAddedMovedScaledAndLayered()
	{
		DrawView dv = NewCanvas();
		AddPhoto(dv, "photo.png");
		dv.SetMode(97);
		PointF center = new PointF(dv.GetViewWindowCenterX(), dv.GetViewWindowCenterY());
		// Both stickers are 40 x 40 and centred. Yellow, added later, lies on top of green.
		long green = dv.AddGarnish(Solid(40, 40, Color.GREEN), center, 3, "IMG_PRINGO/cgarnish/a.png", 1);
		long yellow = dv.AddGarnish(Solid(40, 40, Color.YELLOW), center, 3, "IMG_PRINGO/cgarnish/b.png", 1);
		assertTrue(dv.IsEdit());

		// a finger on the stickers picks the top one and drags it 10 to the right
		Touch(dv, 75, 75, 80, 75, 85, 75);
		assertEquals("Focus", calls.get(0));
		assertEquals(85f, dv.GetGarnishItem(yellow).GetX(), 0.01f);
		assertEquals(75f, dv.GetGarnishItem(green).GetX(), 0.01f);

		// The scale step is added to the current scale: 1.0 + 0.1 = 1.1.
		dv.SetFocusGarnishScale(0.1f);
		assertEquals(1.1f, dv.GetGarnishItem(yellow).GetScale(), 0.001f);

		// yellow lies on green where they overlap (view x 74 to 85 = print x 98 to 120)
		assertEquals(Color.YELLOW, Render(dv, W, H, false).getPixel(110, 150));
		// Yellow is the top sticker, so it can only go down.
		assertFalse(dv.CanGarnishMoveUpLayer());
		assertTrue(dv.CanGarnishMoveDownLayer());

		// false moves the focused sticker down one layer, so green now covers the overlap.
		dv.SwapGarnishLayer(false);
		assertEquals(Color.GREEN, Render(dv, W, H, false).getPixel(110, 150));
		assertTrue(dv.CanGarnishMoveUpLayer());
		assertFalse(dv.CanGarnishMoveDownLayer());
	}

	@Test
	public void aMultipleRollerLaysTheDrawLayerAndItsGSHighlight()
	{
		DrawView dv = NewCanvas();
		// Adds a 10 x 10 blue roller image in slot 2 and selects it. The stroke then runs from
		// view x 40 to 60 along y 75.
		dv.AddRoller(Solid(10, 10, BLUE), 2);
		dv.SetRollerType(2);
		dv.SetMode(95);
		Touch(dv, 40, 75, 60, 75);

		assertTrue(dv.HaveRoller(2));
		Bitmap draw = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
		// The 60 x 20 window starts at (30, 65), so its pixel (15, 10) is (45, 75), on the stroke.
		// Layer 0 is the drawn image and layer 1 its highlight.
		dv.GetRollerBitmap(draw, 30, 65, 0);
		Bitmap highlight = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
		dv.GetRollerBitmap(highlight, 30, 65, 1);
		assertEquals(BLUE, draw.getPixel(15, 10));
		int gs = context.getResources().getColor(R.color.GS_COLOR);
		// A delta of 1 allows for rounding when the alpha is blended.
		assertEquals(Color.alpha(gs), Color.alpha(highlight.getPixel(15, 10)), 1);
	}

	@Test
	public void anEditSavedToXmlAndReadBackRendersTheSame() throws Exception
	{
		// Real files are needed here, because the XML refers to items by path and reading it back
		// loads them from disk.
		File photoFile = Save(Photo(), "Pringo/photo.png");
		File stickerFile = Save(Solid(40, 20, Color.GREEN), "Pringo/sticker.png");
		File temp = new File(Environment.getExternalStorageDirectory(), "Pringo/temp");

		DrawView saved = NewCanvas();
		GarnishItem photo = AddPhoto(saved, photoFile.getPath());
		// The filter is applied to a copy of the backup bitmap, so the item keeps its unfiltered
		// pixels as well as the filter name.
		photo.SetBackUpViewScaleBitmap();
		Bitmap bmp = BitmapMonitor.Copy(photo.GetBackUpViewScaleBitmap(), Bitmap.Config.ARGB_8888, true).GetBitmap();
		new ImageFilter(context).ProcessImage(bmp, ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_OLD1);
		photo.SetFilterViewScaleBitmap(bmp, ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_OLD1.toString());

		saved.SetMode(97);
		long sticker;
		try(InputStream in = new FileInputStream(stickerFile))
		{
			// The sticker is read from its file with its path recorded, so the restored item can
			// be checked to point at the same file.
			sticker = saved.AddGarnish(BitmapFactory.decodeStream(in), new PointF(75, 75), 3, stickerFile.getPath(), 2);
		}
		// Drags the sticker by (-15, -25) view pixels and then grows it by half, so a position and
		// a scale other than the defaults are saved.
		Touch(saved, 75, 75, 60, 50);
		saved.SetFocusGarnishScale(0.5f);
		// a brush garnish, its original saved as AddBrush does, and a GS one saved only at the end
		Bitmap brush = Solid(30, 30, Color.MAGENTA);
		long brushID = saved.AddGarnish(brush, new PointF(90, 110), 3, null, 0);
		// The brush item has no path, so its original bitmap is saved under /temp. 0 means it was
		// written.
		assertEquals(0, GarnishItem.SaveGarnishORGBitmap(context, "/temp", saved.GetGarnishFromLast(brushID), brush));
		// Type 6 is the kind HaveGSGarnish reports (see the GS test).
		saved.AddGarnish(Solid(20, 60, Color.GRAY), new PointF(50, 100), 6, null, 0);
		// After the turn the canvas is 300 wide and 200 high, which is why the render swaps H and
		// W.
		assertEquals(0, saved.Rotate90WithContent());
		Bitmap expected = Render(saved, H, W, false);

		// SaveLastEditProgress
		assertEquals(0, saved.SaveNonORGPathGarnishItam(temp.getPath()));
		File xml = new File(temp, "PRINGO_EDIT.xml");
		assertTrue(saved.SaveGarnish2XML(xml.getPath()));

		// InitGarnishByLastEdit, into a new canvas
		DrawView restored = NewCanvas();
		ArrayList<GarnishItem> list;
		try(InputStream in = new FileInputStream(xml))
		{
			// Items are rebuilt at print size. Four come back, and the new canvas keeps its own
			// background.
			list = GarnishItemXMLCreator.ReadGarnishXML(in, context, W, H);
		}
		assertEquals(4, list.size());
		for(GarnishItem item : list)
		{
			// Only the filter name is stored, so each filtered item is filtered again from its
			// backup bitmap, as it was before saving.
			if(!item.GetFilter().contains("NON_FILTER"))
			{
				item.SetBackUpViewScaleBitmap();
				Bitmap filtered = BitmapMonitor.Copy(item.GetBackUpViewScaleBitmap(), Bitmap.Config.ARGB_8888, true).GetBitmap();
				new ImageFilter(context).ProcessImage(filtered, ImageFilter.IMAGE_FILTER_TYPE.valueOf(item.GetFilter()));
				item.SetFilterViewScaleBitmap(filtered, item.GetFilter());
			}
		}
		// The fresh canvas is turned to the saved orientation before the read items are added to
		// it.
		assertEquals(0, restored.Rotate90WithoutContent());
		restored.AddGarnish(list);

		assertTrue(expected.sameAs(Render(restored, H, W, false)));
		// Ids survive the round trip, so the id from the first canvas finds the sticker in the
		// restored one.
		assertEquals(stickerFile.getPath(), restored.GetGarnishItem(sticker).GetGarnishPath());
	}

	@Test
	public void theGSMaskIsRenderedWhereGSItemsLieAndEmptyWhereNone()
	{
		DrawView dv = NewCanvas();
		AddPhoto(dv, "photo.png");
		assertFalse(dv.HaveGSGarnish());
		// With no GS item, the mask is empty and fully transparent.
		Bitmap none = dv.GetGSGarnish(W, H, true).GetBitmap();
		assertEquals(0, Color.alpha(none.getPixel(100, 150)));

		int gs = context.getResources().getColor(R.color.GS_COLOR);
		// View (75, 75) is print (100, 150) after subtracting the 25-pixel left margin and
		// doubling: (75 - 25) x 2 = 100, 75 x 2 = 150.
		dv.AddGarnish(Solid(40, 40, gs), new PointF(75, 75), 6, null, 0);
		assertTrue(dv.HaveGSGarnish());

		Bitmap mask = dv.GetGSGarnish(W, H, false).GetBitmap();
		// With false the mask keeps the item's own alpha, within 1 for rounding, and stays
		// transparent away from the item.
		assertEquals(Color.alpha(gs), Color.alpha(mask.getPixel(100, 150)), 1);
		assertEquals(0, Color.alpha(mask.getPixel(10, 10)));
		// With true the covered area is fully opaque.
		assertEquals(255, Color.alpha(dv.GetGSGarnish(W, H, true).GetBitmap().getPixel(100, 150)));

		// the printer's photo leaves the GS item to the mask; the saved photo shows it
		assertEquals(BLUE, Render(dv, W, H, true).getPixel(100, 160));
		// The saved photo shows the GS item over the blue half, so the pixel is no longer plain
		// blue.
		assertTrue(BLUE != Render(dv, W, H, false).getPixel(100, 160));
	}

	@Test
	public void aGarnishStaysBetweenTheTopLayerAndThePhoto()
	{
		DrawView dv = NewCanvas();
		AddPhoto(dv, "photo.png");
		// A black border at full print size, type 2, taken from a border asset path.
		dv.AddGarnish(Solid(W, H, Color.BLACK), new PointF(75, 75), 2, "IMG_PRINGO/vborder/a/pbc_a.png", 1);
		dv.SetMode(97);
		// No sticker has focus yet, so nothing can move down.
		assertFalse(dv.CanGarnishMoveDownLayer());

		long sticker = dv.AddGarnish(Solid(40, 40, Color.GREEN), new PointF(75, 75), 3, "s.png", 1);
		// A single-point touch focuses the sticker. With the border above it and the photo below
		// it, it can move neither up nor down.
		Touch(dv, 75, 75);
		assertFalse(dv.CanGarnishMoveUpLayer());
		assertFalse(dv.CanGarnishMoveDownLayer());
		dv.SwapGarnishLayer(false);
		// The swap had nowhere to go, so the green sticker still shows at the centre.
		assertEquals(Color.GREEN, Render(dv, W, H, false).getPixel(100, 150));

		// a touch beside it lets go of it
		Touch(dv, 30, 10);
		assertEquals("MissFocus", calls.get(calls.size() - 1));
		// With nothing focused, nothing is deleted and the sticker remains.
		dv.DeleteStampGarnish();
		assertTrue(dv.GetGarnishItem(sticker) != null);
	}

	@Test
	public void aBitmapThatCannotBeMadeGivesItsCode() throws Exception
	{
		DrawView dv = NewCanvas();
		// A null bitmap gives NO_PHOTO instead of throwing.
		assertEquals(BitmapMonitorResult.NO_PHOTO, new GarnishItem(context, 3).InitUIView(null, new PointF(), 2, null, 0));
		Bitmap recycled = Solid(10, 10, RED);
		recycled.recycle();
		// A recycled bitmap cannot be drawn, so AddGarnish returns -1 and adds nothing. No
		// edit-photo item exists as a result.
		assertEquals(-1, dv.AddGarnish(recycled, new PointF(75, 75), 3, null, 0));
		assertNull(dv.GetEditPhotoGarnishItem());

		// an edit naming a file that is gone is not read (the editor then shows its error)
		String xml = "<PringoEdit viewscale=\"2.0\"><GarnishItem id=\"1\" composeid=\"-1\" type=\"3\" fromtype=\"2\""
				+ " path=\"/gone.png\" x=\"1\" y=\"1\" degree=\"0\" scale=\"1\" filter=\"NON_FILTER\"/></PringoEdit>";
		try
		{
			GarnishItemXMLCreator.ReadGarnishXML(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8")), context, W, H);
			// This line is reached only if reading did not throw, which fails the test.
			assertTrue(false);
		}
		catch(java.io.IOException e)
		{
			// The exception message names the missing file, which is how the caller learns which
			// file is gone.
			assertTrue(e.getMessage().contains("/gone.png"));
		}
	}

	@Test
	public void anEmptyCanvasRendersNothingAndHasNothingToApply()
	{
		DrawView dv = new DrawView(context);
		// Built without NewCanvas, so the canvas holds no items at all, not even the background.
		assertEquals(0, dv.InitDrawView(100, 150, 150, 150, true, W, H));
		dv.SetViewScale(2);

		Bitmap print = Render(dv, W, H, false);
		// Nothing is drawn, so the print render stays transparent.
		assertEquals(0, Color.alpha(print.getPixel(100, 150)));
		assertFalse(dv.HaveGSGarnish());
		assertFalse(dv.HaveBrush(0));
		assertTrue(dv.GetBrushRegion(0).isEmpty());
		assertFalse(dv.HaveRoller(2));
		assertNull(dv.GetBorderGarnishItem(2));
		assertFalse(dv.CanGarnishMoveUpLayer());
		// Deleting and scaling with no items and no focus must return quietly, and the canvas is
		// still not edited afterwards.
		dv.DeleteStampGarnish();
		dv.SetFocusGarnishScale(0.1f);
		assertFalse(dv.IsEdit());
	}
}
