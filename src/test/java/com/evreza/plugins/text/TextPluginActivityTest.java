package com.evreza.plugins.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.RadioButton;

import com.evreza.plugins.drawer.TextDrawer;
import com.evreza.pringo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The text plugin, its result read and drawn as the editor's AddText and InitTextGarnishItem do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextPluginActivityTest
{
	@Test
	public void theTypedTextComesBackAndIsDrawnInItsColour()
	{
		TextPluginActivity activity = Robolectric.buildActivity(TextPluginActivity.class, new Intent()).setup().get();
		((EditText) activity.findViewById(R.id.m_TextEditText)).setText("Hi\nthere");
		((RadioButton) activity.findViewById(R.id.m_RedRadioButton)).setChecked(true);
		activity.findViewById(R.id.m_PluginOKButton).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent data = shadowOf(activity).getResultIntent();
		assertEquals("Hi\nthere", data.getStringExtra("message"));
		assertEquals("", data.getStringExtra("font_path"));
		assertEquals(0xFFD32F2F, data.getIntExtra("font_color", 0));
		assertEquals(0, data.getIntExtra("color_type", -1));

		TextDrawer td = new TextDrawer(activity);
		td.setText(data.getStringExtra("message"));
		td.setFont(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
		td.setTextColor(data.getIntExtra("font_color", 0));
		td.setTextSize(TypedValue.COMPLEX_UNIT_PX, 80);
		Bitmap bmp = Bitmap.createBitmap(td.getBitmapWidth(), td.getBitmapHeight(), Bitmap.Config.ARGB_8888);
		td.drawBitmap(bmp);

		// two lines, 20 pixels of padding all round
		assertTrue(td.getBitmapHeightNoPadding() >= 160);
		assertEquals(td.getBitmapWidthNoPadding() + 40, bmp.getWidth());
		int iRed = 0;
		for(int y = 0; y < bmp.getHeight(); y++)
		{
			for(int x = 0; x < bmp.getWidth(); x++)
			{
				int iPixel = bmp.getPixel(x, y);
				if(iPixel == 0xFFD32F2F)
					iRed++;
				if(y < 20 || x < 20 || y >= bmp.getHeight() - 20 || x >= bmp.getWidth() - 20)
					assertEquals(Color.TRANSPARENT, iPixel);
			}
		}
		assertTrue(iRed > 100);
	}
}
