package com.evreza.ui.drawview.garnishitem.PathLoader;

import android.content.Context;

import com.evreza.ui.drawview.garnishitem.security.GarnishSecurity;
import com.evreza.utility.FileUtility;

/**
 * Thumbnail loader for collage and card templates: the verified downloaded ones, from the
 * "thumb" folder beside the storage "config" folder, come first, newest first.
 */
public class CollageLoader extends ThumbnailLoader {
	public CollageLoader(Context Context,GarnishSecurity Security,LoadFinishListener Listener)
	{ super(Context,Security,Listener);	}

	public void BeforeLoadFinish()
	{
		// This is the parent of the storage folder given to the loader, followed by /thumb. It
		// relies on LoadThumbnailFromSDCardAndAssets having set that folder.
		PutVerifiedSDPathFirst(FileUtility.GetFolderFullPath(m_strSDFolder)+"/"+"thumb");
	}
	public void LoadFinish()
	{
		if(m_LoadFinishListener!=null)
			m_LoadFinishListener.LoadFinish();
	}
}
