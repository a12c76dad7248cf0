/*
 * Thumbnail loader whose BeforeLoadFinish leaves the inherited path list as loaded. LoadFinish
 * calls the listener only when one is set.
 */
package com.evreza.ui.drawview.garnishitem.PathLoader;

import android.content.Context;

import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;

public class SnowGlobeCatalogItemLoader extends ThumbnailLoader {
	public SnowGlobeCatalogItemLoader(Context Context,GarnishSecurity Security,LoadFinishListener Listener)
	{ super(Context,Security,Listener);	}
	
	public void BeforeLoadFinish()
	{
	} 
	
	public void LoadFinish()
	{
		if(m_LoadFinishListener!=null)
			m_LoadFinishListener.LoadFinish();
	}

}
