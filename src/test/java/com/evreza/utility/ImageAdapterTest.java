/*
 * Drives ImageAdapter under Robolectric through a subclass that supplies two photo IDs and a bare
 * ImageView per holder. It queues both holders for loading and runs the main looper. It then
 * expects each view to show the adapter's default error bitmap and no work to remain pending.
 */
package com.evreza.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageAdapterTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void photoWithoutThumbnailGetsTheDefaultPictureAndTheQueueMovesOn()
	{
		// Makes AsyncTask background work run inline on the calling thread, so the loads are done
		// before idleMainLooper delivers what they posted back.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		ImageAdapter adapter = new ImageAdapter(context, ImageAdapter.Type.Gallery)
		{
			@Override
			public long GetPhotoID(int position)
			{
				return 1000 + position;
			}

			@Override
			public void SetImageView(BaseViewHolder baseViewHolder)
			{
			}

			@Override
			public void SetItem(BaseViewHolder baseViewHolder)
			{
			}

			@Override
			public View SetHodler(LayoutInflater inflater, BaseViewHolder baseViewHolder)
			{
				// The test reads the holder back through getTag on the view getView returns, so it
				// relies on the adapter tagging this returned ImageView.
				baseViewHolder.m_HolderImageView = new ImageView(context);
				return baseViewHolder.m_HolderImageView;
			}

			@Override
			public int SetTotalCount()
			{
				return 2;
			}
		};
		adapter.SetImageData(new ArrayList<Long>(Arrays.asList(1000L, 1001L)), android.R.drawable.ic_menu_gallery);

		BaseViewHolder first = (BaseViewHolder) adapter.getView(0, null, null).getTag();
		BaseViewHolder second = (BaseViewHolder) adapter.getView(1, null, null).getTag();
		adapter.PenddingReflash(first);
		adapter.PenddingReflash(second);
		// Delivers whatever the two loads posted to the main thread before the asserts look at the
		// image views.
		ShadowLooper.idleMainLooper();

		Bitmap defaultPicture = adapter.m_bpDefaultErrorPicture;
		// assertSame checks identity: both holders must show the one default bitmap object, not
		// equal copies of it.
		assertSame(defaultPicture, ((BitmapDrawable) first.m_HolderImageView.getDrawable()).getBitmap());
		assertSame(defaultPicture, ((BitmapDrawable) second.m_HolderImageView.getDrawable()).getBitmap());
		assertFalse(adapter.m_PenddingGroup.HavePendding());
	}
}
