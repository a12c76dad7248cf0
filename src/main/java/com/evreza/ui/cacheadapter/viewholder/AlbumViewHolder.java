package com.evreza.ui.cacheadapter.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * An album item: cover, check mark and album name.
 */
public class AlbumViewHolder extends BaseViewHolder
{
	/**
	 * The cover is the inherited m_HolderImageView.
	 */
	public ImageView m_CheckView = null;
	public TextView m_AlbumTextView = null;
}
