/*
 * Fills a font spinner from the system font folder and, on OK, hands the typed text, the chosen
 * font's path, the colour and the colour type back to the caller before closing. Cancel closes
 * with no result set. Two lists are built side by side, one of names for the spinner and one of
 * paths, so a spinner position reads the path at the same index.
 */
package com.evreza.plugins.text;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.evreza.plugins.common.ColorRadioGroup;
import com.evreza.pringo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Types a text and picks its font (the default one or a font file of the system) and its colour
 * or GS; OK returns "message", "font_path" ("" for the default font), "font_color" and
 * "color_type" (0 colour, 1 GS).
 */
public class TextPluginActivity extends Activity
{
	private static final String SYSTEM_FONT_FOLDER = "/system/fonts";

	private EditText m_TextEditText = null;
	private Spinner m_FontSpinner = null;
	private ColorRadioGroup m_ColorRadioGroup = null;
	/**
	 * Index 0 is the default font with path "", then one path for each listed font file, in the
	 * same order as the spinner's names.
	 */
	private final ArrayList<String> m_strFontPathList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_plugin);

		m_TextEditText = (EditText) findViewById(R.id.m_TextEditText);
		m_FontSpinner = (Spinner) findViewById(R.id.m_FontSpinner);
		m_ColorRadioGroup = (ColorRadioGroup) findViewById(R.id.m_ColorRadioGroup);

		ArrayList<String> strFontNameList = new ArrayList<String>();
		strFontNameList.add(getString(R.string.PLUGIN_FONT_DEFAULT));
		m_strFontPathList.add("");
		// File.list returns null when the folder is missing or unreadable; then only the default
		// entry is offered.
		String[] strFonts = new File(SYSTEM_FONT_FOLDER).list();
		if(strFonts != null)
		{
			// Sorting by file name keeps the spinner in alphabetical order, and the path list
			// follows the same order.
			Arrays.sort(strFonts);
			for(String strFont : strFonts)
			{
				// The suffix test is case-sensitive, so only names ending in lower-case ".ttf" or
				// ".otf" are added.
				if(strFont.endsWith(".ttf") || strFont.endsWith(".otf"))
				{
					strFontNameList.add(strFont);
					m_strFontPathList.add(SYSTEM_FONT_FOLDER + "/" + strFont);
				}
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strFontNameList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_FontSpinner.setAdapter(adapter);
	}

	public void onOKButtonClicked(View v)
	{
		Intent intent = new Intent();
		intent.putExtra("message", m_TextEditText.getText().toString());
		// The spinner position indexes the path list directly; position 0 gives "", the default
		// font.
		intent.putExtra("font_path", m_strFontPathList.get(m_FontSpinner.getSelectedItemPosition()));
		intent.putExtra("font_color", m_ColorRadioGroup.GetColor());
		intent.putExtra("color_type", m_ColorRadioGroup.GetColorType());
		setResult(RESULT_OK, intent);
		finish();
	}

	public void onCancelButtonClicked(View v)
	{
		finish();
	}
}
