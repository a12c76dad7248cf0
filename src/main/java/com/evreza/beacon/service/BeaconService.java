/*
 * Android service that runs a cycled BLE scan for one target beacon and posts an in-range or
 * out-of-range notification only when the detection result flips. The flipping state is a
 * persisted last-notify flag reached through an IUtils. SetUtil must supply that IUtils before
 * onStartCommand or any scan callback, because it is used without a null check. onStartCommand
 * reads a message code from the intent. A Bluetooth-off code stops scanning. Any other code picks
 * the beacon UUID from the package name and starts scanning, unless Bluetooth is off or the
 * permission flag is off. When a scan stop is reported while the app is in the foreground,
 * scanning halts and a watcher thread polls every two seconds, restarting the scan once the app is
 * in the background.
 */
package com.evreza.beacon.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.evreza.beacon.IBeaconData;
import com.evreza.beacon.Utils;
import com.evreza.beacon.notification.BeaconHandler;
import com.evreza.beacon.notification.RangeNotifier;
import com.evreza.beacon.scanner.BleCycledScanner;
import com.evreza.beacon.scanner.BleCycledScanner.ScanStopType;

public class BeaconService extends Service {

	private static final String tag = BeaconService.class.getSimpleName();
	private static final boolean localLOG = true;

	public class LocalBinder extends Binder {

		BeaconService getService() {

			return BeaconService.this;
		}

	}

	private BleCycledScanner bleScanner;
	private RangeNotifier rangeNotifier;

	/**
	 * Default target. SetBeaconUUIDType replaces it only for three package names; any other
	 * package keeps this value.
	 */
	private IBeaconData targetBeacon = new IBeaconData("0D160509-6ECB-11D5-A52D-000102970E1D", 2, 3);

	private boolean lastNotifyResult1 = false;

	/**
	 * Stays 0 until an intent carries a positive icon. Notifications are posted only while it is
	 * positive.
	 */
	private int mNotificationIcon = 0;

	/**
	 * Interrupted on a Bluetooth-off message and in onDestroy so the foreground watcher ends.
	 */
	private Thread mIsAppRunningThread = null;

	private String mServiceName = "";

	/**
	 * Null until the first onStartCommand. The scan callback, the watcher thread and the Pringo
	 * IUtils all read it.
	 */
	protected Context mContext = null;

	private IUtils mUtils = null;

	/**
	 * Message codes carried under BROADCAST_MSG_NAME. An intent without the key reads as -1 in
	 * onStartCommand.
	 */
	public static final int BROADCAST_MSG_POWER_ON = 0x0A;
	public static final int BROADCAST_MSG_BLUETOOTH_ON = 0x0B;
	public static final int BROADCAST_MSG_BLUETOOTH_OFF = 0x0C;
	public static final int BROADCAST_MSG_BLE_RESTART = 0x0E;
	public static final int BEACON_TOAST = 0x11;

	public static final String BROADCAST_MSG_NAME = "ServiceMsg";

	public static final String BROADCAST_MSG_NOTIFICATION_TITLE = "notification_title";
	public static final String BROADCAST_MSG_NOTIFICATION_IN_RANGE = "notification_in_range";
	public static final String BROADCAST_MSG_NOTIFICATION_OUT_OF_RANGE = "notification_out_of_range";
	public static final String BROADCAST_MSG_NOTIFICATION_ICON = "notification_icon";

	private String msgTitle = "HiTi app";
	/**
	 * These are static, so text set by one start carries over to later instances in the same
	 * process.
	 */
	private static String IN_RANGE = "beacon in range..";
	private static String OUT_RANGE = "beacon out of range..";

	@Override
	public IBinder onBind(Intent intent) {

		// No binder is returned, so binding clients get no LocalBinder.
		return null;
	}

