package com.evreza.ui.cacheadapter.viewholder;

import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * A border: default picture, thumbnail, check mark and loading progress.
 */
public class BorderViewHolder extends BaseViewHolder
{
	/**
	 * The thumbnail is the inherited m_HolderImageView.
	 */
	public ImageView m_DefaultImageView = null;
	public ImageView m_CheckView = null;
	public ProgressBar m_ProgressBar = null;
}
