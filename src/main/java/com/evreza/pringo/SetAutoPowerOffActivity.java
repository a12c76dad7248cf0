/*
 * Turns two parallel resource arrays into radio buttons, one for each listed time. When a button
 * is checked, its matching seconds go to the printer on a background request, and a dialog that
 * cannot be cancelled stays up until the handler gets an answer. On success the screen sets
 * RESULT_OK and closes. Any other answer clears the check and shows the message carried with it.
 */
package com.evreza.pringo;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evreza.printerprotocol.MSGHandler;
import com.evreza.printerprotocol.RequestState;
import com.evreza.printerprotocol.request.HitiPPR_SetAutoPowerOff;

/**
 * The printer's auto power-off: the user picks one of the times the settings list shows, and it
 * is sent to the printer at once. Once the printer takes it the screen closes with RESULT_OK, and
 * the settings screen reads the printer again.
 */
public class SetAutoPowerOffActivity extends Activity
{
	/**
	 * Created anew for each send in SetAutoPowerOff and dismissed by the handler when the answer
	 * comes.
	 */
	AlertDialog m_WaitingDialog = null;
	RadioGroup m_AutoPowerOffRadioGroup = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_auto_power_off);

		((TextView)findViewById(R.id.m_TitleTextView)).setText(R.string.AUTO_POWER_OFF);
		((ImageButton)findViewById(R.id.m_BackButton)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) { finish(); }
		});

		String[] times = getResources().getStringArray(R.array.AUTO_POWER_OFF_TIMES);
		// seconds[i] belongs to times[i]; it is final so the listener can read it, and it must be
		// at least as long as times.
		final int[] seconds = getResources().getIntArray(R.array.AUTO_POWER_OFF_SECONDS);
		m_AutoPowerOffRadioGroup = (RadioGroup)findViewById(R.id.m_AutoPowerOffRadioGroup);
		for(int i = 0; i < times.length; i++)
		{
			RadioButton button = new RadioButton(this);
			// Ids start at 1, so checkedId - 1 indexes seconds; for example the third button has
			// id 3 and sends seconds[2].
			button.setId(i + 1);
			button.setText(times[i]);
			m_AutoPowerOffRadioGroup.addView(button);
		}
		m_AutoPowerOffRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// clearCheck fires this listener with -1, which is skipped so that clearing after
				// a failure sends nothing.
				if(checkedId > 0)
				{
					SetAutoPowerOff(seconds[checkedId - 1]);
				}
			}
		});
	}

	void SetAutoPowerOff(int iSeconds)
	{
		View waitingView = getLayoutInflater().inflate(R.layout.dialog_waiting, null);
		((TextView)waitingView.findViewById(R.id.m_WaitingMSGTextView)).setText(R.string.SETTING_DATA_TO_PRINTER);
		m_WaitingDialog = new AlertDialog.Builder(this).setView(waitingView).setCancelable(false).show();

		// The request runs on its own thread and answers through SetAutoPowerOffHandler; the
		// printer address system property, when set, replaces this address.
		HitiPPR_SetAutoPowerOff request = new HitiPPR_SetAutoPowerOff(this, "192.168.5.1", 54321, new SetAutoPowerOffHandler());
		request.SetAutoPowerOffSeconds(iSeconds);
		request.start();
	}

	class SetAutoPowerOffHandler extends MSGHandler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Every answer ends the wait, whether the printer took the value, refused it or could
			// not be reached.
			m_WaitingDialog.dismiss();
			if(msg.what == RequestState.REQUEST_AUTO_POWER_OFF)
			{
				setResult(RESULT_OK);
				finish();
			}
			else
			{
				// refused or unreachable: nothing is picked, so the same time can be tried again
				m_AutoPowerOffRadioGroup.clearCheck();
				new AlertDialog.Builder(SetAutoPowerOffActivity.this)
						.setIcon(android.R.drawable.ic_menu_info_details)
						.setTitle(R.string.ERROR)
						.setMessage(msg.getData().getString(MSGHandler.MSG))
						.setPositiveButton(R.string.OK, null)
						.show();
			}
		}
	}
}
