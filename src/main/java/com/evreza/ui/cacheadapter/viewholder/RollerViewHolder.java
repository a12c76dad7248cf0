package com.evreza.ui.cacheadapter.viewholder;

import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * A roller: default picture, thumbnail, check mark and loading progress.
 */
public class RollerViewHolder extends BaseViewHolder
{
	/**
	 * The thumbnail is the inherited m_HolderImageView; this one is separate.
	 */
	public ImageView m_DefaultImageView = null;
	public ImageView m_CheckView = null;
	public ProgressBar m_ProgressBar = null;
}
