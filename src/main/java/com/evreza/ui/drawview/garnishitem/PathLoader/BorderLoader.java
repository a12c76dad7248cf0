/*
 * Puts the inherited m_strThumbnailPathList in a fixed order. BeforeLoadFinish sorts the paths by
 * the key SortThumbnailByName takes from each file name. LoadFinish then tells the listener, if
 * one was given to the constructor.
 */
package com.evreza.ui.drawview.garnishitem.PathLoader;

import android.content.Context;

import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;

import java.util.ArrayList;
import java.util.Collections;

public class BorderLoader extends ThumbnailLoader {
	public BorderLoader(Context Context,GarnishSecurity Security,LoadFinishListener Listener)
	{ super(Context,Security,Listener);	}
	
	public void BeforeLoadFinish()
	{
		ArrayList<SortThumbnailByName> ByNameList=new ArrayList<SortThumbnailByName>();
		for(String border:m_strThumbnailPathList)
		{
			ByNameList.add(new SortThumbnailByName(border));
		}
		Collections.sort(ByNameList);
		
		// The sort is written back into the same list object, so anything holding that list sees
		// the new order.
		m_strThumbnailPathList.clear();
		for(SortThumbnailByName garnish:ByNameList)
		{
			m_strThumbnailPathList.add(new String(garnish.toString()));
		}
		ByNameList.clear();
	    
	}
	public void LoadFinish()
	{
		if(m_LoadFinishListener!=null)
			m_LoadFinishListener.LoadFinish();
	}
}
