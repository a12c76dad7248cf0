/*
 * Rebuilds the inherited thumbnail path list for the roller catalog. Paths from
 * GetPathFromWhat(true) are removed from the list and handed to m_Security.CheckExpire. The names
 * m_Security verifies in the roller catthumb folder are sorted by file modification time and added
 * at the front. LoadFinish notifies the listener if one exists.
 */
package com.evreza.ui.drawview.garnishitem.PathLoader;

import android.content.Context;

import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;
import com.evreza.utility.FileUtility;

import java.util.ArrayList;
import java.util.Collections;

public class RollerCatalogLoader extends ThumbnailLoader {
	public RollerCatalogLoader(Context Context,GarnishSecurity Security,LoadFinishListener Listener)
	{ super(Context,Security,Listener);	}
	
	public void BeforeLoadFinish()
	{
		ArrayList<String> SDPathList=GetPathFromWhat(true);

		for(String SDPath:SDPathList)
		{
			m_strThumbnailPathList.remove(SDPath);
		}
        m_Security.CheckExpire(SDPathList);
		SDPathList.clear();
		
		// The folder path ends with a slash, and it differs from the garnish catalog's only in the
		// roller segment.
		String strPath=FileUtility.GetSDAppRootPath(m_Context)+"/"+"IMG_PRINGO"+"/"+"roller"+"/"+"catthumb"+"/";
		SDPathList=m_Security.GetAllVerifyItemName(strPath);
		
		ArrayList<SortThumbnailByDate> ByDateSDPathList=new ArrayList<SortThumbnailByDate>();
		for(String path:SDPathList)
		{
			ByDateSDPathList.add(new SortThumbnailByDate(path));
		}			
		Collections.sort(ByDateSDPathList);					
		
		for(SortThumbnailByDate ByDateSDPath:ByDateSDPathList)
		{
			// Adding each entry at index 0 reverses the ascending order, so the largest date key
			// comes first; keys 5, 9 become 9, 5.
			m_strThumbnailPathList.add( 0 ,ByDateSDPath.toString());
		}																	
										
		SDPathList.clear();
	}
	public void LoadFinish()
	{
		if(m_LoadFinishListener!=null)
			m_LoadFinishListener.LoadFinish();
	}
}
