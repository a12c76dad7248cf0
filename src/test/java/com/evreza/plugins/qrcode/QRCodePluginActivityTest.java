package com.evreza.plugins.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.evreza.plugins.drawer.QRCodeDrawer;
import com.evreza.pringo.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The QR code plugin, started as the editor starts it (ONLYPAGE -1 for a QR code, 2 for the
 * brush's colour page), its result read as AddQRCode and InitQRCodeGarnishItem read it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodePluginActivityTest
{
	private static QRCodePluginActivity Start(int iOnlyPage)
	{
		return Robolectric.buildActivity(QRCodePluginActivity.class, new Intent().putExtra("ONLYPAGE", iOnlyPage)).setup().get();
	}

	@Test
	public void theTypedTextBecomesAQRCodeThatReadsBack() throws Exception
	{
		QRCodePluginActivity activity = Start(-1);
		assertEquals(View.GONE, activity.findViewById(R.id.m_GSRadioButton).getVisibility());
		((EditText) activity.findViewById(R.id.m_QRCodeEditText)).setText("PRINGO 42");
		((RadioButton) activity.findViewById(R.id.m_BlueRadioButton)).setChecked(true);
		activity.findViewById(R.id.m_PluginOKButton).performClick();
		Intent data = shadowOf(activity).getResultIntent();

		String strQRCode = data.getStringExtra("qrcode");
		BitMatrix bitmatrix = strQRCode == null ? null : BitMatrix.parse(strQRCode, QRCodePluginActivity.QRCODE_SET, QRCodePluginActivity.QRCODE_UNSET);
		int iColor = data.getIntExtra("color", 0xFF000000);
		assertEquals(0xFF1976D2, iColor);
		QRCodeDrawer qd = new QRCodeDrawer(activity, bitmatrix, iColor, data.getStringExtra("image"));
		Bitmap bmp = Bitmap.createBitmap(qd.getBitmapWidth(), qd.getBitmapHeight(), Bitmap.Config.ARGB_8888);
		qd.drawBitmap(bmp);
		assertEquals(bitmatrix.getWidth() * 10, bmp.getWidth());

		// on white paper it reads back
		Bitmap paper = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		paper.eraseColor(Color.WHITE);
		new Canvas(paper).drawBitmap(bmp, 0, 0, null);
		int[] pixels = new int[paper.getWidth() * paper.getHeight()];
		paper.getPixels(pixels, 0, paper.getWidth(), 0, 0, paper.getWidth(), paper.getHeight());
		BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(paper.getWidth(), paper.getHeight(), pixels)));
		assertEquals("PRINGO 42", new QRCodeReader().decode(binary).getText());
	}

	@Test
	public void theColourPageReturnsTheColourAndItsType()
	{
		QRCodePluginActivity activity = Start(2);
		assertEquals(View.GONE, activity.findViewById(R.id.m_QRCodeEditText).getVisibility());
		((RadioButton) activity.findViewById(R.id.m_GSRadioButton)).setChecked(true);
		activity.findViewById(R.id.m_PluginOKButton).performClick();

		Intent data = shadowOf(activity).getResultIntent();
		assertEquals(activity.getResources().getColor(R.color.GS_COLOR), data.getIntExtra("color", Color.BLACK));
		assertEquals(1, data.getIntExtra("color_type", 0));
		assertNull(data.getStringExtra("qrcode"));
	}

	@Test
	public void noTextMakesNoQRCode()
	{
		QRCodePluginActivity activity = Start(-1);
		activity.findViewById(R.id.m_PluginOKButton).performClick();
		assertFalse(activity.isFinishing());
		assertNotNull(((EditText) activity.findViewById(R.id.m_QRCodeEditText)).getError());
		assertTrue(shadowOf(activity).getResultIntent() == null);
	}
}
