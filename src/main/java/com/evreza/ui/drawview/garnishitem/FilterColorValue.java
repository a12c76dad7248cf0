package com.evreza.ui.drawview.garnishitem;

import com.evreza.ImageFilter.ImageFilter;

/**
 * One entry of the editor's filter list: its name (a string resource, -1 for none), its filter
 * and the fine tuning the user gave it.
 */
public class FilterColorValue
{
	/**
	 * -1 means the entry has no name string.
	 */
	public int m_iFilterName = -1;
	public ImageFilter.IMAGE_FILTER_TYPE m_FilterType = ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_NON;

	/**
	 * For all seven values, 0 means no change.
	 */
	public float m_fHue = 0;
	public float m_fSaturation = 0;
	public float m_fLight = 0;
	public float m_fContrast = 0;
	public float m_fRed = 0;
	public float m_fGreen = 0;
	public float m_fBlue = 0;

	/** True when hue, saturation, light or contrast differs from 0 (no change). */
	public boolean HaveModifyHSLCValue()
	{
		// Red, green and blue are not looked at here.
		return m_fHue != 0 || m_fSaturation != 0 || m_fLight != 0 || m_fContrast != 0;
	}
}
