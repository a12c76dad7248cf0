package com.evreza.plugins.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evreza.plugins.common.ColorRadioGroup;
import com.evreza.pringo.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * Makes a QR code of the text typed, in the colour picked. With the extra "ONLYPAGE" 2 only the
 * colour page shows, GS included, and OK returns "color" and "color_type" (0 colour, 1 GS);
 * otherwise OK returns "qrcode", the code's modules as BitMatrix.toString(QRCODE_SET,
 * QRCODE_UNSET), and "color".
 */
public class QRCodePluginActivity extends Activity
{
	public static final String QRCODE_SET = "X";
	public static final String QRCODE_UNSET = " ";

	private boolean m_boColorPageOnly = false;
	private EditText m_QRCodeEditText = null;
	private ColorRadioGroup m_ColorRadioGroup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_plugin);

		// Any value but 2, a missing extra (-1) included, shows the text field too.
		m_boColorPageOnly = getIntent().getIntExtra("ONLYPAGE", -1) == 2;
		m_QRCodeEditText = (EditText) findViewById(R.id.m_QRCodeEditText);
		m_ColorRadioGroup = (ColorRadioGroup) findViewById(R.id.m_ColorRadioGroup);

		m_QRCodeEditText.setVisibility(m_boColorPageOnly ? View.GONE : View.VISIBLE);
		findViewById(R.id.m_GSRadioButton).setVisibility(m_boColorPageOnly ? View.VISIBLE : View.GONE);
	}

	public void onOKButtonClicked(View v)
	{
		Intent intent = new Intent();
		intent.putExtra("color", m_ColorRadioGroup.GetColor());

		if(m_boColorPageOnly)
		{
			// Only this page returns color_type, and it returns no qrcode.
			intent.putExtra("color_type", m_ColorRadioGroup.GetColorType());
		}
		else
		{
			try
			{
				// Without this hint ZXing encodes in ISO-8859-1, which cannot hold most non-Latin
				// text.
				Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
				hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
				// 0 x 0 gives the code at one pixel a module
				BitMatrix bitMatrix = new QRCodeWriter().encode(m_QRCodeEditText.getText().toString(), BarcodeFormat.QR_CODE, 0, 0, hints);
				// One character a module, each row on a line of its own; the receiver reads it
				// back with the same two constants.
				intent.putExtra("qrcode", bitMatrix.toString(QRCODE_SET, QRCODE_UNSET));
			}
			catch(WriterException | IllegalArgumentException e)
			{
				// Empty text makes the writer throw IllegalArgumentException, and text too long
				// for a QR code a WriterException. Either way nothing is returned and the screen
				// stays open.
				m_QRCodeEditText.setError(getString(R.string.PLUGIN_QRCODE_EMPTY));
				return;
			}
		}

		setResult(RESULT_OK, intent);
		finish();
	}

	public void onCancelButtonClicked(View v)
	{
		// Finishing without a result gives the caller RESULT_CANCELED.
		finish();
	}
}
