package com.evreza.plugins.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Draws a text, line by line from the left, in a font, colour and size; the bitmap to draw on
 * is sized by the caller from getBitmapWidth and getBitmapHeight, with or without the padding
 * around the text.
 */
public class TextDrawer
{
	private final Context m_Context;
	private final TextPaint m_Paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private String[] m_strLines = {""};

	public TextDrawer(Context context)
	{
		m_Context = context;
	}

	/**
	 * The split keeps trailing empty parts, so "a\n" is two lines and the empty second line still
	 * adds to the height. An empty text is one empty line.
	 */
	public void setText(String strText)
	{
		m_strLines = strText.split("\n", -1);
	}

	public void setFontFromPath(String strFontPath)
	{
		m_Paint.setTypeface(Typeface.createFromFile(strFontPath));
	}

	public void setFont(Typeface typeface)
	{
		m_Paint.setTypeface(typeface);
	}

	public void setTextColor(int iColor)
	{
		m_Paint.setColor(iColor);
	}

	/**
	 * iUnit is a TypedValue unit such as COMPLEX_UNIT_SP, and the size is kept in pixels for this
	 * display. Set the font and size before asking for the bitmap size, because both are measured
	 * with them.
	 */
	public void setTextSize(int iUnit, float fSize)
	{
		m_Paint.setTextSize(TypedValue.applyDimension(iUnit, fSize, m_Context.getResources().getDisplayMetrics()));
	}

	/**
	 * A quarter of the text size in pixels, rounded up: a 30 px size gives 8 px on each side.
	 */
	private int GetPadding()
	{
		return (int) Math.ceil(m_Paint.getTextSize() / 4);
	}

	public int getBitmapWidthNoPadding()
	{
		float fWidth = 0;
		for(String strLine : m_strLines)
		{
			fWidth = Math.max(fWidth, m_Paint.measureText(strLine));
		}
		// At least 1, so an empty text still gives a width a bitmap can be made with.
		return Math.max(1, (int) Math.ceil(fWidth));
	}

	public int getBitmapHeightNoPadding()
	{
		return (int) Math.ceil(m_Paint.getFontSpacing() * m_strLines.length);
	}

	public int getBitmapWidth()
	{
		return getBitmapWidthNoPadding() + 2 * GetPadding();
	}

	public int getBitmapHeight()
	{
		return getBitmapHeightNoPadding() + 2 * GetPadding();
	}

	/**
	 * Draws the text in the middle of the bitmap.
	 */
	public void drawBitmap(Bitmap bmp)
	{
		Canvas canvas = new Canvas(bmp);
		// Every line starts at the same left edge; only the block as a whole is centred.
		float fLeft = (bmp.getWidth() - getBitmapWidthNoPadding()) / 2f;
		// ascent is negative, so subtracting it puts the first line's top at the top of the text
		// block.
		float fBaseline = (bmp.getHeight() - getBitmapHeightNoPadding()) / 2f - m_Paint.ascent();
		for(String strLine : m_strLines)
		{
			canvas.drawText(strLine, fLeft, fBaseline, m_Paint);
			fBaseline += m_Paint.getFontSpacing();
		}
	}
}
