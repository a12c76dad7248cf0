package com.evreza.ImageFilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/**
 * The editor's photo filters and its saturation, light and contrast fine tuning, applied in place
 * to a mutable bitmap. Each filter is a colour matrix: channel gains and offsets, then a
 * saturation change.
 */
public class ImageFilter
{
	/**
	 * FILTER_TABLE is indexed by ordinal minus IP_28's, so IP_28 to IP22 must stay one run in the
	 * table's row order, with OLD1, GRAY1 and adjust_S_B_C_new after it.
	 */
	public enum IMAGE_FILTER_TYPE
	{
		IMAGE_FILTER_TYPE_NON,
		IMAGE_FILTER_TYPE_IP_28, IMAGE_FILTER_TYPE_IP_29, IMAGE_FILTER_TYPE_IP_30, IMAGE_FILTER_TYPE_IP_31,
		IMAGE_FILTER_TYPE_IP_32, IMAGE_FILTER_TYPE_IP_33, IMAGE_FILTER_TYPE_IP_34, IMAGE_FILTER_TYPE_IP_35,
		IMAGE_FILTER_TYPE_IP_36, IMAGE_FILTER_TYPE_IP_37, IMAGE_FILTER_TYPE_IP_38,
		IMAGE_FILTER_TYPE_IP1, IMAGE_FILTER_TYPE_IP2, IMAGE_FILTER_TYPE_IP3, IMAGE_FILTER_TYPE_IP4,
		IMAGE_FILTER_TYPE_IP5, IMAGE_FILTER_TYPE_IP6, IMAGE_FILTER_TYPE_IP7, IMAGE_FILTER_TYPE_IP8,
		IMAGE_FILTER_TYPE_IP9, IMAGE_FILTER_TYPE_IP10, IMAGE_FILTER_TYPE_IP11, IMAGE_FILTER_TYPE_IP12,
		IMAGE_FILTER_TYPE_IP13, IMAGE_FILTER_TYPE_IP14, IMAGE_FILTER_TYPE_IP15, IMAGE_FILTER_TYPE_IP16,
		IMAGE_FILTER_TYPE_IP17, IMAGE_FILTER_TYPE_IP18, IMAGE_FILTER_TYPE_IP19, IMAGE_FILTER_TYPE_IP20,
		IMAGE_FILTER_TYPE_IP21, IMAGE_FILTER_TYPE_IP22,
		IMAGE_FILTER_TYPE_OLD1,
		IMAGE_FILTER_TYPE_GRAY1,
		IMAGE_FILTER_TYPE_adjust_S_B_C_new
	}

	// Per filter, in IMAGE_FILTER_TYPE order from IP_28: red, green and blue gains, red, green
	// and blue offsets, and saturation (1 = unchanged, 0 = grey).
	private static final float[][] FILTER_TABLE =
	{
		{1.05f, 0.95f, 1.15f,  20,   5,  30, 0.8f},	// dream
		{1.15f, 0.95f, 1.05f,  25,   0,  15, 1.0f},	// pink
		{0.95f, 1.05f, 1.10f,   0,  10,  20, 0.9f},	// dew
		{1.10f, 1.05f, 0.95f,  15,  10,   0, 1.2f},	// bloom
		{1.05f, 1.05f, 0.90f,  20,  15,   0, 0.9f},	// morning
		{1.00f, 1.00f, 1.00f,   0,   0,   0, 1.4f},	// model
		{0.80f, 0.85f, 1.05f, -10,  -5,  15, 0.8f},	// night
		{0.85f, 1.00f, 1.20f,   0,   5,  25, 1.0f},	// neptune
		{1.10f, 0.95f, 0.90f,  25,   5,  -5, 1.0f},	// dawn
		{0.90f, 1.15f, 0.90f,   0,  15,   0, 1.1f},	// forest
		{1.05f, 1.05f, 1.05f,  30,  25,  30, 0.7f},	// baby
		{1.10f, 1.10f, 0.95f,   5,   5,   0, 1.3f},	// joyful
		{1.15f, 1.05f, 0.90f,  10,   5, -10, 1.2f},	// food
		{0.90f, 0.90f, 0.90f,  40,  40,  45, 0.6f},	// fog
		{1.10f, 1.05f, 1.00f,  15,  10,   5, 1.1f},	// happy
		{1.25f, 1.25f, 1.25f, -30, -30, -30, 1.3f},	// strong
		{1.20f, 1.20f, 1.20f,  10,  10,  10, 1.0f},	// bright
		{1.15f, 1.00f, 0.85f,  10,   0, -10, 1.0f},	// warm
		{1.10f, 0.95f, 1.00f,  20,   0,  10, 0.9f},	// shy
		{1.10f, 0.95f, 1.15f,  10,   0,  15, 1.4f},	// candy
		{0.75f, 0.75f, 0.75f, -10, -10, -10, 1.0f},	// dark
		{1.05f, 1.00f, 1.20f,  15,  10,  30, 1.1f},	// fairy
		{1.10f, 1.05f, 0.95f,  20,  15,   5, 1.0f},	// smile
		{0.90f, 1.20f, 0.90f,  -5,  10,  -5, 1.0f},	// green
		{1.00f, 0.95f, 0.85f,  10,   5,   0, 0.5f},	// worn
		{1.10f, 1.10f, 1.10f,  35,  35,  35, 0.9f},	// light
		{1.05f, 1.00f, 0.85f,  25,  20,   5, 0.6f},	// beige
		{1.25f, 0.95f, 0.75f,  20,   0, -20, 1.1f},	// sunset
		{1.00f, 1.00f, 1.15f,  10,  10,  25, 1.2f},	// star
		{1.20f, 0.95f, 0.95f,  20,   0,   5, 1.0f},	// blush
		{1.25f, 0.90f, 1.00f,  15,  -5,  10, 1.1f},	// love
		{0.95f, 1.00f, 1.10f,  40,  45,  55, 0.5f},	// snow
		{1.05f, 0.85f, 0.95f,   0, -10,  10, 0.8f},	// dusk
	};

