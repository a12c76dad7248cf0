package com.evreza.ui.drawview;

import android.graphics.Matrix;

/**
 * What a DrawView tells its owner: a pinch zoom starting and ending, a garnish getting or losing
 * the focus, and the kind of work a touch did in the current mode.
 */
public abstract class DrawViewListener
{
	/**
	 * Gives the scale the view had when the pinch began.
	 */
	public abstract void OnZoomStart(float fCurrentScale);

	/**
	 * Gives the scale the view has once the pinch is over.
	 */
	public abstract void OnZoomEnd(float fCurrentScale);

	/**
	 * The two focus calls do nothing by default, so a listener overrides only those it needs;
	 * every other call must be implemented.
	 */
	public void OnFocusGarnish()
	{
	}

	public void OnMissFocusGarnish()
	{
	}

	/** A GS (gold/silver) garnish was touched while the filter or border view was shown. */
	public abstract void OnGSGarnishMode();

	/** A colour garnish was touched while the filter or border view was shown. */
	public abstract void OnColorGarnishMode();

	/** The photo was moved or scaled in the border view. */
	public abstract void OnBorderMode();

	/** A brush stroke ended. */
	public abstract void OnBrushMode();

	/** A roller stroke ended. */
	public abstract void OnRollerMode();

	/** The photo was moved or scaled in the filter view. */
	public abstract void OnFilterMode();

	public abstract void OnIDPhotoMode(Matrix transMatrix);
}
