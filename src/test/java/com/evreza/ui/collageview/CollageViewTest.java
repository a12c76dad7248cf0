/*
 * Checks that the collage templates in the assets parse, lay out and render their photos into
 * print-size bitmaps. Each test builds its view through NewCollage, which parses the template,
 * sizes the view to the template's print size divided by SCALE, applies the template and loads the
 * photos, asserting a 0 code at each step. Collage then renders the result, and the tests read
 * pixels at print coordinates. They cover cells linked in groups, the GS mask, per-cell edits
 * saved to XML and loaded into a fresh view, and the codes or nulls returned for missing photos
 * and broken templates.
 */
package com.evreza.ui.collageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.pringo.R;
import com.evreza.utility.FileUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The collage templates shipped in the assets, laid out and filled as CollageActivity's InitCollage
 * and EditPhotoLoader do, at a view scale of 3 print pixels a view pixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageViewTest
{
	/**
	 * Print pixels per view pixel, so a template 1200 print pixels wide gets a view 400 pixels
	 * wide.
	 */
	private static final float SCALE = 3;
	private static final String TWO_CELLS = "IMG_PRINGO/vcollage/vcollage1/vcollage1.xml";
	// four cells in two groups (0 1 / 1 0) under a GS frame
	private static final String GROUPS = "IMG_PRINGO/vcollage/vcollage2/vcollage2.xml";

	/**
	 * These fields are set up again for each test instance, so every test writes its two photo
	 * files afresh before it runs.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final String red = Photo("red.png", Color.RED);
	private final String blue = Photo("blue.png", Color.BLUE);

	/**
	 * Writes a solid 300 x 200 PNG into the app root folder and returns its path. PNG at quality
	 * 100 is lossless, so the rendered cells keep the exact colour.
	 */
	private String Photo(String name, int color)
	{
		Bitmap bmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		File file = new File(FileUtility.GetSDAppRootPath(context), name);
		// The app root folder may not exist yet in a fresh sandbox, so the file could not be
		// created without this.
		file.getParentFile().mkdirs();
		try(FileOutputStream out = new FileOutputStream(file))
		{
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		catch(Exception e)
		{
			// Turns the checked I/O error into a test failure, which lets the field initialisers
			// call this method.
			throw new AssertionError(e);
		}
		return file.getPath();
	}

	private CollageView NewCollage(String template, String... photos)
	{
		CollageInfoGroup infoGroup = CollageParser.GetCollageInfoGroup(context, template);
		CollageView view = new CollageView(context);
		// The same width and height are passed twice, so the view window matches the collage area
		// exactly.
		float w = infoGroup.GetPhotoWidth() / SCALE, h = infoGroup.GetPhotoHeight() / SCALE;
		view.InitCollageView(w, h, w, h);
		view.SetGSMaskColor(context.getResources().getColor(R.color.GS_COLOR_NO_ALPHA));
		ArrayList<String> paths = new ArrayList<String>(Arrays.asList(photos));
		// 0 is success. The two sizes are the print size, which the mask check below confirms as
		// 1200 wide.
		assertEquals(0, view.SetCollageTemplete(SCALE, paths, infoGroup, R.drawable.button_select_collage_photo, 1200, 1800));
		assertEquals(0, view.LoadAllEditPhoto(paths));
		return view;
	}

	private static Bitmap Collage(CollageView view)
	{
		BitmapMonitorResult bmr = view.GetCollageBitmap();
		assertTrue(bmr.IsSuccess());
		return bmr.GetBitmap();
	}

	@Test
	public void aPhotoChangedInACellFillsItsGroupAndTheGSMaskComesAtPrintSize()
	{
		// Every cell starts red, and this template links its cells into groups.
		CollageView view = NewCollage(GROUPS, red, red, red, red);
		assertTrue(view.IsPhotoActionConnection());

		// Cell 2 is in group 1 with cell 1, so both the top-right quadrant (900, 450) and the
		// bottom-left one (300, 1350) turn blue, while the group-0 quadrants stay red.
		view.ChangeEditPhoto(2, blue);
		Bitmap collage = Collage(view);
		assertEquals(Color.RED, collage.getPixel(300, 450));
		assertEquals(Color.BLUE, collage.getPixel(900, 450));
		assertEquals(Color.BLUE, collage.getPixel(300, 1350));
		assertEquals(Color.RED, collage.getPixel(900, 1350));

		assertTrue(view.HaveGSMask());
		BitmapMonitorResult bmr = view.GetCollageGSMaskBitmap();
		assertTrue(bmr.IsSuccess());
		// The mask comes at print width, not the 400-pixel view width.
		assertEquals(1200, bmr.GetBitmap().getWidth());
		// Near the left edge the frame's mask colour shows, and at the centre (600, 900) the cell
		// area is transparent.
		assertEquals(context.getResources().getColor(R.color.GS_COLOR_NO_ALPHA), bmr.GetBitmap().getPixel(10, 900));
		assertEquals(0, Color.alpha(bmr.GetBitmap().getPixel(600, 900)));
	}

	@Test
	public void aCellMovedByTheFingerAndTheFineButtonsIsSavedAndLoadedAgain()
	{
		CollageView view = NewCollage(TWO_CELLS, red, blue);
		final ArrayList<View> touched = new ArrayList<View>();
		view.SetCollageViewTouchListener(new CollageViewTouchListener()
		{
			@Override
			public void onCollageViewTouch(View v)
			{
				touched.add(v);
			}
		});

		// a finger drags the second photo 50 view pixels down, then the fine buttons shrink it
		View cell = view.GetDrawView(1);
		// Each event shares one timestamp. The move of 50 view pixels is 150 print pixels at SCALE
		// 3.
		long time = SystemClock.uptimeMillis();
		cell.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, 150, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 150, 0));
		// The listener hears of exactly one cell, the one that was touched.
		assertEquals(Arrays.asList(cell), touched);
		assertEquals(1, view.GetLastSelectDrawView());
		// A negative step shrinks the selected photo, as the fine buttons do.
		view.GetDrawView(view.GetLastSelectDrawView()).SetEditPhotoGarnishScale(-0.1f);

		Bitmap collage = Collage(view);
		// After the drag down and the shrink, the top of the second cell at print y 1000 is left
		// white, while its middle at y 1500 is still blue.
		assertEquals(Color.WHITE, collage.getPixel(600, 1000));
		assertEquals(Color.BLUE, collage.getPixel(600, 1500));

		ArrayList<String> xmls = new ArrayList<String>();
		// One XML path per cell, in cell order, so each cell's edit lands in its own file.
		for(int i = 0; i < view.GetDrawViewNumbers(); i++)
			xmls.add(new File(FileUtility.GetSDAppRootPath(context), "cell" + i + ".xml").getPath());
		assertTrue(view.SaveGarnish2XML(xmls));

		// The second view gets no photos: everything it shows must come from the saved XML files.
		CollageView again = NewCollage(TWO_CELLS);
		assertEquals(0, again.LoadAllLastEditPhoto(xmls));
		// sameAs compares pixels, so the restored collage must match the saved one exactly.
		assertTrue(collage.sameAs(Collage(again)));
	}

	@Test
	public void aCellWithoutAPhotoStaysWhiteAndAMissingPhotoIsAnError()
	{
		// Only one photo for two cells, so cell 1 gets no photo item and renders white at the
		// centre of the lower half.
		CollageView view = NewCollage(TWO_CELLS, red);
		assertNull(view.GetDrawView(1).GetEditPhotoGarnishItem());
		assertEquals(Color.WHITE, Collage(view).getPixel(600, 1350));

		// The first path exists and the second does not, and the whole load reports
		// FILE_NOT_FOUND.
		assertEquals(BitmapMonitorResult.FILE_NOT_FOUND, view.LoadAllEditPhoto(new ArrayList<String>(Arrays.asList(red, "/no/such.png"))));
	}

	@Test
	public void aTemplateThatFailsToParseGivesNull() throws Exception
	{
		File broken = new File(FileUtility.GetSDAppRootPath(context), "broken.xml");
		broken.getParentFile().mkdirs();
		try(FileOutputStream out = new FileOutputStream(broken))
		{
			// A hand-written template that the parser cannot read.
			out.write("<Collage width=\"1200\"><Cell left=\"0\" top=\"0\" width=\"10\" height=\"10\"/></Collage>".getBytes("UTF-8"));
		}
		// A template that cannot be parsed gives null rather than an exception.
		assertNull(CollageParser.GetCollageInfoGroup(context, broken.getPath()));
		// A template path that names no asset also gives null.
		assertNull(CollageParser.GetCollageInfoGroup(context, "IMG_PRINGO/vcollage/none/none.xml"));
	}
}