	Context m_context = null;

	public ImageFilter(Context context)
	{
		m_context = context;
	}

	/**
	 * Applies a filter in place. Returns 0, or -1 for a null or immutable bitmap. The no-filter
	 * type leaves the pixels as they are.
	 */
	public int ProcessImage(Bitmap bmp, IMAGE_FILTER_TYPE filterType)
	{
		if(bmp == null || !bmp.isMutable())
			return -1;

		ColorMatrix colorMatrix = new ColorMatrix();

		switch(filterType)
		{
			case IMAGE_FILTER_TYPE_NON:
			// Neither type has a matrix here, so both return before any pixel is read.
			case IMAGE_FILTER_TYPE_adjust_S_B_C_new:
				return 0;
			case IMAGE_FILTER_TYPE_OLD1:
				// sepia: grey, then toned brown
				colorMatrix.setSaturation(0);
				colorMatrix.postConcat(new ColorMatrix(new float[]{
						1, 0, 0, 0, 40,
						0, 1, 0, 0, 20,
						0, 0, 1, 0, -20,
						0, 0, 0, 1, 0}));
				break;
			case IMAGE_FILTER_TYPE_GRAY1:
				colorMatrix.setSaturation(0);
				break;
			default:
				// E.g. IP_28 reads row 0, IP1 row 11 and IP22 row 32, the last of the 33 rows.
				float[] f = FILTER_TABLE[filterType.ordinal() - IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_IP_28.ordinal()];
				// Row-major 4x5 matrix: each colour is its gain times itself plus its offset, in
				// 0-255 units, and alpha passes through.
				colorMatrix.set(new float[]{
						f[0], 0, 0, 0, f[3],
						0, f[1], 0, 0, f[4],
						0, 0, f[2], 0, f[5],
						0, 0, 0, 1, 0});
				ColorMatrix saturation = new ColorMatrix();
				saturation.setSaturation(f[6]);
				// postConcat applies the saturation after the gains and offsets.
				colorMatrix.postConcat(saturation);
				break;
		}

		ApplyColorMatrix(bmp, colorMatrix);
		return 0;
	}

	/**
	 * Fine tuning in place: hue in degrees, saturation, light and contrast as offsets from 0 (no
	 * change) to -100 and 100. Returns 0, or -1 for a null or immutable bitmap.
	 */
	public int ProcessImage_HSBC(Bitmap bmp, IMAGE_FILTER_TYPE filterType, float fHue, float fSaturation, float fLight, float fContrast)
	{
		if(bmp == null || !bmp.isMutable())
			return -1;

		ColorMatrix colorMatrix = new ColorMatrix();

		// Turns about the red, then the green, then the blue axis, each by fHue degrees.
		if(fHue != 0)
		{
			colorMatrix.setRotate(0, fHue);
			ColorMatrix hue = new ColorMatrix();
			hue.setRotate(1, fHue);
			colorMatrix.postConcat(hue);
			hue.setRotate(2, fHue);
			colorMatrix.postConcat(hue);
		}

		ColorMatrix saturation = new ColorMatrix();
		// -100 gives 0 (grey), 0 leaves the colours as they are and 100 gives 2.
		saturation.setSaturation(1 + fSaturation / 100);
		colorMatrix.postConcat(saturation);

		// contrast scales around the middle grey, light moves every channel up or down
		float fScale = 1 + fContrast / 100;
		// E.g. contrast 50, light 0: scale 1.5 and offset -64, so 128 stays 128 and 200 becomes
		// 236; light 100 adds 255 to each channel.
		float fOffset = 128 * (1 - fScale) + fLight * 255 / 100;
		colorMatrix.postConcat(new ColorMatrix(new float[]{
				fScale, 0, 0, 0, fOffset,
				0, fScale, 0, 0, fOffset,
				0, 0, fScale, 0, fOffset,
				0, 0, 0, 1, 0}));

		ApplyColorMatrix(bmp, colorMatrix);
		return 0;
	}

	private static void ApplyColorMatrix(Bitmap bmp, ColorMatrix colorMatrix)
	{
		float[] m = colorMatrix.getArray();
		int iWidth = bmp.getWidth();
		int iHeight = bmp.getHeight();
		// One row at a time keeps the buffer at width ints instead of width times height.
		int[] pixels = new int[iWidth];

		for(int y = 0; y < iHeight; y++)
		{
			bmp.getPixels(pixels, 0, iWidth, 0, y, iWidth, 1);

			for(int x = 0; x < iWidth; x++)
			{
				int c = pixels[x];
				// >>> keeps alpha in 0-255 even when its top bit is set.
				int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;

				// Alpha is read as an input but its own row is never applied, so each pixel keeps
				// its alpha.
				int nr = Clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
				int ng = Clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
				int nb = Clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);

				// Every channel is already clamped to 0-255, so the shifted parts cannot overlap.
				pixels[x] = (a << 24) | (nr << 16) | (ng << 8) | nb;
			}

			bmp.setPixels(pixels, 0, iWidth, 0, y, iWidth, 1);
		}
	}

	private static int Clamp(float value)
	{
		// Truncates and caps, e.g. 127.9 gives 127 and 300 gives 255; NaN passes both tests and
		// gives 0.
		return value < 0 ? 0 : (value > 255 ? 255 : (int) value);
	}
}
