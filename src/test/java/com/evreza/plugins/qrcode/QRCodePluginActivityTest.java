/*
 * Starts QRCodePluginActivity with an ONLYPAGE extra and presses its OK button. On page 2 the text
 * field is hidden, and choosing the GS radio button returns GS_COLOR as color, with color_type 1
 * and no qrcode extra. On page -1 with no text, the activity stays open, sets an error on the text
 * field and leaves no result intent.
 */
package com.evreza.plugins.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.evreza.pringo.R;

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
		// setup() brings the activity up to resumed, so its buttons can be clicked right away.
		return Robolectric.buildActivity(QRCodePluginActivity.class, new Intent().putExtra("ONLYPAGE", iOnlyPage)).setup().get();
	}

	@Test
	public void theColourPageReturnsTheColourAndItsType()
	{
		QRCodePluginActivity activity = Start(2);
		assertEquals(View.GONE, activity.findViewById(R.id.m_QRCodeEditText).getVisibility());
		((RadioButton) activity.findViewById(R.id.m_GSRadioButton)).setChecked(true);
		activity.findViewById(R.id.m_PluginOKButton).performClick();

		Intent data = shadowOf(activity).getResultIntent();
		// The defaults, black and 0, are used only if an extra is missing, which would make these
		// comparisons fail unless GS_COLOR is itself black.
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
		// A null result intent means no result carrying data was set before the click returned.
		assertTrue(shadowOf(activity).getResultIntent() == null);
	}
}
