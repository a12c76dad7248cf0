/*
 * Pairs a path with a key taken from its last name segment, so Collections.sort can order paths by
 * name. toString returns the original path.
 */
package com.evreza.ui.drawview.garnishitem.PathLoader;

public class SortThumbnailByName implements Comparable<Object>
{
	

	protected String m_text;
	protected String m_id;

	public SortThumbnailByName(String id)
	{
		this.m_text=id;
		
		int iStart=id.lastIndexOf("/");
		if (iStart<0)
		{
			iStart=0;
		}
		
		// For "a/b/img_x.png", iStart points at the slash. The substring is "/img_x.png", and
		// dropping four characters leaves "_x.png". Fewer than four characters throws.
		this.m_id = (id.substring(iStart)).substring(4);			
	}
	
	public int compareTo(Object o) 
	{
		int compare;
		SortThumbnailByName f = (SortThumbnailByName)o;
		compare = m_id.compareTo(f.m_id);
		return compare;
	}
	public String toString() 
	{
		return m_text;
	}
	
}
