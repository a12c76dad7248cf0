package com.evreza.plugins.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.zxing.common.BitMatrix;

/**
 * Draws a QR code's modules in a colour, with an optional picture in its middle covering a fifth
 * of its width. Its natural size gives each module MODULE_SIZE pixels; a bitmap of another size
 * gets the code stretched to fit.
 */
public class QRCodeDrawer
{
	private static final int MODULE_SIZE = 10;

	private final BitMatrix m_BitMatrix;
	private final int m_iColor;
	private final String m_strImagePath;

	public QRCodeDrawer(Context context, BitMatrix bitMatrix, int iColor, String strImagePath)
	{
		m_BitMatrix = bitMatrix;
		m_iColor = iColor;
		m_strImagePath = strImagePath;
	}

	public int getBitmapWidth()
	{
		// For example, a 25-module matrix gives a 250-pixel width.
		return m_BitMatrix.getWidth() * MODULE_SIZE;
	}

	public int getBitmapHeight()
	{
		return m_BitMatrix.getHeight() * MODULE_SIZE;
	}

	public void drawBitmap(Bitmap bmp)
	{
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setColor(m_iColor);
		// Float module sizes let any bitmap size be filled exactly. For example, 25 modules on 300
		// pixels gives 12 pixels each.
		float fModuleWidth = (float) bmp.getWidth() / m_BitMatrix.getWidth();
		float fModuleHeight = (float) bmp.getHeight() / m_BitMatrix.getHeight();
		for(int y = 0; y < m_BitMatrix.getHeight(); y++)
		{
			for(int x = 0; x < m_BitMatrix.getWidth(); x++)
			{
				// Only set modules are drawn; the rest keep the bitmap's existing pixels.
				if(m_BitMatrix.get(x, y))
				{
					canvas.drawRect(x * fModuleWidth, y * fModuleHeight, (x + 1) * fModuleWidth, (y + 1) * fModuleHeight, paint);
				}
			}
		}

		Bitmap image = m_strImagePath == null ? null : BitmapFactory.decodeFile(m_strImagePath);
		if(image != null)
		{
			// On a 250-pixel bitmap the picture is a 50-pixel square at left 100, centred and
			// stretched to a square. A path that cannot be decoded draws no picture.
			float fSize = bmp.getWidth() / 5f;
			float fLeft = (bmp.getWidth() - fSize) / 2;
			float fTop = (bmp.getHeight() - fSize) / 2;
			canvas.drawBitmap(image, null, new RectF(fLeft, fTop, fLeft + fSize, fTop + fSize), null);
			image.recycle();
		}
	}
}
