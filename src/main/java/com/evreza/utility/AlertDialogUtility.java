package com.evreza.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows an alert with an OK button and, when a listener is given for it, a Cancel button.
 */
public class AlertDialogUtility
{
	public static void ShowAlertDialog(Context context, String strMessage, String strTitle, int iIcon,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, boolean boCancelable)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setIcon(iIcon)
				.setTitle(strTitle)
				.setMessage(strMessage)
				.setCancelable(boCancelable)
				.setPositiveButton(android.R.string.ok, okListener);

		// Without a cancel listener only OK shows. A null okListener still gives an OK button,
		// which just closes the dialog.
		if(cancelListener != null)
		{
			builder.setNegativeButton(android.R.string.cancel, cancelListener);
		}
		builder.show();
	}
}
