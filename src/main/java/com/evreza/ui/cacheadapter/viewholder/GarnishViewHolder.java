package com.evreza.ui.cacheadapter.viewholder;

import android.widget.ProgressBar;

/**
 * A garnish: thumbnail and loading progress.
 */
public class GarnishViewHolder extends BaseViewHolder
{
	/**
	 * The thumbnail is the inherited m_HolderImageView.
	 */
	public ProgressBar m_ProgressBar = null;
}
