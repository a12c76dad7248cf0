package com.evreza.ui.cacheadapter;

import java.util.ArrayList;

/**
 * Holders waiting for a thumbnail, first in first out. The first one is the one being fetched;
 * a holder already waiting is not queued twice, and past the size the oldest waiting one is
 * dropped.
 */
public class PenddingGroup<T>
{
	private final int m_iSize;
	private final ArrayList<T> m_PenddingList = new ArrayList<T>();

	public PenddingGroup(int iSize)
	{
		m_iSize = iSize;
	}

	public synchronized void AddPendding(T holder)
	{
		// Matched by equals, so a holder already in the list keeps its place.
		if(m_PenddingList.contains(holder))
		{
			return;
		}

		m_PenddingList.add(holder);

		if(m_PenddingList.size() > m_iSize)
		{
			// Index 1, not 0: the first holder is the one being fetched, so the oldest one still
			// waiting goes. With size 3 holding A, B, C, adding D leaves A, C, D.
			m_PenddingList.remove(1);
		}
	}

	public synchronized T GetFirstPenddingViewHolder()
	{
		// Null when nothing is waiting.
		return m_PenddingList.isEmpty() ? null : m_PenddingList.get(0);
	}

	public synchronized void RemoveFirstPenddingViewHolder()
	{
		if(!m_PenddingList.isEmpty())
		{
			m_PenddingList.remove(0);
		}
	}

	public synchronized boolean HavePendding()
	{
		return !m_PenddingList.isEmpty();
	}

	public synchronized void ClearPendding()
	{
		m_PenddingList.clear();
	}
}