	@Override
	public void onCreate() {
		if (localLOG) {
			Log.v(tag, "onCreate():");
		}

		// The callback field is set by its initializer before onCreate runs, so it is non-null
		// here.
		bleScanner = new BleCycledScanner(getApplicationContext(), callback);

		rangeNotifier = new RangeNotifier(this, new BeaconHandler(getApplicationContext()));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		int intentNum = intent.getIntExtra(BROADCAST_MSG_NAME, -1);

		// Notification text and icon are refreshed on every start, before the message code is
		// handled.
		SetNotificationData(intent);

		mContext = getApplicationContext();

		if (localLOG) {
			Log.v(tag, "onStartCommand(): " + intentNum);
		}

		if (intentNum == BROADCAST_MSG_BLUETOOTH_OFF) {

			stoptMonitoringBeaconsInRegion();

			// Clearing the flag makes the next find post an in-range notification again.
			mUtils.SetLastNotify(false);

			if (mIsAppRunningThread != null)
				mIsAppRunningThread.interrupt();

		} else {

			if (localLOG) {
				Log.v(tag, "start onStartCommand(): " + mContext.getClass().getSimpleName());
			}

			mServiceName = getClass().getSimpleName();

			SetBeaconUUIDType(getApplicationContext().getPackageName());

			// Only Bluetooth-off and permission-off block the start. Both foreground and
			// background start the scan here.
			if (!IsDeviceScanStop(mContext)) {

				// A fresh start resets the flag so the first find notifies. BLE_RESTART keeps the
				// stored state, so a beacon that is still in range is not announced again.
				if (intentNum != BROADCAST_MSG_BLE_RESTART)
					mUtils.SetLastNotify(false);

				startMonitoringBeaconsInRegion();
			}
		}

		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {

		if (localLOG) {
			Log.v(tag, "onDestroy():");
		}

		stoptMonitoringBeaconsInRegion();

		if (mIsAppRunningThread != null)
			mIsAppRunningThread.interrupt();

		super.onDestroy();
	}

	private void SetBeaconUUIDType(String strPackageName) {

		if (localLOG) {
			Log.v(tag, "SetBeaconUUIDType(): PackageName = " + strPackageName);

		}

		// For example, package "com.evreza.prinbiz" selects the UUID ending in 0A. Major 2 and
		// minor 3 are the same for all three.
		if (strPackageName.equals("com.evreza.pringo")) {

			targetBeacon = new IBeaconData("0D160507-6ECB-11D5-A52D-000102970E1D", 2, 3);

		} else if (strPackageName.equals("com.evreza.prinhome")) {

			targetBeacon = new IBeaconData("0D160509-6ECB-11D5-A52D-000102970E1D", 2, 3);

		} else if (strPackageName.equals("com.evreza.prinbiz")) {

			targetBeacon = new IBeaconData("0D16050A-6ECB-11D5-A52D-000102970E1D", 2, 3);
		}

	}

	public void startMonitoringBeaconsInRegion() {

		Log.i(tag, "startMonitoringBeaconsInRegion()");

		bleScanner.startBleCircularScan(targetBeacon);
	}

	public void stoptMonitoringBeaconsInRegion() {

		Log.i(tag, "stoptMonitoringBeaconsInRegion()");

		bleScanner.stopBleCircularScan();
	}

	private BleCycledScanner.BleCycledScanCallBack callback = new BleCycledScanner.BleCycledScanCallBack() {

		// ret: the scan stopped, the beacon was not found, or it was found (also a fake find)
		@Override
		public void onNotifyDetectResult(int ret) {

			// The scan stopped; in foreground the scan stays off and a watcher thread
			// restarts it once the app goes to background.
			if (ret == BleCycledScanner.CYCLED_SCAN_STOP) {

				if (localLOG) {
					Log.v(tag, "CYCLED_SCAN_STOP()");
				}

				if (ScanStopCheck(mContext) == ScanStopType.AppForground) {
					stoptMonitoringBeaconsInRegion();
					startCheckAppIsRunning();
				} else {

					// On a stop, out-of-range is posted only if the last state was in range. The
					// flag itself is left unchanged here.
					if (mUtils.GetLastNotify() && mNotificationIcon > 0)
						rangeNotifier.notifyUser(mNotificationIcon, msgTitle, OUT_RANGE);
				}

				// Runs for every stop, in the foreground and the background.
				rangeNotifier.cancelNotificationStatus();

			} else if (ret == BleCycledScanner.CYCLED_SCAN_RESULT_NOT_FOUND) {

				if (localLOG) {
					Log.v(tag, "CYCLED_SCAN_RESULT_NOT_FOUND()");
				}

				// Notifies only on a true-to-false transition. Repeated not-found results after
				// the first are silent.
				if (mUtils.GetLastNotify() == true) {

					if (mNotificationIcon > 0)
						rangeNotifier.notifyUser(mNotificationIcon, msgTitle, OUT_RANGE);

					mUtils.SetLastNotify(false);
				}

			} else if (ret == BleCycledScanner.CYCLED_SCAN_RESULT_FOUND || ret == BleCycledScanner.CYCLED_SCAN_RESULT_FAKE_FOUND) {

				if (localLOG) {
					Log.v(tag, "CYCLED_SCAN_RESULT_FOUND()");
				}

				// A fake find is treated exactly like a real find: a false-to-true transition
				// posts in-range once.
				if (mUtils.GetLastNotify() == false) {

					if (mNotificationIcon > 0)
						rangeNotifier.notifyUser(mNotificationIcon, msgTitle, IN_RANGE);

					mUtils.SetLastNotify(true);
				}

			}

		}

		@Override
		public ScanStopType onScanStopCheck() {

			ScanStopType stopType = ScanStopCheck(mContext);

			Log.v(tag, "onScanStopCheck(): " + stopType);

			// Background is reported to the scanner as Non. Foreground, Bluetooth-off and
			// permission-off pass through unchanged.
			if (stopType == BleCycledScanner.ScanStopType.AppBackground)
				stopType = BleCycledScanner.ScanStopType.Non;

			return stopType;
		}

	};

	@Override
	public void onTaskRemoved(Intent rootIntent) {

		if (localLOG) {
			Log.v(tag, "onTaskRemoved()");
		}
		// The base SetRestartIntent returns null, so RestartService schedules nothing unless a
		// subclass overrides it.
		RestartService(this, SetRestartIntent(this));

		rangeNotifier.cancelNotificationStatus();

		super.onTaskRemoved(rootIntent);
	}

	/**
	 * Null strings and non-positive icons leave the previous values in place. The local msgTitle
	 * shadows the field, hence this.msgTitle.
	 */
	protected void SetNotificationData(Intent intent) {

		String msgTitle = null;
		String strInRange = null;
		String outOfRange = null;
		int iIcon = 0;

		msgTitle = intent.getStringExtra(BROADCAST_MSG_NOTIFICATION_TITLE);
		strInRange = intent.getStringExtra(BROADCAST_MSG_NOTIFICATION_IN_RANGE);
		outOfRange = intent.getStringExtra(BROADCAST_MSG_NOTIFICATION_OUT_OF_RANGE);

		iIcon = intent.getIntExtra(BROADCAST_MSG_NOTIFICATION_ICON, 0);

		if (msgTitle != null)
			this.msgTitle = msgTitle;

		if (strInRange != null)
			IN_RANGE = strInRange;

		if (outOfRange != null)
			OUT_RANGE = outOfRange;

		if (iIcon > 0)
			mNotificationIcon = iIcon;
	}

	protected Intent SetRestartIntent(Context context) {

		Log.i(tag, "Set RestartIntent(). " + context.getClass().getSimpleName());

		return null;

	}

	public static void RestartService(Context context, Intent restartServiceIntent) {

		Log.i(tag, "RestartService():" + context.getClass().getSimpleName());

		// Returns before any alarm is set if BLE is unsupported, Bluetooth is off, or there is no
		// intent.
		if (Utils.isBleSupport(context) == false//
				|| Utils.isBluetoothEnabled(context) == false//
				|| restartServiceIntent == null) {

			return;
		}

		// The restart fires one second later on the elapsed-realtime clock. FLAG_ONE_SHOT lets the
		// pending intent be used once.
		int RESTART_INTERVAL = 1000;
		PendingIntent restartServicePendingIntent = PendingIntent.getService(context, 1, restartServiceIntent,
				PendingIntent.FLAG_ONE_SHOT);

		AlarmManager alarmService = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + RESTART_INTERVAL,
				restartServicePendingIntent);

	}

