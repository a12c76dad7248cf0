/*
 * Keeps the picked photos in three parallel lists and mirrors them in a thumbnail strip whose list
 * positions are those lists' positions. SetListener must come before CreateContainer, which asks
 * the listener for the error photo, the select-all check box and the list view, builds the adapter
 * and ends with InitialDone. Every pick, unpick or clear goes through AddSelection,
 * RemoveSelection or ClearSelection, then Refresh redraws the strip, re-checks the check box
 * through IsAllSelected and calls the listener's Refresh. After CleanContainer the adapter is
 * gone, and Refresh only updates the check box and the listener.
 */
package com.evreza.multiupload;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.ui.cacheadapter.CacheAdapter;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.ui.horizontallistview.HorizontalListView;
import com.evreza.utility.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The strip of the photos picked for the cloud upload: each picked photo shows as a thumbnail
 * with a delete button in the host's HorizontalListView, the host's check box picks all or none,
 * and SaveSelection keeps the picked paths in MultiSelectInfo for MultiUpload.
 */
public class MultiContainer
{
	/**
	 * Handed to CacheAdapter's constructor together with PENDDING_SIZE; their meaning is
	 * CacheAdapter's.
	 */
	private static final int CACHE_SIZE = 20;
	private static final int PENDDING_SIZE = 20;

	private Context m_Context = null;
	private ContainerInterface m_Listener = null;
	private HorizontalListView m_ListView = null;
	private CheckBox m_SelectAllCheckBox = null;
	private ContainerAdapter m_Adapter = null;
	/**
	 * Decoded once in CreateContainer; each thumbnail that fails to load gets a copy of it, and
	 * while it is null failures are returned unchanged.
	 */
	private Bitmap m_ErrorBmp = null;

	// The picked photos, in the order picked: path, id and position in the host's grid.
	private ArrayList<String> m_strSelectPathList = new ArrayList<String>();
	/**
	 * Only AddSelection, RemoveSelection and ClearSelection change these lists, always all three
	 * together, so one position names the same photo in each.
	 */
	private ArrayList<Long> m_lSelectIDList = new ArrayList<Long>();
	private ArrayList<Integer> m_iSelectIndexList = new ArrayList<Integer>();

	private String TAG = "MultiContainer";
	private LogManager LOG = new LogManager(0);

	/**
	 * The host's side: the Set methods supply views, holders and the square thumbnail size, and
	 * SelectDone tells the host which grid index was picked (true) or unpicked (false).
	 */
	public interface ContainerInterface
	{
		int SetIdeaSize();
		HorizontalListView SetContainerListView();
		CheckBox SetSellAllButton();
		void InitialDone();
		View SetBorderItemView(LayoutInflater inflater);
		BorderViewHolder SetBorderHolder(View itemView, BorderViewHolder holder);
		InputStream SetDefaultErrorPhoto();
		void Refresh();
		void SelectDone(boolean bSelected, int index);
		void SelectAll();
		boolean IsAllSelected(ArrayList<Long> lSelectIDList);
	}

	public static class BorderViewHolder extends com.evreza.ui.cacheadapter.viewholder.BorderViewHolder
	{
		public ImageButton m_DelButton = null;
	}

	public MultiContainer(Context context)
	{
		m_Context = context;
	}

	public void SetListener(ContainerInterface listener)
	{
		m_Listener = listener;
	}

