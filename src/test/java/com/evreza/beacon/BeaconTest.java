/*
 * Drives beacon detection through Robolectric's Bluetooth shadows. Raw advertisement bytes are
 * built by hand, fed to the shadow LE scanner, and read by the app's scanner, parser and
 * background beacon service. PrinterNearby sets up a background app with Bluetooth LE and a
 * printer beacon in range, starts the service through the Bluetooth-on broadcast and waits for the
 * in-range notification, and other tests reuse it. Waiting is done by polling, so only the test
 * timeout bounds it.
 */
package com.evreza.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.evreza.beacon.scanner.Scanner;
import com.evreza.beacon.service.BeaconReciver;
import com.evreza.beacon.service.PringoBeaconService;
import com.evreza.prinfan.R;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private BluetoothAdapter adapter;
	private ShadowBluetoothLeScanner leScanner;

	@Before
	public void setUp()
	{
		adapter = Utils.getBluetoothAdapter(context);
		shadowOf(adapter).setEnabled(true);
		leScanner = Shadow.extract(adapter.getBluetoothLeScanner());
	}

	/** A raw advertisement: flags, then manufacturer data of the company with the given payload. */
	static byte[] record(int company, byte[] payload)
	{
		// Three flag bytes come first, then a four-byte header: length, type 0xFF and the company
		// id low byte first, e.g. 76 gives 0x4C then 0x00. The length byte counts the type, the id
		// and the payload, so a 23-byte payload gives 26 and a 30-byte record.
		byte[] record = new byte[3 + 4 + payload.length];
		record[0] = 2; record[1] = 0x01; record[2] = 0x06;
		record[3] = (byte) (payload.length + 3);
		record[4] = (byte) 0xFF;
		record[5] = (byte) company;
		record[6] = (byte) (company >> 8);
		System.arraycopy(payload, 0, record, 7, payload.length);
		return record;
	}

	/** iBeacon payload: type 0x02, length 0x15, UUID, major, minor and tx power. */
	static byte[] iBeacon(String uuid)
	{
		// Bytes 2 to 17 hold the UUID most significant byte first, since ByteBuffer is big-endian;
		// bytes 18 to 21 stay zero and byte 22 is the last, fixed byte. 0x15 is 21, the count of
		// bytes after it.
		byte[] payload = new byte[23];
		payload[0] = 0x02; payload[1] = 0x15;
		UUID id = UUID.fromString(uuid);
		ByteBuffer.wrap(payload, 2, 16).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
		payload[22] = (byte) 0xC5;
		return payload;
	}

	ScanResult advertisement(byte[] record)
	{
		return new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
				ScanRecord.parseFromBytes(record), -60, 0);
	}

	@Test(timeout = 60000)
	public void printerNearbyThenGoneIsNotifiedInRangeThenOutOfRange() throws InterruptedException
	{
		PringoBeaconService service = PrinterNearby(context);
		// the printer is switched off: later scans hear nothing
		ReflectionHelpers.<Set<?>>getField(leScanner, "scanResults").clear();
		waitForNotification(context, context.getString(R.string.BEACON_NOTIFICAITON_OUT_OF_RANGE));
		service.stoptMonitoringBeaconsInRegion();
	}

	/**
	 * A printer's beacon is heard while the app is in the background: Bluetooth coming on starts
	 * the beacon service, which tells that the printer is nearby.
	 */
	public static PringoBeaconService PrinterNearby(Context context) throws InterruptedException
	{
		BluetoothAdapter adapter = Utils.getBluetoothAdapter(context);
		shadowOf(adapter).setEnabled(true);
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		ShadowBluetoothLeScanner leScanner = Shadow.extract(adapter.getBluetoothLeScanner());
		leScanner.addScanResult(new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
				ScanRecord.parseFromBytes(record(76, iBeacon(Constant.Uuid_P232))), -60, 0));
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				context.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));

		new BeaconReciver().onReceive(context, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		// Robolectric records the service the receiver starts without running it, so the intent is
		// taken back and used to build, create and start the service by hand.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		PringoBeaconService service = Robolectric.buildService(PringoBeaconService.class, started).create().startCommand(0, 1).get();
		waitForNotification(context, context.getString(R.string.BEACON_NOTIFICAITON_IN_RANGE));
		return service;
	}

	/** Waits for the notification of that text, and gives it. */
	public static Notification waitForNotification(Context context, String text) throws InterruptedException
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Loops until a notification's text matches; only a match or the caller's timeout ends it,
		// such as the 60-second limit on the test above.
		while(true)
		{
			for(Notification notification : shadowOf(manager).getAllNotifications())
			{
				if(text.equals(notification.extras.getString(Notification.EXTRA_TEXT)))
					return notification;
			}
			Thread.sleep(200);
		}
	}

	@Test
	public void foreignOrShortAdvertisementsAreNotTheTarget()
	{
		Scanner scanner = Scanner.getScanner(context, new IBeaconData(Constant.Uuid_P232, 2, 3));
		leScanner.addScanResult(advertisement(record(76, iBeacon(Constant.Uuid_P461))));
		leScanner.addScanResult(advertisement(record(0x59, iBeacon(Constant.Uuid_P232))));
		// Keeps only 0x02, 0x15 and the first ten UUID bytes, so the block ends well short of a
		// full iBeacon.
		byte[] shortPayload = new byte[12];
		System.arraycopy(iBeacon(Constant.Uuid_P232), 0, shortPayload, 0, 12);
		leScanner.addScanResult(advertisement(record(76, shortPayload)));

		// No wait follows startScan, so results stored in the shadow scanner must reach the
		// scanner during that call. The three stored ones carry a different UUID, a different
		// company id and a short block.
		scanner.startScan();
		assertTrue(scanner.isScanning());
		assertFalse(scanner.isTargetBeaconFound());
		scanner.stopScan();

		// Stored results are kept across scans, so the next scan sees the three earlier ones plus
		// this matching one.
		leScanner.addScanResult(advertisement(record(76, iBeacon(Constant.Uuid_P232))));
		scanner.startScan();
		assertTrue(scanner.isTargetBeaconFound());
	}

	@Test
	public void rawRecordGivesTheBeaconUuidOnlyForAnIBeaconBlock()
	{
		IBeaconData beacon = IBeaconData.parseBeaconData(record(76, iBeacon(Constant.Uuid_P310W)));
		assertEquals(new IBeaconData(Constant.Uuid_P310W, 2, 3), beacon);

		byte[] other = iBeacon(Constant.Uuid_P310W);
		// Changing the type byte away from 0x02 is enough for the parser to return null.
		other[0] = 0x10;
		assertNull(IBeaconData.parseBeaconData(record(76, other)));
	}
}
