/*
 * Tints a bitmap in place by scaling its red, green and blue channels with a color matrix.
 * ProcessImage_RGB turns each channel offset into a multiplier and builds the matrix with
 * GetRGBcolorMatrix. It then copies the bitmap through BitmapMonitor, clears the original, redraws
 * the copy onto it through the filter and recycles the copy.
 */
package com.evreza.ImageFilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;

public class ImageFilterPlus 
{
	//Members
	Context m_context = null ;
	
	
	public ImageFilterPlus(Context context)
	{
		m_context = context ;
	}
	
	public int ProcessImage_RGB(Bitmap oriBmp , float fRed , float fGreen , float fBlue)
	{
		if(oriBmp == null)
		{
			return -1 ;
		}
		
		// Maps an offset to a multiplier: 0 gives 1 (unchanged), 50 gives 2 and -50 gives 0, so
		// fRed = 25 becomes 75 / 50 = 1.5.
		fRed = (50 + fRed) / 50 ;
		fGreen = (50 + fGreen) / 50 ;
		fBlue = (50 + fBlue) / 50 ;
		
		float[] rgbColor = GetRGBcolorMatrix(fRed, fGreen, fBlue);

		ColorMatrix rgbColorMatrix = new ColorMatrix();
		rgbColorMatrix.set(rgbColor);
		
		// The copy becomes the drawing source, so oriBmp must be mutable: it is erased and wrapped
		// by a Canvas. If the copy fails, BitmapMonitor's code is returned and the original is
		// left untouched.
		BitmapMonitorResult copyBmReult = BitmapMonitor.Copy(oriBmp, oriBmp.getConfig(), true);
		
		if(!copyBmReult.IsSuccess())
		{
			return copyBmReult.GetResult() ;
		}
		
		// Drawing blends over existing pixels, so without this clear, partly transparent pixels
		// would mix with the old image.
		oriBmp.eraseColor(Color.TRANSPARENT);
		
		Canvas canvas = new Canvas(oriBmp);
				
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(rgbColor));

		canvas.drawBitmap(copyBmReult.GetBitmap(), 0, 0, paint);
		
		copyBmReult.GetBitmap().recycle();
		
		// Returns 0 on success, -1 for a null bitmap, or otherwise the copy's failure code.
		return 0;
	}
	
	private float[] GetRGBcolorMatrix(float R , float G , float B)
	{
	    // Android's 4x5 row-major color matrix: the diagonal scales R, G and B, the alpha row
	    // passes alpha through, and the last column adds no offset.
	    float[] MATRIX =
	          {
	            R,  0,  0,  0,  0,
	            0,  G,  0,  0,  0,
	            0,  0,  B,  0,  0,
	            0,  0,  0,  1,  0,
	           };
	    
		return MATRIX ;
	}
}