	class CheckAppRunningThread extends Thread {

		@Override
		public void run() {

			// Starts as foreground so the loop runs at least once.
			ScanStopType IsForground = ScanStopType.AppForground;

			try {

				// Polls every two seconds until the state leaves the foreground or the thread is
				// interrupted. The finally block restarts scanning only for AppBackground.
				// Bluetooth-off or permission-off leaves scanning stopped.
				while (IsForground == ScanStopType.AppForground) {

					IsForground = ScanStopCheck(mContext);

					if (IsForground == ScanStopType.AppForground == false)
						break;

					if (interrupted() == true)
						break;

					// An interrupt during sleep jumps to the catch block with the state still
					// AppForground, so finally does not restart scanning.
					sleep(1000 * 2);
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {

				Log.i(tag, "CheckAppRunningThread() stop type:" + IsForground);

				if (IsForground == ScanStopType.AppBackground) {

					startMonitoringBeaconsInRegion();
				}
			}

		}

	}

	void startCheckAppIsRunning() {

		if (localLOG) {
			Log.v(tag, "startCheckAppIsRunning()");
		}

		// The runnable runs on this outer thread. The static interrupted() and sleep() therefore
		// act on the same thread that onStartCommand and onDestroy interrupt.
		mIsAppRunningThread = new Thread(new CheckAppRunningThread());
		mIsAppRunningThread.start();

	}

	public static interface IUtils {

		public boolean GetLastNotify();

		public void SetLastNotify(boolean bRet);

		public boolean isBLEpermission(Context context);

	}

	public void SetUtil(IUtils utils) {

		this.mUtils = utils;

	}

	/**
	 * The checks are ordered by precedence. For example, with Bluetooth on, permission flag 0 and
	 * the app in the foreground, the result is BLEprmissionClose, not AppForground.
	 */
	private ScanStopType ScanStopCheck(Context context) {

		ScanStopType scanStopType = ScanStopType.AppBackground;

		if (Utils.isBluetoothEnabled(context) == false)
			scanStopType = ScanStopType.BluetoothDisable;
		else if (mUtils.isBLEpermission(context) == false)
			scanStopType = ScanStopType.BLEprmissionClose;
		else if (Utils.isAppProcessForeground(context) == true)
			scanStopType = ScanStopType.AppForground;
		else
			scanStopType = ScanStopType.AppBackground;

		return scanStopType;
	}

	private boolean IsDeviceScanStop(Context context) {

		ScanStopType stopType = ScanStopCheck(context);

		Log.i(tag, "IsDeviceScanStop() stop type:" + stopType);

		// Only these two states stop a device scan. App visibility alone never blocks a start.
		if (stopType == ScanStopType.BluetoothDisable || stopType == ScanStopType.BLEprmissionClose)
			return true;
		else
			return false;
	}

}
