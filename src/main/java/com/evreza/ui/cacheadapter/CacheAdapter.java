/*
 * Lets an AdapterView show thumbnails made by a subclass. getView binds a holder to its position
 * and either passes the cached bitmap or queues the holder. One ReflashImage task at a time loads
 * the head of the queue, caches the bitmap, shows it if the holder still has that position, then
 * starts the next task. ClearCache raises a version so results of older tasks are dropped.
 */
package com.evreza.ui.cacheadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;

import java.util.ArrayList;

/**
 * Adapter of a thumbnail list: each item shows its cached thumbnail at once, or waits in the
 * pending queue while LoadThumbnail makes it off the UI thread, one at a time. The last
 * iCacheSize thumbnails are kept by position. A tap on an item goes to OnClickItem, then the
 * items in sight refresh their check state and background.
 */
public abstract class CacheAdapter extends BaseAdapter
{
	protected LayoutInflater m_Inflater = null;

	private final AdapterView<?> m_AdapterView;
	private final int m_iCacheSize;
	/**
	 * Kept index for index with m_BitmapGroup: entries are added at the end and the oldest removed
	 * from index 0.
	 */
	private final ArrayList<Integer> m_IDGroup = new ArrayList<Integer>();
	private final ArrayList<Bitmap> m_BitmapGroup = new ArrayList<Bitmap>();
	private final PenddingGroup<BaseViewHolder> m_PenddingGroup;
	private ReflashImage m_ReflashThread = null;
	private boolean m_boStop = false;
	/**
	 * Raised by ClearCache; each task captures it at creation and acts on its result only if it is
	 * unchanged.
	 */
	private int m_iCacheVersion = 0;

