/*
 * Builds a ParticleView over catalog entries and checks which pictures land on each drawn layer.
 * Entry adds one item to the parallel paths and bitmaps lists, saving 30 x 30 files and making 10
 * x 10 bitmaps in solid colours. Start lays the view out at 400 x 600, hands it those lists and a
 * type list, starts drawing and runs the main looper. Count then samples the layer bitmaps that
 * GetOrgBitmap returns.
 */
package com.evreza.snowglobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.utility.FileUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Particles of a catalog item as SnowGlobeActivity hands them on (pictures at view scale 3, their
 * files at print size), over a 400 x 600 view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParticleViewTest
{
	/**
	 * Every GS picture uses this one colour, so the layers can be told apart by exact pixel value.
	 */
	private static final int GS = 0xFFA8A8A8;

	private final Context context = RuntimeEnvironment.getApplication();
	private final ArrayList<Pair<String, String>> paths = new ArrayList<Pair<String, String>>();
	private final ArrayList<Pair<Bitmap, Bitmap>> bitmaps = new ArrayList<Pair<Bitmap, Bitmap>>();

	private static Bitmap Solid(int side, int color)
	{
		Bitmap bmp = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		return bmp;
	}

	private String Save(String name, int color) throws Exception
	{
		// Files are named by the colour's int value, so entries of the same colour share one file.
		File file = new File(FileUtility.GetSDAppRootPath(context), name);
		file.getParentFile().mkdirs();
		try(FileOutputStream out = new FileOutputStream(file))
		{
			Solid(30, color).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	// an entry of one picture (second null) or of a colour and a GS picture
	private void Entry(int first, Integer second) throws Exception
	{
		paths.add(new Pair<String, String>(Save(first + ".png", first), second == null ? null : Save(second + ".png", second)));
		bitmaps.add(new Pair<Bitmap, Bitmap>(Solid(10, first), second == null ? null : Solid(10, second)));
	}

	private ParticleView Start(Integer... types)
	{
		ParticleView view = new ParticleView(context);
		// Laying the view out by hand gives it its 400 x 600 size without a parent.
		view.layout(0, 0, 400, 600);
		view.SetParticle(new Handler(Looper.getMainLooper()), 0, paths, bitmaps, new ArrayList<Integer>(Arrays.asList(types)));
		view.StratDraw();
		// Idles the main looper while moving its clock 10 s ahead, so that timed draws posted
		// through the handler get to run.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		return view;
	}

	private static int Count(BitmapMonitorResult bmr, int color)
	{
		assertTrue(bmr.IsSuccess());
		Bitmap bmp = bmr.GetBitmap();
		// A width of 1200 is the 400 px view at scale 3.
		assertEquals(1200, bmp.getWidth());
		int count = 0;
		// Every second pixel of every second row, a quarter of the image, is sampled; only exact
		// matches count, so blended edge pixels are left out.
		for(int y = 0; y < bmp.getHeight(); y += 2)
			for(int x = 0; x < bmp.getWidth(); x += 2)
				if(bmp.getPixel(x, y) == color)
					count++;
		return count;
	}

	@Test
	public void eachPictureDrawsOnItsLayer() throws Exception
	{
		// a colour picture, a GS one alone, and a colour one with its GS piece
		Entry(Color.RED, null);
		Entry(GS, null);
		Entry(Color.GREEN, GS);
		ParticleView view = Start(0, 1, 2);

		// Layer 0 at scale 3 into 1200 x 1800: red and green must appear, but GS never, not even
		// the GS piece of the green entry.
		BitmapMonitorResult colour = view.GetOrgBitmap(0, 3, 1200, 1800);
		assertTrue(Count(colour, Color.RED) > 0);
		assertTrue(Count(colour, Color.GREEN) > 0);
		assertEquals(0, Count(colour, GS));
		BitmapMonitorResult gs = view.GetOrgBitmap(1, 3, 1200, 1800);
		assertTrue(Count(gs, GS) > 0);
		assertEquals(0, Count(gs, Color.RED) + Count(gs, Color.GREEN));

		// Both lists are cleared together so that paths and bitmaps stay matched index for index.
		paths.clear();
		bitmaps.clear();
		Entry(Color.RED, null);
		assertFalse(Start(0).HaveGSParticle());
	}
}
