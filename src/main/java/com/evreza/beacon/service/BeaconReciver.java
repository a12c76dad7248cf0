/*
 * Broadcast receiver that sets the generic starter to PringoBeaconService and builds start intents
 * carrying notification text and an icon taken from app resources. Its static helpers let other
 * code schedule a restart of that service through BeaconService's alarm logic, and test whether a
 * bundle marks a BLE notification.
 */
package com.evreza.beacon.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evreza.prinfan.R;

public class BeaconReciver extends ServiceStarter {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Must run before super.onReceive, which otherwise falls back to BeaconService.class when
		// it checks whether the service is running.
		SetBeaconService(PringoBeaconService.class);
		super.onReceive(context, intent);
	}

	@Override
	protected Intent SetServiceIntent(Context context) {

		Intent intent = new Intent(context, PringoBeaconService.class);

		// These keys match the BROADCAST_MSG_NOTIFICATION_* constants that
		// BeaconService.SetNotificationData reads.
		intent.putExtras(SetData(context));

		Log.i("BeaconReciver", "Set RestartIntent() " + context.getClass().getSimpleName());

		return intent;

	}

	public static Bundle SetData(Context context) {

		Bundle bundle = new Bundle();

		bundle.putString("notification_title", context.getString(R.string.BEACON_NOTIFICAITON_TITLE));
		bundle.putString("notification_in_range", context.getString(R.string.BEACON_NOTIFICAITON_IN_RANGE));
		bundle.putString("notification_out_of_range", context.getString(R.string.BEACON_NOTIFICAITON_OUT_OF_RANGE));
		bundle.putInt("notification_icon", R.drawable.gcm_icon);

		return bundle;
	}

	public static void RestartService(Context context, boolean bInitial) {

		Log.i("BeaconReciver", "RestartService Beacon:" + context.getClass().getSimpleName());

		Intent intent = new Intent(context, PringoBeaconService.class);

		intent.putExtras(SetData(context));

		// An initial start sends no message code, so onStartCommand reads -1 and clears the stored
		// last-notify flag. A restart sends BLE_RESTART, which keeps the stored in-range state.
		if (bInitial == false)
			intent.putExtra(BeaconService.BROADCAST_MSG_NAME, BeaconService.BROADCAST_MSG_BLE_RESTART);

		// Schedules the start through an alarm. Nothing is scheduled when BLE is unsupported or
		// Bluetooth is off.
		BeaconService.RestartService(context, intent);
	}

	public static boolean CheckBLEBundle(Bundle bundle) {

		boolean bRet = false;

		String strNotificationType;

		// A null bundle or a missing key yields false.
		if (bundle != null) {

			strNotificationType = bundle.getString("Notify model type");

			if (strNotificationType != null && strNotificationType.equals("Notify BLE")) {

				bRet = true;
			}

		}

		return bRet;
	}
}