	/**
	 * Needs SetListener first. The error photo's stream is closed here once decoded, and
	 * InitialDone is called only after the adapter is attached.
	 */
	public void CreateContainer()
	{
		InputStream inStream = m_Listener.SetDefaultErrorPhoto();
		m_ErrorBmp = BitmapMonitor.CreateBitmap(inStream, false).GetBitmap();
		try
		{
			inStream.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		m_SelectAllCheckBox = m_Listener.SetSellAllButton();
		m_SelectAllCheckBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Checking the box leaves the picking to the host; unchecking clears every pick
				// here, and the host hears only Refresh, with no SelectDone for the photos
				// cleared.
				if(m_SelectAllCheckBox.isChecked())
				{
					m_Listener.SelectAll();
				}
				else
				{
					ClearSelection();
					Refresh();
				}
			}
		});

		m_ListView = m_Listener.SetContainerListView();
		m_Adapter = new ContainerAdapter(m_Context, m_ListView);
		m_ListView.setAdapter(m_Adapter);

		m_Listener.InitialDone();
	}

	public void CleanContainer()
	{
		// Detaching the list comes before stopping the loads and clearing the cache; nulling the
		// adapter makes a second call do nothing.
		if(m_Adapter != null)
		{
			m_ListView.setAdapter(null);
			m_Adapter.StopReflashThumbnail();
			m_Adapter.ClearCache();
			m_Adapter = null;
		}
	}

	public void Refresh()
	{
		if(m_Adapter != null)
		{
			m_Adapter.notifyDataSetChanged();
		}
		// Needs CreateContainer to have run, since the check box comes from there.
		m_SelectAllCheckBox.setChecked(m_Listener.IsAllSelected(m_lSelectIDList));
		m_Listener.Refresh();
	}

	public void SaveSelection()
	{
		new MultiSelectInfo(m_Context).SavePhotoList(m_strSelectPathList);
	}

	/**
	 * Picks the photo, or unpicks it when it is picked already.
	 */
	public void SelectPhoto(String strPath, long lID, int index)
	{
		// Matched by ID, not path: if ID 7 sits at position 2, all three lists lose position 2 and
		// the host gets SelectDone(false, index).
		int iPosition = m_lSelectIDList.indexOf(lID);
		if(iPosition < 0)
		{
			AddSelection(strPath, lID, index);
			m_Listener.SelectDone(true, index);
		}
		else
		{
			RemoveSelection(iPosition);
			m_Listener.SelectDone(false, index);
		}
		Refresh();
	}

	/**
	 * Picks every photo of the grid not picked yet.
	 */
	public void SelectAll(ArrayList<String> strPathList, ArrayList<Long> lIDList)
	{
		for(int i = 0; i < lIDList.size(); i++)
		{
			if(!m_lSelectIDList.contains(lIDList.get(i)))
			{
				// The loop position is passed as the grid index, so both lists must be in grid
				// order and of equal length; with IDs [5, 8, 9] and 8 already picked, 5 is added
				// with index 0 and 9 with index 2.
				AddSelection(strPathList.get(i), lIDList.get(i), i);
				m_Listener.SelectDone(true, i);
			}
		}
		Refresh();
	}

	public boolean SelectedContain(Long lID)
	{
		return m_lSelectIDList.contains(lID);
	}

	/**
	 * Takes an uploaded photo off the strip.
	 */
	public void RemoveUploadItem(String strPreviewPath)
	{
		// The first entry with this exact path is taken; a path not in the strip changes nothing
		// and skips Refresh.
		int iPosition = m_strSelectPathList.indexOf(strPreviewPath);
		if(iPosition >= 0)
		{
			RemoveSelection(iPosition);
			Refresh();
		}
	}

	private void AddSelection(String strPath, long lID, int index)
	{
		m_strSelectPathList.add(strPath);
		m_lSelectIDList.add(lID);
		m_iSelectIndexList.add(index);
	}

	private void RemoveSelection(int iPosition)
	{
		m_strSelectPathList.remove(iPosition);
		m_lSelectIDList.remove(iPosition);
		m_iSelectIndexList.remove(iPosition);
		// the thumbnails are cached by position, and the ones after it have moved
		if(m_Adapter != null)
		{
			m_Adapter.ClearCache();
		}
	}

	private void ClearSelection()
	{
		m_strSelectPathList.clear();
		m_lSelectIDList.clear();
		m_iSelectIndexList.clear();
		if(m_Adapter != null)
		{
			m_Adapter.ClearCache();
		}
	}

	/**
	 * List position i shows the photo at position i of the selection lists, so GetListSize and
	 * LoadThumbnail both read m_strSelectPathList.
	 */
	class ContainerAdapter extends CacheAdapter
	{
		public ContainerAdapter(Context context, HorizontalListView listView)
		{
			super(context, listView, CACHE_SIZE, PENDDING_SIZE);
		}

		@Override
		public View InitItem(int iPosition, View convertView, ViewGroup parent)
		{
			final BorderViewHolder holder;
			if(convertView == null)
			{
				convertView = m_Listener.SetBorderItemView(m_Inflater);
				holder = m_Listener.SetBorderHolder(convertView, new BorderViewHolder());
				// The listener is set once, when the view is made, and reads holder.m_iID at click
				// time, so a recycled view removes the position it shows when clicked.
				holder.m_DelButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The grid index is read before RemoveSelection, which shifts the
						// positions after it.
						int index = m_iSelectIndexList.get(holder.m_iID);
						RemoveSelection(holder.m_iID);
						m_Listener.SelectDone(false, index);
						Refresh();
					}
				});
				convertView.setTag(holder);
			}
			else
			{
				holder = (BorderViewHolder) convertView.getTag();
			}

			// Applied on every bind, to new and recycled views alike, so both image views are
			// square at the listener's size.
			int iSize = m_Listener.SetIdeaSize();
			holder.m_DefaultImageView.getLayoutParams().width = iSize;
			holder.m_DefaultImageView.getLayoutParams().height = iSize;
			holder.m_HolderImageView.getLayoutParams().width = iSize;
			holder.m_HolderImageView.getLayoutParams().height = iSize;
			return convertView;
		}

		@Override
		public int GetListSize()
		{
			return m_strSelectPathList.size();
		}

		@Override
		public BitmapMonitorResult LoadThumbnail(int iID)
		{
			String strPath;
			try
			{
				strPath = m_strSelectPathList.get(iID);
			}
			catch(IndexOutOfBoundsException e)
			{
				// taken off the strip meanwhile
				return null;
			}

			int iSize = m_Listener.SetIdeaSize();
			// The stored path gets a file scheme, and the photo is cropped to an iSize by iSize
			// square.
			BitmapMonitorResult bmr = BitmapMonitor.CreateCroppedBitmapNew(m_Context, Uri.parse("file://" + strPath), iSize, iSize);
			// Each failure gets its own copy, so m_ErrorBmp itself is never handed to the cache.
			if(!bmr.IsSuccess() && m_ErrorBmp != null)
			{
				LOG.i(TAG, "LoadThumbnail fail " + bmr.GetResult() + ": " + strPath);
				// a photo that cannot be read shows the error photo
				bmr = BitmapMonitor.Copy(m_ErrorBmp, Bitmap.Config.ARGB_8888, false);
			}
			return bmr;
		}

		@Override
		public void LoadThumbnailSuccess(BaseViewHolder holder, Bitmap bmp)
		{
			GetCachePhoto(holder, bmp);
		}

		@Override
		public void LoadThumbnailFail(int iResult)
		{
			LOG.i(TAG, "LoadThumbnailFail " + iResult);
		}

		@Override
		public void GetCachePhoto(BaseViewHolder holder, Bitmap bmp)
		{
			BorderViewHolder bVH = (BorderViewHolder) holder;
			bVH.m_HolderImageView.setImageBitmap(bmp);
			// A null bitmap keeps the progress bar showing in place of a thumbnail.
			bVH.m_ProgressBar.setVisibility(bmp == null ? View.VISIBLE : View.GONE);
		}

		/**
		 * The strip has no check state, background or item click; removing a photo is done only
		 * through the delete button.
		 */
		@Override
		public void ReflashCheckState(BaseViewHolder holder)
		{
		}

		@Override
		public void ReflashBackground(BaseViewHolder holder)
		{
		}

		@Override
		public void OnClickItem(int iID)
		{
		}
	}
}
