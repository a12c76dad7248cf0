/*
 * Pairs a path with its file's last-modified time, stored as a decimal string key, so
 * Collections.sort can order paths by date. toString returns the path unchanged.
 */
package com.evreza.ui.drawview.garnishitem.PathLoader;

import android.util.Log;

import java.io.File;

public class SortThumbnailByDate implements Comparable<Object>{
	protected String m_text;
	protected String m_id;

	public SortThumbnailByDate(String id)
	{
		this.m_text=id;
		File FullPathFile=new File(id);
		Log.e("lastModDate",String.valueOf(FullPathFile.lastModified()));		
		// File.lastModified returns 0 for a missing file, so such a path gets key "0".
		this.m_id=String.valueOf(FullPathFile.lastModified());
	}

	public int compareTo(Object o) {
		int compare;
		SortThumbnailByDate f = (SortThumbnailByDate)o;
		// The keys compare as strings, so digit count matters: "999" sorts after "1000".
		compare = m_id.compareTo(f.m_id);
		return compare;
	}
	public String toString() {
		return m_text;
	}

}
