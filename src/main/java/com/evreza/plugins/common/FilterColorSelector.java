/*
 * Inflates its layout into itself and wires one shared slider listener and the two buttons to
 * m_Listener, which may be null, in which case nothing is reported. Slider progress is stored
 * offset to be non-negative: hue is progress minus 180, the other three progress minus 100.
 * SetHSLCAndPostion applies the inverse offsets, so values read back match the values set, up to
 * rounding.
 */
package com.evreza.plugins.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.evreza.pringo.R;

/**
 * The panel that fine-tunes a filter: hue in degrees (-180 to 180), saturation, light and
 * contrast in percent (-100 to 100), each on a slider, with OK and reset buttons. A slider let
 * go reports all four values.
 */
public class FilterColorSelector extends LinearLayout
{
	private OnFilterColorSelectChangedListener m_Listener = null;
	private final SeekBar m_HueSeekBar;
	private final SeekBar m_SaturationSeekBar;
	private final SeekBar m_LightSeekBar;
	private final SeekBar m_ContrastSeekBar;
	private final Button m_OKButton;

	public FilterColorSelector(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.DARK_GRAY));
		inflate(context, R.layout.view_filter_color_selector, this);

		m_HueSeekBar = (SeekBar) findViewById(R.id.m_HueSeekBar);
		m_SaturationSeekBar = (SeekBar) findViewById(R.id.m_SaturationSeekBar);
		m_LightSeekBar = (SeekBar) findViewById(R.id.m_LightSeekBar);
		m_ContrastSeekBar = (SeekBar) findViewById(R.id.m_ContrastSeekBar);
		m_OKButton = (Button) findViewById(R.id.m_FilterColorOKButton);

		// Shared by all four sliders; it reports only when a drag ends, once per release, so
		// setProgress calls from code never trigger it.
		SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int iProgress, boolean boFromUser)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				if(m_Listener != null)
				{
					// Progress is shifted back to signed values: hue progress 200 gives 20,
					// saturation progress 50 gives -50.
					m_Listener.onColorChanged(m_HueSeekBar.getProgress() - 180, m_SaturationSeekBar.getProgress() - 100,
							m_LightSeekBar.getProgress() - 100, m_ContrastSeekBar.getProgress() - 100);
				}
			}
		};
		m_HueSeekBar.setOnSeekBarChangeListener(seekBarListener);
		m_SaturationSeekBar.setOnSeekBarChangeListener(seekBarListener);
		m_LightSeekBar.setOnSeekBarChangeListener(seekBarListener);
		m_ContrastSeekBar.setOnSeekBarChangeListener(seekBarListener);

		m_OKButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(m_Listener != null)
					m_Listener.onOKButtonClicked(v);
			}
		});
		findViewById(R.id.m_FilterColorResetButton).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(m_Listener != null)
					m_Listener.onResetButtonClicked(v);
			}
		});
	}

	public void setOnColorChangedListener(OnFilterColorSelectChangedListener listener)
	{
		m_Listener = listener;
	}

	/**
	 * Puts the sliders at the values without reporting them.
	 */
	public void SetHSLCAndPostion(float fHue, float fSaturation, float fLight, float fContrast)
	{
		// Rounded then offset: a hue of -12.6 rounds to -13 and sets progress 167; setProgress
		// clamps anything outside the slider's range.
		m_HueSeekBar.setProgress(Math.round(fHue) + 180);
		m_SaturationSeekBar.setProgress(Math.round(fSaturation) + 100);
		m_LightSeekBar.setProgress(Math.round(fLight) + 100);
		m_ContrastSeekBar.setProgress(Math.round(fContrast) + 100);
	}

	public void SetOKButtonStatus(boolean boEnable)
	{
		// Only OK is switched; the reset button stays active.
		m_OKButton.setEnabled(boEnable);
	}
}
