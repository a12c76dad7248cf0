package com.evreza.ui.cacheadapter.viewholder;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A filter: default picture, thumbnail, check mark, loading progress and name.
 */
public class FilterViewHolder extends BaseViewHolder
{
	/**
	 * The thumbnail is the inherited m_HolderImageView; this one is separate.
	 */
	public ImageView m_DefaultImageView = null;
	public ImageView m_CheckView = null;
	public ProgressBar m_ProgressBar = null;
	public TextView m_TextView = null;
}
