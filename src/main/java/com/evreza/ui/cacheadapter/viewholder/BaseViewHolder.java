package com.evreza.ui.cacheadapter.viewholder;

import android.widget.ImageView;

/**
 * The views of one list item, kept in the item view's tag; m_iID is the position it shows.
 */
public class BaseViewHolder
{
	/**
	 * Stays -1 until the holder shows a position.
	 */
	public int m_iID = -1;
	public ImageView m_HolderImageView = null;
}
