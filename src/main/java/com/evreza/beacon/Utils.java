/*
 * Static helpers that ask the platform about BLE support, the Bluetooth adapter, whether a given
 * service class is running and whether this app's process is in the foreground. Each takes a
 * Context and keeps no state of its own. The service and foreground checks log their result.
 */
package com.evreza.beacon;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.List;

public class Utils
{
	private static final String tag = Utils.class.getSimpleName();
	private static final boolean localLOG = true;
	
	public static boolean isBleSupport(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * check background service is running or not
	 */
	public static boolean isServiceActivate(Context context, Class<?> service) {
		ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		boolean mIsServiceStart = false;
		// Integer.MAX_VALUE requests every running service. A match needs the service's fully
		// qualified class name, not its simple name.
		for (ActivityManager.RunningServiceInfo mActivityInfo: mActivityManager.getRunningServices(Integer.MAX_VALUE)) {
			if (service.getName().equals(mActivityInfo.service.getClassName())) {
				mIsServiceStart = true;
				break;
			}
		}
		Log.i(tag, "beacon service: " + service.getSimpleName() + "/ status:" + mIsServiceStart);
		return mIsServiceStart;
	}

	public static BluetoothAdapter getBluetoothAdapter(Context context) {
		// isBluetoothEnabled treats a null adapter from this call as Bluetooth being off.
		BluetoothManager bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
		return bluetoothManager.getAdapter();
	}

	public static boolean isBluetoothEnabled(Context context) {
		BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter(context);
		return (mBluetoothAdapter!=null && mBluetoothAdapter.isEnabled());
	}

	public static boolean isAppProcessForeground(Context context) {
		boolean isForeground = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// Only a process named exactly after the package counts, so a separately named process
		// such as "package:remote" is ignored. Importance must equal IMPORTANCE_FOREGROUND, so a
		// process that is merely visible reports false.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (context.getPackageName().equals(appProcess.processName)) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isForeground = true;
					break;
				}
			}
		}
		Log.v(tag, "is App Foreground: " + context.getPackageName() + " -" + isForeground);
		return isForeground;
	}
}
