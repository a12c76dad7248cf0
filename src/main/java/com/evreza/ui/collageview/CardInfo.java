package com.evreza.ui.collageview;

import android.graphics.Color;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

/**
 * What a card template says about one of its texts or its QR code, each under the name of its
 * element in the template (e.g. &lt;Name left="60" top="1000" align="0" size="90" color="#FF000000"/&gt;):
 * left and top in print pixels, align as the editor lays a text (0 from the left, 1 centred,
 * 2 from the right), font size in print pixels and colour; the QR code has width and height in
 * print pixels instead. What the template leaves out is 0.
 */
class CardInfo
{
	static class Item
	{
		float m_fLeft = 0;
		float m_fTop = 0;
		int m_iAlign = 0;
		int m_iWidth = 0;
		int m_iHeight = 0;
		int m_iFontSize = 0;
		int m_iFontColor = 0;
	}

	private final HashMap<String, Item> m_ItemMap = new HashMap<String, Item>();

	/** Reads the element the parser stands on. */
	void Put(XmlPullParser parser)
	{
		Item item = new Item();
		// A value that is not a number throws here. CollageParser catches it, and the whole
		// template then reads as null.
		item.m_fLeft = Float.parseFloat(Attribute(parser, "left", "0"));
		item.m_fTop = Float.parseFloat(Attribute(parser, "top", "0"));
		item.m_iAlign = Integer.parseInt(Attribute(parser, "align", "0"));
		item.m_iWidth = Integer.parseInt(Attribute(parser, "width", "0"));
		item.m_iHeight = Integer.parseInt(Attribute(parser, "height", "0"));
		item.m_iFontSize = Integer.parseInt(Attribute(parser, "size", "0"));
		// Color.parseColor takes #RRGGBB or #AARRGGBB. The default is 0, transparent black.
		item.m_iFontColor = Color.parseColor(Attribute(parser, "color", "#00000000"));
		// Keyed by element name, so a second element with the same name replaces the first.
		m_ItemMap.put(parser.getName(), item);
	}

	private static String Attribute(XmlPullParser parser, String strName, String strDefault)
	{
		String strValue = parser.getAttributeValue(null, strName);
		return strValue != null ? strValue : strDefault;
	}

	Item Get(String strName)
	{
		Item item = m_ItemMap.get(strName);
		// The fresh Item is not stored; every miss builds a new one with all fields 0.
		return item != null ? item : new Item();
	}
}
