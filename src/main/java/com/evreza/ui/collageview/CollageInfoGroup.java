package com.evreza.ui.collageview;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * A collage template as CollageParser reads it: the size of the collage in print pixels, its
 * cells (where a photo goes, in print pixels, each in a group: the cells of one group show the
 * same photo), the GS mask picture laid over it, if any, and the texts of a business or greeting
 * card, if it is one.
 */
public class CollageInfoGroup
{
	/**
	 * Print pixels. CollageParser returns no group unless both are above 0.
	 */
	int m_iPhotoWidth = 0;
	int m_iPhotoHeight = 0;
	ArrayList<Rect> m_CellList = new ArrayList<Rect>();
	/**
	 * Index-aligned with m_CellList: entry i is the group of cell i.
	 */
	ArrayList<Integer> m_GroupList = new ArrayList<Integer>();
	String m_strGSMaskPath = null;
	BusinessCardInfo m_BusinessCardInfo = null;
	GreetingCardInfo m_GreetingCardInfo = null;

	public int GetPhotoWidth()
	{
		return m_iPhotoWidth;
	}

	public int GetPhotoHeight()
	{
		return m_iPhotoHeight;
	}

	public int GetCollageNumbers()
	{
		return m_CellList.size();
	}

	Rect GetCell(int iIndex)
	{
		return m_CellList.get(iIndex);
	}

	int GetGroup(int iIndex)
	{
		return m_GroupList.get(iIndex);
	}

	/** The GS mask picture: a file path, or a path in the assets; null when there is none. */
	String GetGSMaskPath()
	{
		return m_strGSMaskPath;
	}

	public BusinessCardInfo GetBusinessCardInfo()
	{
		return m_BusinessCardInfo;
	}

	public GreetingCardInfo GetGreetingCardInfo()
	{
		return m_GreetingCardInfo;
	}

	/**
	 * Leaves the photo width and height as they were.
	 */
	public void Clear()
	{
		m_CellList.clear();
		m_GroupList.clear();
		m_strGSMaskPath = null;
		m_BusinessCardInfo = null;
		m_GreetingCardInfo = null;
	}
}
