package com.evreza.ui.cacheadapter.viewholder;

import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * A snow globe item: thumbnail, check mark and loading progress.
 */
public class SnowGlobeViewHolder extends BaseViewHolder
{
	/**
	 * The thumbnail is the inherited m_HolderImageView.
	 */
	public ImageView m_CheckView = null;
	public ProgressBar m_ProgressBar = null;
}
