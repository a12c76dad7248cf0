package com.evreza.ui.drawview.garnishitem.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Xml;

import com.evreza.ui.drawview.garnishitem.GarnishItem;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the edit that DrawView.SaveGarnish2XML writes:
 * &lt;PringoEdit viewscale=".."&gt; with one &lt;GarnishItem .../&gt; per item, bottom layer first.
 * An item is made again from its saved original (orgpath) when it has one, else from its source:
 * an asset (from type 1) or a file (from type 2; the edit photo is cropped to the print size w x h
 * again, as when it was first opened).
 */
public class GarnishItemXMLCreator
{
	public static final String TAG_EDIT = "PringoEdit";
	public static final String TAG_ITEM = "GarnishItem";
	public static final String ATTR_VIEW_SCALE = "viewscale";
	public static final String ATTR_ID = "id";
	public static final String ATTR_COMPOSE_ID = "composeid";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_FROM_TYPE = "fromtype";
	public static final String ATTR_PATH = "path";
	public static final String ATTR_ORG_PATH = "orgpath";
	public static final String ATTR_X = "x";
	public static final String ATTR_Y = "y";
	public static final String ATTR_DEGREE = "degree";
	public static final String ATTR_SCALE = "scale";
	public static final String ATTR_FILTER = "filter";

	public static ArrayList<GarnishItem> ReadGarnishXML(InputStream inStream, Context context, int iWidth, int iHeight) throws Exception
	{
		ArrayList<GarnishItem> garnishList = new ArrayList<GarnishItem>();
		// Stays 1 if an item comes before the PringoEdit tag.
		float fViewScale = 1;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inStream, "UTF-8");

		for(int iEvent = parser.getEventType(); iEvent != XmlPullParser.END_DOCUMENT; iEvent = parser.next())
		{
			if(iEvent != XmlPullParser.START_TAG)
				continue;

			if(TAG_EDIT.equals(parser.getName()))
			{
				// A missing or bad attribute throws, here and for every number below. The whole
				// read then fails, and the items made so far are lost.
				fViewScale = Float.parseFloat(parser.getAttributeValue(null, ATTR_VIEW_SCALE));
			}
			else if(TAG_ITEM.equals(parser.getName()))
			{
				int iType = Integer.parseInt(parser.getAttributeValue(null, ATTR_TYPE));
				int iFromType = Integer.parseInt(parser.getAttributeValue(null, ATTR_FROM_TYPE));
				String strPath = parser.getAttributeValue(null, ATTR_PATH);
				String strORGPath = parser.getAttributeValue(null, ATTR_ORG_PATH);

				// Never null: LoadBitmap throws when it cannot read the bitmap.
				Bitmap bmp = LoadBitmap(context, iType, iFromType, strPath, strORGPath, iWidth, iHeight);

				GarnishItem item = new GarnishItem(context, iType);
				int iResult = item.InitUIView(bmp,
						new PointF(Float.parseFloat(parser.getAttributeValue(null, ATTR_X)),
								Float.parseFloat(parser.getAttributeValue(null, ATTR_Y))),
						fViewScale, strPath, iFromType);
				// Recycling here is allowed because InitUIView never keeps bmp; it copies it when
				// scaling would return the same bitmap.
				bmp.recycle();

				if(iResult != 0)
				{
					throw new IOException("garnish item not made: " + iResult);
				}

				item.SetID(Long.parseLong(parser.getAttributeValue(null, ATTR_ID)));
				// -1 here means the item is linked to no other item.
				item.SetComposeID(Long.parseLong(parser.getAttributeValue(null, ATTR_COMPOSE_ID)));
				item.SetDegree(Float.parseFloat(parser.getAttributeValue(null, ATTR_DEGREE)));
				item.SetScale(Float.parseFloat(parser.getAttributeValue(null, ATTR_SCALE)));
				item.SetORGPath(strORGPath);
				// Only the filter's name is set here; the caller applies the filter to the item.
				item.SetFilterViewScaleBitmap(null, parser.getAttributeValue(null, ATTR_FILTER));

				garnishList.add(item);
			}
		}

		return garnishList;
	}

	private static Bitmap LoadBitmap(Context context, int iType, int iFromType, String strPath, String strORGPath,
			int iWidth, int iHeight) throws IOException
	{
		Bitmap bmp;

		// The saved original is read in preference to the source.
		String strFile = (strORGPath != null) ? strORGPath : strPath;

		// An asset is opened only when there is no original and the from type is 1. Everything
		// else is read as a file, and a file: URI is turned into its path first.
		try(InputStream in = (strORGPath == null && iFromType == 1) ? context.getAssets().open(strPath)
				: new FileInputStream(strFile.startsWith("file:") ? Uri.parse(strFile).getPath() : strFile))
		{
			bmp = BitmapFactory.decodeStream(in);
		}

		if(bmp == null)
		{
			throw new IOException("garnish source not read: " + strFile);
		}
		// the edit photo was cropped to the print size when it was opened
		if(strORGPath == null && iType == 1)
		{
			bmp = CropToSize(bmp, iWidth, iHeight);
		}
		return bmp;
	}

	// Scales the photo to cover w x h and keeps its middle.
	private static Bitmap CropToSize(Bitmap src, int iWidth, int iHeight)
	{
		// The larger of the two ratios, so the photo covers the whole size. For example, 4000x3000
		// to 1500x1500 gives scale 0.5. That takes the middle 3000x3000 from left 500, top 0.
		float fScale = Math.max((float) iWidth / src.getWidth(), (float) iHeight / src.getHeight());
		int iSrcWidth = Math.round(iWidth / fScale);
		int iSrcHeight = Math.round(iHeight / fScale);
		int iLeft = (src.getWidth() - iSrcWidth) / 2;
		int iTop = (src.getHeight() - iSrcHeight) / 2;

		Bitmap bmp = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
		new Canvas(bmp).drawBitmap(src, new Rect(iLeft, iTop, iLeft + iSrcWidth, iTop + iSrcHeight),
				new Rect(0, 0, iWidth, iHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
		// src is recycled, so the caller must use only the returned bitmap.
		src.recycle();
		return bmp;
	}
}
