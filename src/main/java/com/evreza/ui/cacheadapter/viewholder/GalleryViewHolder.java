package com.evreza.ui.cacheadapter.viewholder;

import android.widget.ImageView;

/**
 * A gallery photo: thumbnail, check mark and edited mark.
 */
public class GalleryViewHolder extends BaseViewHolder
{
	/**
	 * The thumbnail is the inherited m_HolderImageView.
	 */
	public ImageView m_CheckView = null;
	public ImageView m_EditView = null;
}
