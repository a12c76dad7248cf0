package com.evreza.plugins.common;

import android.view.View;

/**
 * Callbacks of the FilterColorSelector: OK, reset, and the values after a slider was moved.
 */
public abstract class OnFilterColorSelectChangedListener
{
	public abstract void onOKButtonClicked(View v);

	public abstract void onResetButtonClicked(View v);

	/**
	 * The values are already signed: degrees for hue, percent for the rest.
	 */
	public abstract void onColorChanged(float fHue, float fSaturation, float fLight, float fContrast);
}