	public CacheAdapter(Context context, AdapterView<?> adapterView, int iCacheSize, int iPenddingSize)
	{
		m_Inflater = LayoutInflater.from(context);
		m_AdapterView = adapterView;
		m_iCacheSize = iCacheSize;
		m_PenddingGroup = new PenddingGroup<BaseViewHolder>(iPenddingSize);

		m_AdapterView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int iPosition, long lID)
			{
				OnClickItem(iPosition);
				ReflashViewScope();
			}
		});
	}

	/**
	 * The item's view, with a BaseViewHolder in its tag.
	 */
	public abstract View InitItem(int iPosition, View convertView, ViewGroup parent);

	public abstract int GetListSize();

	/**
	 * Runs off the UI thread.
	 */
	public abstract BitmapMonitorResult LoadThumbnail(int iID);

	public abstract void LoadThumbnailSuccess(BaseViewHolder holder, Bitmap bmp);

	public abstract void LoadThumbnailFail(int iResult);

	/**
	 * Gives the cached thumbnail, or null while it is being loaded.
	 */
	public abstract void GetCachePhoto(BaseViewHolder holder, Bitmap bmp);

	public abstract void ReflashCheckState(BaseViewHolder holder);

	public abstract void ReflashBackground(BaseViewHolder holder);

	public abstract void OnClickItem(int iID);

	@Override
	public int getCount()
	{
		return GetListSize();
	}

	@Override
	public Object getItem(int iPosition)
	{
		return iPosition;
	}

	@Override
	public long getItemId(int iPosition)
	{
		return iPosition;
	}

	@Override
	public View getView(int iPosition, View convertView, ViewGroup parent)
	{
		View itemView = InitItem(iPosition, convertView, parent);
		BaseViewHolder holder = (BaseViewHolder) itemView.getTag();
		// The position is stored first; a running task compares it with the position it loaded to
		// see whether the holder was reused.
		holder.m_iID = iPosition;
		ReflashCheckState(holder);
		ReflashBackground(holder);

		// Example: cached positions [3, 4, 5]; position 4 is at index 1 and gets that bitmap,
		// while position 7 gives -1, so null is passed and the holder is queued.
		int iIndex = m_IDGroup.indexOf(iPosition);
		GetCachePhoto(holder, iIndex < 0 ? null : m_BitmapGroup.get(iIndex));
		if(iIndex < 0)
		{
			PenddingReflash(holder);
		}
		return itemView;
	}

	/**
	 * The bitmap the holder shows, when no longer cached (so its owner may recycle it), else null.
	 */
	public Bitmap GetCurrentBmp(BaseViewHolder holder)
	{
		Drawable drawable = holder.m_HolderImageView == null ? null : holder.m_HolderImageView.getDrawable();
		if(drawable instanceof BitmapDrawable && !m_BitmapGroup.contains(((BitmapDrawable) drawable).getBitmap()))
		{
			return ((BitmapDrawable) drawable).getBitmap();
		}
		return null;
	}

	public void ReflashViewScope()
	{
		// Only the attached child views are refreshed; other items update when getView binds them
		// again.
		for(int i = 0; i < m_AdapterView.getChildCount(); i++)
		{
			BaseViewHolder holder = (BaseViewHolder) m_AdapterView.getChildAt(i).getTag();
			ReflashCheckState(holder);
			ReflashBackground(holder);
		}
	}

	public void ClearCache()
	{
		m_IDGroup.clear();
		m_BitmapGroup.clear();
		m_PenddingGroup.ClearPendding();
		m_iCacheVersion++;
	}

	/**
	 * Removes the same index from both lists to keep them aligned; the queue and version are left
	 * alone.
	 */
	public void ClearCache(int iID)
	{
		int iIndex = m_IDGroup.indexOf(iID);
		if(iIndex >= 0)
		{
			m_IDGroup.remove(iIndex);
			m_BitmapGroup.remove(iIndex);
		}
	}

	public void StopReflashThumbnail()
	{
		m_boStop = true;
		m_PenddingGroup.ClearPendding();
		if(m_ReflashThread != null)
		{
			// cancel(false) does not interrupt a load in progress, but the cancelled task's result
			// is not posted, and m_boStop blocks new ones.
			m_ReflashThread.cancel(false);
		}
	}

	void PenddingReflash(BaseViewHolder holder)
	{
		if(!m_boStop)
		{
			m_PenddingGroup.AddPendding(holder);
			// While a task is running, the holder only waits in the queue; that task starts the
			// next one from onPostExecute.
			if(m_ReflashThread == null || m_ReflashThread.getStatus() == AsyncTask.Status.FINISHED)
			{
				m_ReflashThread = new ReflashImage(m_PenddingGroup.GetFirstPenddingViewHolder());
				m_ReflashThread.execute();
			}
		}
	}

	class ReflashImage extends AsyncTask<Void, Void, BitmapMonitorResult>
	{
		private final BaseViewHolder m_Holder;
		private final int m_iID;
		private final int m_iVersion;

		ReflashImage(BaseViewHolder holder)
		{
			m_Holder = holder;
			// The position is fixed now, since the holder may be rebound before the load ends.
			m_iID = holder.m_iID;
			m_iVersion = m_iCacheVersion;
		}

		@Override
		protected BitmapMonitorResult doInBackground(Void... params)
		{
			// A position past the end, after the list shrank, yields null, which neither caches
			// nor reports failure.
			return m_iID < GetListSize() ? LoadThumbnail(m_iID) : null;
		}

		@Override
		protected void onPostExecute(BitmapMonitorResult bmr)
		{
			if(m_boStop)
			{
				return;
			}

			boolean boCurrent = m_iVersion == m_iCacheVersion;
			if(boCurrent && bmr != null && bmr.IsSuccess())
			{
				m_IDGroup.add(m_iID);
				m_BitmapGroup.add(bmr.GetBitmap());
				// Example with iCacheSize 3: positions [1, 2, 3] plus 4 become [1, 2, 3, 4], then
				// index 0 goes, leaving [2, 3, 4].
				if(m_IDGroup.size() > m_iCacheSize)
				{
					m_IDGroup.remove(0);
					m_BitmapGroup.remove(0);
				}
				// A holder rebound meanwhile is not overwritten; the bitmap stays cached for its
				// position.
				if(m_Holder.m_iID == m_iID)
				{
					LoadThumbnailSuccess(m_Holder, bmr.GetBitmap());
				}
			}
			else if(boCurrent && bmr != null)
			{
				LoadThumbnailFail(bmr.GetResult());
			}

			// A stale task leaves the queue alone, since ClearCache already emptied it and its
			// head may now be a newer holder.
			if(boCurrent)
			{
				m_PenddingGroup.RemoveFirstPenddingViewHolder();
			}
			// a holder bound to another item meanwhile waits again for that one
			if(boCurrent && m_Holder.m_iID != m_iID)
			{
				m_PenddingGroup.AddPendding(m_Holder);
			}
			// Chains the next load; when the queue is empty, the chain stops until PenddingReflash
			// starts another.
			if(m_PenddingGroup.HavePendding())
			{
				m_ReflashThread = new ReflashImage(m_PenddingGroup.GetFirstPenddingViewHolder());
				m_ReflashThread.execute();
			}
		}
	}
}
