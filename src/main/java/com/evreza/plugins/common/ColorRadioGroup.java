package com.evreza.plugins.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.evreza.pringo.R;

/**
 * The plugins' colour choice: each button carries its colour as its tag, "#AARRGGBB", the GS
 * (metal) one none.
 */
public class ColorRadioGroup extends RadioGroup
{
	public ColorRadioGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * 0 a colour, 1 GS.
	 */
	public int GetColorType()
	{
		// A button must be checked. With none, the id is -1, findViewById gives null and this
		// throws.
		return findViewById(getCheckedRadioButtonId()).getTag() == null ? 1 : 0;
	}

	public int GetColor()
	{
		Object tag = findViewById(getCheckedRadioButtonId()).getTag();
		// The tag must be a String that Color.parseColor takes, such as "#AARRGGBB", or it throws.
		return tag == null ? getResources().getColor(R.color.GS_COLOR) : Color.parseColor((String) tag);
	}
}
