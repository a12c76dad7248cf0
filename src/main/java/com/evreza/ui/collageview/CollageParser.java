package com.evreza.ui.collageview;

import android.content.Context;
import android.graphics.Rect;
import android.util.Xml;

import com.evreza.utility.FileUtility;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a collage template, all sizes in print pixels:
 * <pre>
 * &lt;Collage width="1200" height="1800" gsmask="gs.png"&gt;      (gsmask: optional, beside the template)
 *     &lt;Cell left="0" top="0" width="1200" height="900" group="0"/&gt;   (group: optional, own by default)
 *     &lt;BusinessCard&gt; &lt;QRCode .../&gt; &lt;Name .../&gt; ... &lt;/BusinessCard&gt;  (or GreetingCard; see CardInfo)
 * &lt;/Collage&gt;
 * </pre>
 */
public class CollageParser
{
	/**
	 * The template at strXMLPath (a file path, or a path in the assets), or null when it cannot be
	 * read.
	 */
	public static CollageInfoGroup GetCollageInfoGroup(Context context, String strXMLPath)
	{
		try(InputStream in = Open(context, strXMLPath))
		{
			CollageInfoGroup infoGroup = new CollageInfoGroup();
			CardInfo cardInfo = null;

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");

			for(int iEvent = parser.getEventType(); iEvent != XmlPullParser.END_DOCUMENT; iEvent = parser.next())
			{
				// Leaving the card element drops cardInfo before the START_TAG check. Without
				// this, elements after the card would be read as card texts.
				if(iEvent == XmlPullParser.END_TAG && (parser.getName().equals("BusinessCard") || parser.getName().equals("GreetingCard")))
					cardInfo = null;
				if(iEvent != XmlPullParser.START_TAG)
					continue;

				String strName = parser.getName();
				if(strName.equals("Collage"))
				{
					// A missing width or height makes parseInt throw, and the template reads as
					// null.
					infoGroup.m_iPhotoWidth = Integer.parseInt(parser.getAttributeValue(null, "width"));
					infoGroup.m_iPhotoHeight = Integer.parseInt(parser.getAttributeValue(null, "height"));
					String strGSMask = parser.getAttributeValue(null, "gsmask");
					if(strGSMask != null)
						infoGroup.m_strGSMaskPath = FileUtility.GetFolderFullPath(strXMLPath) + "/" + strGSMask;
				}
				else if(strName.equals("Cell"))
				{
					int iLeft = Integer.parseInt(parser.getAttributeValue(null, "left"));
					int iTop = Integer.parseInt(parser.getAttributeValue(null, "top"));
					infoGroup.m_CellList.add(new Rect(iLeft, iTop, iLeft + Integer.parseInt(parser.getAttributeValue(null, "width")),
							iTop + Integer.parseInt(parser.getAttributeValue(null, "height"))));
					// a cell without a group is alone in one of its own
					String strGroup = parser.getAttributeValue(null, "group");
					// Cells without a group get -1, -2, … by their position, counted after the
					// add. The third such cell gets -3, and none gets 0, so these never match a
					// group of 0 or more from the template.
					infoGroup.m_GroupList.add(strGroup != null ? Integer.parseInt(strGroup) : -infoGroup.m_CellList.size());
				}
				else if(strName.equals("BusinessCard"))
				{
					cardInfo = infoGroup.m_BusinessCardInfo = new BusinessCardInfo();
				}
				else if(strName.equals("GreetingCard"))
				{
					cardInfo = infoGroup.m_GreetingCardInfo = new GreetingCardInfo();
				}
				else if(cardInfo != null)
				{
					// Any other element inside a card becomes one of its items under the element's
					// name; outside a card, unknown elements are skipped.
					cardInfo.Put(parser);
				}
			}

			if(infoGroup.m_iPhotoWidth <= 0 || infoGroup.m_iPhotoHeight <= 0)
				return null;
			return infoGroup;
		}
		catch(Exception e)
		{
			// Any failure, whether opening, XML or number parsing, ends in null.
			e.printStackTrace();
			return null;
		}
	}

	/** A file when strPath is one on storage, else the asset. */
	static InputStream Open(Context context, String strPath) throws IOException
	{
		// Which paths count as on storage is decided by FileUtility.IsFromSDCard.
		return FileUtility.IsFromSDCard(context, strPath) ? new FileInputStream(strPath) : context.getAssets().open(strPath);
	}
}
