/*
 * Handler that turns BEACON_TOAST messages into a custom toast near the top-left of the screen,
 * reading the title and text from the message Bundle. The NOTIFY_ constants are intent-extra keys
 * and values shared by RangeNotifier and PringoCustomDialogActivity for the dialog and
 * notification intents.
 */
package com.evreza.beacon.notification;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evreza.beacon.service.BeaconService;
import com.evreza.prinfan.R;

public class BeaconHandler extends Handler {
	private Context mContext = null;

	public static final String NOTIFY_DIALOG_TITLE = "Notify Title";						
	public static final String NOTIFY_DIALOG_MSG = "Notify Msgs";
	public static final String NOTIFY_DIALOG_ICON = "Notify Icon";
	public static final String NOTIFY_MODEL_TYPE = "Notify model type";
	
	public static final String NOTIFY_BLE = "Notify BLE";

	public BeaconHandler(Context context) {
		this.mContext = context;
	}
	
	public void handleMessage(Message msg) {
		// The message code RangeNotifier.showToast sends.
		if(msg.what == BeaconService.BEACON_TOAST){
			Bundle bundle = msg.getData();
			if(bundle == null)
				return;

			Toast toast = new Toast(mContext);
			// Top-start gravity with a 10-pixel horizontal offset keeps the toast off the screen
			// edge.
			toast.setGravity(Gravity.TOP|Gravity.START, 10, 0);
			toast.setDuration(Toast.LENGTH_LONG);   
			Log.i(mContext.getClass().getSimpleName(), "bundle:" + bundle);
	   		LayoutInflater inflater = LayoutInflater.from(mContext);
			View layout1 = inflater.inflate(R.layout.dialog_beacon_toast,null);

			TextView tv_title = (TextView)layout1.findViewById(R.id.m_Toast_dialog_title);
			// String.valueOf turns a missing key into the text "null" rather than failing.
			tv_title.setText(String.valueOf(bundle.getString("notification_title")));

	   		TextView text = (TextView)layout1.findViewById(R.id.m_Toast_dialog_content);
	   		text.setText(String.valueOf(bundle.getString("ToastMessage")));
			toast.setView(layout1);
			toast.show();

		}
		// Every message, toast or not, also goes to the base Handler.
		super.handleMessage(msg);
	}
}
