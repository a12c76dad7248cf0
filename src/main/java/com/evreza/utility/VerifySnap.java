/*
 * Both dialogs are built by NewDialog and read their stored setting object fresh on each call. The
 * login gate reports through VerifyListener: HaveVerified at once when the stored verify flag is
 * 1. Otherwise SetVerifyPage and then GoToVerifyPage run after the user picks login or register.
 * The hint dialog reports through VerifyHintListener.ContinueProcess after OK, or at once when
 * that print hint has been turned off.
 */
package com.evreza.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evreza.pringo.R;
import com.evreza.trace.GlobalVariable_OtherSetting;
import com.evreza.trace.GlobalVariable_UserInfo;

/**
 * The login gate and the hint dialogs. A verified user goes straight on; anyone else is asked to
 * log in or register, and the caller opens the verify page with the process and the place to go
 * back to in its extras.
 */
public class VerifySnap
{
	/**
	 * Sent as its name, "LOGIN" or "REGISTER", in the BUNDLE_MSG_VERIFY_PROCESS extra.
	 */
	public enum VERIFY_PROCESS
	{
		LOGIN, REGISTER
	}

	public interface VerifyListener
	{
		void HaveVerified(Verify.VerifyToWhere iFromButton);
		Intent SetVerifyPage();
		void GoToVerifyPage(Intent intent);
	}

	public interface VerifyHintListener
	{
		void ContinueProcess();
	}

	private final Context m_Context;

	public VerifySnap(Context context)
	{
		m_Context = context;
	}

	public void ShowVerifyLoginDialog(final Verify.VerifyToWhere toWhere, final VerifyListener listener)
	{
		GlobalVariable_UserInfo userInfo = new GlobalVariable_UserInfo(m_Context);
		userInfo.RestoreGlobalVariable();

		// UserInfo.UserLogin stores 1 and logout stores 0; any value other than 1 shows the
		// dialog.
		if(userInfo.GetVerify() == 1)
		{
			listener.HaveVerified(toWhere);
			return;
		}

		final Dialog dialog = NewDialog(R.layout.dialog_verify_login);
		dialog.findViewById(R.id.m_VerifyLoginOKButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				GoToVerifyPage(VERIFY_PROCESS.LOGIN, toWhere, listener);
			}
		});
		dialog.findViewById(R.id.m_VerifyLoginRegisterButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				GoToVerifyPage(VERIFY_PROCESS.REGISTER, toWhere, listener);
			}
		});
		// No closes the dialog without calling the listener, as the back key does, so the caller
		// hears nothing.
		dialog.findViewById(R.id.m_VerifyLoginNoButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void GoToVerifyPage(VERIFY_PROCESS process, Verify.VerifyToWhere toWhere, VerifyListener listener)
	{
		// The listener builds the intent and this method adds the extras, so the verify page
		// always gets the process. The trigger extra is left out when toWhere is null, and the
		// page has to cope without it.
		Intent intent = listener.SetVerifyPage();
		intent.putExtra("BUNDLE_MSG_VERIFY_PROCESS", process.toString());
		if(toWhere != null)
		{
			intent.putExtra("BUNDLE_MSG_VERIFY_TRIGGER_BUTTON", toWhere.toString());
		}
		listener.GoToVerifyPage(intent);
	}

	/**
	 * Shows the hint of the type; OK goes on with the listener, if any. The print hints can be
	 * turned off with "do not show again", after which they go on at once.
	 */
	public void ShowVerifyHintDialog(final Verify.HintType type, final VerifyHintListener listener)
	{
		final GlobalVariable_OtherSetting otherSetting = new GlobalVariable_OtherSetting(m_Context);
		otherSetting.RestoreGlobalVariable();

		final boolean boPrintHint = type == Verify.HintType.GeneralPrint || type == Verify.HintType.SnapPrint;
		// Each print hint has its own stored flag: GeneralPrint reads the edit-print flag and
		// SnapPrint reads the snap-print flag.
		if(boPrintHint && (type == Verify.HintType.GeneralPrint ? otherSetting.GetEditPrintNotAskAgain() : otherSetting.GetSnapPrintNotAskAgain()))
		{
			if(listener != null)
			{
				listener.ContinueProcess();
			}
			return;
		}

		final Dialog dialog = NewDialog(R.layout.dialog_verify_hint);
		int iMessage;
		switch(type)
		{
			case CloudBack:
				iMessage = R.string.VERIFY_HINT_CLOUD_BACK;
				break;
			case NFCRead:
				iMessage = R.string.VERIFY_HINT_NFC_READ;
				break;
			// GeneralPrint and SnapPrint share this one print message.
			default:
				iMessage = R.string.VERIFY_HINT_PRINT;
				break;
		}
		((TextView) dialog.findViewById(R.id.m_VerifyHintTextView)).setText(iMessage);

		final CheckBox notAskAgainCheckBox = (CheckBox) dialog.findViewById(R.id.m_VerifyHintNotAskAgainCheckBox);
		// The box is hidden for CloudBack and NFCRead, so for them it stays unchecked and OK
		// stores nothing.
		notAskAgainCheckBox.setVisibility(boPrintHint ? View.VISIBLE : View.GONE);

		dialog.findViewById(R.id.m_VerifyHintOKButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(notAskAgainCheckBox.isChecked())
				{
					if(type == Verify.HintType.GeneralPrint)
					{
						otherSetting.SetEditPrintNotAskAgain(true);
					}
					else
					{
						otherSetting.SetSnapPrintNotAskAgain(true);
					}
					otherSetting.SaveGlobalVariable();
				}
				dialog.dismiss();
				if(listener != null)
				{
					listener.ContinueProcess();
				}
			}
		});
		dialog.show();
	}

	private Dialog NewDialog(int iLayout)
	{
		Dialog dialog = new Dialog(m_Context);
		// The title has to be dropped before the content is set, because requesting a window
		// feature after setContentView throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(iLayout);
		return dialog;
	}
}
