/*
 * Puts a ThumbnailAdapter, a CacheAdapter subclass, on a 130 px wide HorizontalListView and
 * records each callback the adapter gets. ThumbnailAdapter is an inner class, so it reads the
 * test's activity for its assets and writes to the shared calls list. SetUp makes AsyncTask work
 * run inline on the thread that starts it. Show then only has to idle the main looper for layout,
 * loads and their results to finish.
 */
package com.evreza.ui.cacheadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.pringo.R;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.ui.cacheadapter.viewholder.GarnishViewHolder;
import com.evreza.ui.horizontallistview.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A thumbnail strip as the editor builds one: a CacheAdapter on a HorizontalListView, its
 * thumbnails read from the assets the way the editor's adapters read them.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheAdapterTest
{
	/**
	 * Cleared between steps so that each assertion sees only the callbacks made since.
	 */
	private final ArrayList<String> calls = new ArrayList<String>();
	private Activity activity;
	private HorizontalListView list;

	class ThumbnailAdapter extends CacheAdapter
	{
		final List<String> m_PathList;

		ThumbnailAdapter(Context context, AdapterView<?> adapterView, List<String> pathList)
		{
			super(context, adapterView, 8, 32);
			m_PathList = pathList;
		}

		@Override
		public View InitItem(int iPosition, View itemView, ViewGroup parent)
		{
			// A recycled view already carries its GarnishViewHolder as its tag, so only a null
			// view is inflated.
			if(itemView == null)
			{
				GarnishViewHolder holder = new GarnishViewHolder();
				itemView = m_Inflater.inflate(R.layout.item_garnish, parent, false);
				holder.m_HolderImageView = (ImageView) itemView.findViewById(R.id.GarnishImageView);
				holder.m_ProgressBar = (ProgressBar) itemView.findViewById(R.id.GarnishProgressBar);
				itemView.setTag(holder);
			}
			return itemView;
		}

		@Override public int GetListSize() { return m_PathList.size(); }

		@Override
		public BitmapMonitorResult LoadThumbnail(int iID)
		{
			BitmapMonitorResult bmr = new BitmapMonitorResult();
			try
			{
				// If open throws, bmr is still the fresh result, gets 97, and reaches
				// LoadThumbnailFail as "Fail 97".
				bmr = BitmapMonitor.CreateBitmap(activity.getAssets().open(m_PathList.get(iID)), false);
			}
			catch(IOException e)
			{
				bmr.SetResult(97);
			}
			return bmr;
		}

		@Override
		public void LoadThumbnailSuccess(BaseViewHolder holder, Bitmap bmp)
		{
			calls.add("Loaded " + holder.m_iID);
			holder.m_HolderImageView.setImageBitmap(bmp);
		}

		@Override public void LoadThumbnailFail(int iResult) { calls.add("Fail " + iResult); }

		@Override
		public void GetCachePhoto(BaseViewHolder holder, Bitmap bmp)
		{
			// Only a bitmap found in the cache is logged, so "Cached" marks a hit; a null still
			// clears the image.
			if(bmp != null)
				calls.add("Cached " + holder.m_iID);
			holder.m_HolderImageView.setImageBitmap(bmp);
		}

		@Override public void ReflashCheckState(BaseViewHolder holder) { }
		@Override public void ReflashBackground(BaseViewHolder holder) { calls.add("Background " + holder.m_iID); }
		@Override public void OnClickItem(int iID) { calls.add("Click " + iID); }
	}

	@Before
	public void SetUp()
	{
		// Runnable::run executes each background task on the calling thread instead of a pool.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new HorizontalListView(activity, null);
		// items are 56 pixels wide: three in sight
		activity.setContentView(list, new ViewGroup.LayoutParams(130, 60));
	}

	private void Show(List<String> pathList)
	{
		list.setAdapter(new ThumbnailAdapter(activity, list, pathList));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theStripLoadsWhatIsInSightKeepsItAndTakesTaps()
	{
		Show(Arrays.asList("IMG_PRINGO/cgarnish/catthumb/marks.png", "IMG_PRINGO/cgarnish/catthumb/shapes.png",
				"IMG_PRINGO/vborder/catthumb/bold.png", "IMG_PRINGO/vborder/catthumb/plain.png", "IMG_PRINGO/roller/catthumb/dots.png"));
		// At 56 px each, items start at x 0, 56 and 112, so the third is partly inside the 130 px
		// width and a fourth is not laid out.
		assertEquals(3, list.getChildCount());
		assertTrue(calls.containsAll(Arrays.asList("Loaded 0", "Loaded 1", "Loaded 2")));
		assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.GarnishImageView)).getDrawable());

		calls.clear();
		long time = SystemClock.uptimeMillis();
		// x 70 falls between 56 and 112, inside the second item, hence "Click 1"; the up event 50
		// ms later at the same point completes a tap.
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 70, 30, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 70, 30, 0));
		// After the click, each of the three shown items has its background redrawn, in this exact
		// order.
		assertEquals(Arrays.asList("Click 1", "Background 0", "Background 1", "Background 2"), calls);

		// scrolled to the end and back: the first one comes from the cache
		list.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		// Item 4 had never been in sight, so it must be loaded now.
		assertTrue(calls.contains("Loaded 4"));
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Item 0 went out of sight and came back, and it must come from the cache rather than a
		// new load.
		assertTrue(calls.contains("Cached 0"));
	}

	@Test
	public void aThumbnailThatCannotBeReadIsReported()
	{
		// No asset exists at the second path, so opening it throws IOException.
		Show(Arrays.asList("IMG_PRINGO/cgarnish/catthumb/marks.png", "IMG_PRINGO/cgarnish/catthumb/gone.png"));
		assertTrue(calls.contains("Loaded 0"));
		assertTrue(calls.contains("Fail 97"));
	}
}
