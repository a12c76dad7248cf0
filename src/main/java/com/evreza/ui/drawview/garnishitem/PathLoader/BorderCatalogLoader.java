package com.evreza.ui.drawview.garnishitem.PathLoader;

import android.content.Context;

import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;
import com.evreza.utility.FileUtility;

/**
 * Thumbnail loader for the vertical or horizontal border catalogs that moves the verified
 * downloaded catalogs to the front, newest first.
 */
public class BorderCatalogLoader extends ThumbnailLoader {
	/**
	 * true lists the vertical border catalogs, false the horizontal ones.
	 */
	private boolean m_boVertical = true;

	public BorderCatalogLoader(Context Context,GarnishSecurity Security,LoadFinishListener Listener,boolean boVertical)
	{
		super(Context,Security,Listener);
		m_boVertical = boVertical;
	}

	public void BeforeLoadFinish()
	{
		// The folder is APP_ROOT/IMG_PRINGO/vborder/catthumb or
		// APP_ROOT/IMG_PRINGO/hborder/catthumb.
		PutVerifiedSDPathFirst(FileUtility.GetSDAppRootPath(m_Context)+"/"+"IMG_PRINGO"+"/"+(m_boVertical ? "vborder" : "hborder")+"/"+"catthumb");
	}
	public void LoadFinish()
	{
		if(m_LoadFinishListener!=null)
			m_LoadFinishListener.LoadFinish();
	}
}
