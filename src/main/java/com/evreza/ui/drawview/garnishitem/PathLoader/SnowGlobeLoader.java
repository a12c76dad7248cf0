/*
 * Thumbnail loader that does no reordering before it finishes. LoadFinish notifies the listener
 * only when one was passed in.
 */
package com.evreza.ui.drawview.garnishitem.PathLoader;

import android.content.Context;

import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;

public class SnowGlobeLoader extends ThumbnailLoader {
	public SnowGlobeLoader(Context Context,GarnishSecurity Security,LoadFinishListener Listener)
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
