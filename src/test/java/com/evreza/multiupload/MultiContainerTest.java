/*
 * Exercises MultiContainer in Robolectric with native graphics. SetUp writes three 40 x 30 JPEGs
 * under the app root and builds a layout of a select-all CheckBox and a 400 x 100
 * HorizontalListView. It then wires the container through an anonymous ContainerInterface that
 * logs InitialDone and SelectDone in calls. Each test picks photos with SelectPhoto and presses
 * delete buttons or the checkbox. It idles the main looper so thumbnails reach the list, then
 * checks the strip's children and the checkbox. Through Saved, it also checks the list that
 * SaveSelection stores and a fresh MultiSelectInfo restores.
 */
package com.evreza.multiupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.evreza.pringo.R;
import com.evreza.ui.horizontallistview.HorizontalListView;
import com.evreza.utility.FileUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The strip of photos picked for the cloud upload, with a host that joins it as the gallery does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiContainerTest
{
	private Activity activity;
	private HorizontalListView list;
	private CheckBox selectAll;
	private MultiContainer container;
	private final ArrayList<String> paths = new ArrayList<String>();
	private final ArrayList<Long> ids = new ArrayList<Long>();
	/**
	 * Listener calls in the order they arrive. The toggle test compares this whole list.
	 */
	private final ArrayList<String> calls = new ArrayList<String>();

	@Before
	public void SetUp()
	{
		// AsyncTask work runs on the calling thread, so thumbnail loading starts as soon as it is
		// queued.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout layout = new LinearLayout(activity);
		selectAll = new CheckBox(activity);
		list = new HorizontalListView(activity, null);
		layout.addView(selectAll);
		// The list gets a fixed 400 x 100 size inside the activity's content, and its children are
		// what the tests count and read.
		layout.addView(list, new LinearLayout.LayoutParams(400, 100));
		activity.setContentView(layout);
		for(int i = 0; i < 3; i++)
		{
			paths.add(SavePhoto("photo" + i + ".jpg"));
			// Ids 100, 101 and 102 pair with paths 0, 1 and 2. The delete test relies on 101
			// belonging to the middle photo.
			ids.add(100L + i);
		}

		container = new MultiContainer(activity);
		container.SetListener(new MultiContainer.ContainerInterface()
		{
			@Override public int SetIdeaSize() { return 60; }
			@Override public HorizontalListView SetContainerListView() { return list; }
			@Override public CheckBox SetSellAllButton() { return selectAll; }
			@Override public void InitialDone() { calls.add("InitialDone"); }
			@Override public View SetBorderItemView(LayoutInflater inflater) { return inflater.inflate(R.layout.item_multi_sel, null); }

			@Override
			public MultiContainer.BorderViewHolder SetBorderHolder(View itemView, MultiContainer.BorderViewHolder holder)
			{
				holder.m_DefaultImageView = (ImageView) itemView.findViewById(R.id.DefaultBorderImageView);
				holder.m_HolderImageView = (ImageView) itemView.findViewById(R.id.BorderImageView);
				holder.m_ProgressBar = (ProgressBar) itemView.findViewById(R.id.BorderProgressBar);
				holder.m_DelButton = (ImageButton) itemView.findViewById(R.id.m_DelImageButton);
				return holder;
			}

			@Override
			public InputStream SetDefaultErrorPhoto()
			{
				Bitmap error = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
				error.eraseColor(Color.RED);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				error.compress(Bitmap.CompressFormat.PNG, 100, out);
				return new ByteArrayInputStream(out.toByteArray());
			}

			@Override public void Refresh() { }
			@Override public void SelectDone(boolean bSelected, int index) { calls.add("SelectDone " + bSelected + " " + index); }
			// When the container asks to select all, it is handed all three paths and ids.
			@Override public void SelectAll() { container.SelectAll(paths, ids); }
			// Everything counts as selected once three ids are chosen. With three picks, this
			// keeps the checkbox ticked in the first test.
			@Override public boolean IsAllSelected(ArrayList<Long> selected) { return selected.size() == ids.size(); }
		});
		// The listener must be set before CreateContainer. InitialDone is the first entry the
		// toggle test expects in calls, ahead of any SelectDone.
		container.CreateContainer();
	}

	private String SavePhoto(String name)
	{
		String path = FileUtility.GetSDAppRootPath(activity) + File.separator + name;
		FileUtility.SaveBitmap(path, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.JPEG);
		return path;
	}

	private ArrayList<String> Saved()
	{
		// The selection is stored, then read back through a new MultiSelectInfo, so the order
		// returned is the stored order.
		container.SaveSelection();
		MultiSelectInfo info = new MultiSelectInfo(activity);
		info.RestorePhotoList();
		ArrayList<String> saved = new ArrayList<String>();
		for(int i = 0; i < info.GetListSize(); i++)
			saved.add(info.GetItem(i));
		return saved;
	}

	private void AssertThumbnail(int position)
	{
		// A loaded thumbnail has a drawable set and its progress bar GONE.
		View item = list.getChildAt(position);
		assertNotNull(((ImageView) item.findViewById(R.id.BorderImageView)).getDrawable());
		assertEquals(View.GONE, item.findViewById(R.id.BorderProgressBar).getVisibility());
	}

	@Test
	public void photosPickedShowInTheStripAndOneRemovedLeavesTheSelectionSaved()
	{
		for(int i = 0; i < 3; i++)
			container.SelectPhoto(paths.get(i), ids.get(i), i);
		// Idling lets the posted thumbnail updates reach the list before its children are counted.
		ShadowLooper.idleMainLooper();
		assertEquals(3, list.getChildCount());
		AssertThumbnail(0);
		AssertThumbnail(2);
		assertTrue(selectAll.isChecked());

		// This presses the delete button on the middle item, photo 1 with id 101.
		list.getChildAt(1).findViewById(R.id.m_DelImageButton).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(2, list.getChildCount());
		assertFalse(container.SelectedContain(101L));
		assertFalse(selectAll.isChecked());
		// The deletion reports SelectDone false with index 1, the index the photo was picked with.
		assertEquals("SelectDone false 1", calls.get(calls.size() - 1));
		assertEquals(Arrays.asList(paths.get(0), paths.get(2)), Saved());
	}

	@Test
	public void aPhotoPickedAgainIsUnpickedAndTheCheckBoxPicksAllOrNone()
	{
		container.SelectPhoto(paths.get(1), ids.get(1), 1);
		// Picking the same photo a second time unpicks it. That gives SelectDone true 1 and then
		// false 1, and leaves nothing saved.
		container.SelectPhoto(paths.get(1), ids.get(1), 1);
		assertEquals(Arrays.asList("InitialDone", "SelectDone true 1", "SelectDone false 1"), calls);
		assertTrue(Saved().isEmpty());

		container.SelectPhoto(paths.get(2), ids.get(2), 2);
		// Photo 2 is already picked, so select-all adds the rest after it. The saved order is
		// therefore 2, 0, 1.
		selectAll.performClick();
		assertTrue(selectAll.isChecked());
		assertEquals(Arrays.asList(paths.get(2), paths.get(0), paths.get(1)), Saved());

		// A second click unchecks the box and empties both the strip and the saved list.
		selectAll.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getChildCount());
		assertTrue(Saved().isEmpty());
	}

	@Test
	public void anUploadedPhotoLeavesTheStripAndAnUnreadableOneShowsTheErrorPhoto()
	{
		container.SelectPhoto(paths.get(0), ids.get(0), 0);
		// This path has no file behind it, yet it still joins the strip as the second item. The
		// assertion below checks only that a drawable is set and the bar is hidden.
		container.SelectPhoto("/gone/photo.jpg", 7L, 3);
		ShadowLooper.idleMainLooper();
		AssertThumbnail(1);

		container.RemoveUploadItem(paths.get(0));
		// Removing a path that was never picked changes nothing. After the first removal, only the
		// unreadable photo is left.
		container.RemoveUploadItem("/elsewhere.jpg");
		ShadowLooper.idleMainLooper();
		assertEquals(1, list.getChildCount());
		assertEquals(Arrays.asList("/gone/photo.jpg"), Saved());
	}
}
