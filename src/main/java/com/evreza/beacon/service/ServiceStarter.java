/*
 * Broadcast receiver that starts, or sends messages to, a beacon service on boot and on Bluetooth
 * state changes. Subclasses pick the service class through SetBeaconService and may override
 * SetServiceIntent; the default class is BeaconService. On boot it starts the service with
 * POWER_ON only if BLE is supported and the service is not running. Bluetooth on starts it with
 * BLUETOOTH_ON whenever BLE is supported. Bluetooth off sends BLUETOOTH_OFF only to a running
 * service, which then stops scanning.
 */
package com.evreza.beacon.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evreza.beacon.Utils;

public class ServiceStarter extends BroadcastReceiver {

	private static final String tag = ServiceStarter.class.getSimpleName();
	private static final boolean localLOG = true;

	/**
	 * Used both for the running check and for the default service intent.
	 */
	private Class<?> mBeaconService = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (localLOG) {
			Log.v(tag, "onReceive(): action = " + intent.getAction());
		}

		if (mBeaconService == null)
			mBeaconService = BeaconService.class;

		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

			// Start the beacon service after boot if it is not running yet
			if (Utils.isBleSupport(context)
					&& Utils.isServiceActivate(context, mBeaconService) == false) {

				Intent serviceIntent = SetServiceIntent(context);

				if (serviceIntent != null) {

					serviceIntent.putExtra(BeaconService.BROADCAST_MSG_NAME,
							BeaconService.BROADCAST_MSG_POWER_ON);

					context.startService(serviceIntent);
				}

			}

		} else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

			// -1 when the extra is missing. That is neither STATE_ON nor STATE_OFF, so nothing
			// happens.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

			if (localLOG) {
				// Any state other than STATE_ON, including transitional ones, is logged as
				// STATE_OFF.
				Log.v(tag, "onReceive(): BLE state = " + (state == BluetoothAdapter.STATE_ON ? "STATE_ON" : "STATE_OFF"));

			}

			if (state == BluetoothAdapter.STATE_ON) {

				if (localLOG) {
					Log.v(tag, "onReceive(): isServiceActivate = "
									+ Utils.isServiceActivate(context, mBeaconService));
				}

				if (Utils.isBleSupport(context)) {

					if (localLOG) {
						Log.v(tag,
								"onReceive(): getPackageName"
										+ context.getPackageName());
					}

					// There is no running check on this path. A running service just receives
					// another start with BLUETOOTH_ON.
					StartService(context);
				}

			} else if (state == BluetoothAdapter.STATE_OFF) {

				StopService(context);
			}
		}
	}

	protected void StartService(Context context) {

		Intent serviceIntent = SetServiceIntent(context);

		if (serviceIntent != null) {

			serviceIntent.putExtra(BeaconService.BROADCAST_MSG_NAME,
					BeaconService.BROADCAST_MSG_BLUETOOTH_ON);

			context.startService(serviceIntent);
		}

	}

	protected void SetBeaconService(Class<?> beaconService) {

		mBeaconService = beaconService;
	}

	protected Intent SetServiceIntent(Context context) {

		Intent intent = null;

		// Returns null when no class is set. StartService then skips the start.
		if (mBeaconService != null)
			intent = new Intent(context, mBeaconService);

		return intent;
	}

	protected void StopService(Context context) {

		if (localLOG) {
			Log.v(tag, "onReceive(): StopService: " + (mBeaconService != null ? mBeaconService.getSimpleName() : "null"));
		}

		// Sending the intent with startService delivers BLUETOOTH_OFF to the running instance
		// rather than destroying it.
		if (mBeaconService != null && Utils.isServiceActivate(context, mBeaconService) == true) {

			Intent serviceIntent = SetServiceIntent(context);

			serviceIntent.putExtra(BeaconService.BROADCAST_MSG_NAME,
					BeaconService.BROADCAST_MSG_BLUETOOTH_OFF);

			context.startService(serviceIntent);
		}
		
	}
}
