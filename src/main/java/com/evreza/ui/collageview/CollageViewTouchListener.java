package com.evreza.ui.collageview;

import android.view.View;

/**
 * Told by CollageView when the user touches one of its cells; CollageView.GetLastSelectDrawView
 * then gives the cell's index.
 */
public abstract class CollageViewTouchListener
{
	/**
	 * Called on a touch's down only, after the cell index is recorded.
	 */
	public abstract void onCollageViewTouch(View v);
}
