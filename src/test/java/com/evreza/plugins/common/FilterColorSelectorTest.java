package com.evreza.plugins.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;

import com.evreza.pringo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The filter's fine-tuning panel as the editor's layout declares it and its listener uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterColorSelectorTest
{
	@Test
	public void aSliderLetGoReportsTheFourValues()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.activity_picture_edit);
		FilterColorSelector selector = (FilterColorSelector) activity.findViewById(R.id.m_FilterColorSelector);
		final ArrayList<String> calls = new ArrayList<String>();
		selector.setOnColorChangedListener(new OnFilterColorSelectChangedListener()
		{
			@Override public void onOKButtonClicked(View v) { calls.add("OK"); }
			@Override public void onResetButtonClicked(View v) { calls.add("Reset"); }
			@Override public void onColorChanged(float fHue, float fSaturation, float fLight, float fContrast)
			{
				calls.add(fHue + " " + fSaturation + " " + fLight + " " + fContrast);
			}
		});

		// the values kept for a filter come back on the sliders, unreported
		selector.SetHSLCAndPostion(10, -20, 30, 0);
		assertTrue(calls.isEmpty());

		SeekBar saturation = (SeekBar) selector.findViewById(R.id.m_SaturationSeekBar);
		saturation.setProgress(150);
		shadowOf(saturation).getOnSeekBarChangeListener().onStopTrackingTouch(saturation);
		assertEquals(Arrays.asList("10.0 50.0 30.0 0.0"), calls);

		View ok = selector.findViewById(R.id.m_FilterColorOKButton);
		selector.SetOKButtonStatus(false);
		assertFalse(ok.isEnabled());
		selector.findViewById(R.id.m_FilterColorResetButton).performClick();
		selector.SetOKButtonStatus(true);
		ok.performClick();
		assertEquals(Arrays.asList("10.0 50.0 30.0 0.0", "Reset", "OK"), calls);
	}
}
