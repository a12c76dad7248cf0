/*
 * Scans for the target beacon on API 21 and up through BluetoothLeScanner, using a
 * manufacturer-data filter built from the target's UUID and low-power scan settings. startScan
 * clears the found flag and starts the scan; the cached ScanCallback parses each result and sets
 * the flag when the parsed beacon equals the target. stopScan must pass the same callback object
 * that started the scan, which is why it is created once and reused.
 */
package com.evreza.beacon.scanner;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.util.Log;

import com.evreza.beacon.ByteUtility;
import com.evreza.beacon.IBeaconData;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Class that handles scanning for BLE devices.</p>
 * <p>For all versions of Android running API 21 (Lollipop) or newer only.</p>
 *
 */
@TargetApi(21)
public class ScannerForLollipop extends Scanner {

    private static final String tag = ScannerForLollipop.class.getSimpleName();
    private static final boolean localLOG = true;

    private ScanCallback leScanCallback;
    List<ScanFilter> filters = new ArrayList<ScanFilter>();
    ScanSettings settings;

    public ScannerForLollipop(Context context ,IBeaconData targetBeacon){
        super(context ,targetBeacon);

        // Both arrays are 23 bytes long; the mask is nonzero only at indexes 2 to 17, the same
        // span the UUID is copied into, so no other byte of the advertised data is compared.
        byte[] serviceData = new byte[23];
        byte[] mask = new byte[23];

        mask[2] = 1;mask[3] = 1;mask[4] = 1;mask[5] = 1;
        mask[6] = 1;mask[7] = 1;mask[8] = 1;mask[9] = 1;
        mask[10] = 1;mask[11] = 1;mask[12] = 1;mask[13] = 1;
        mask[14] = 1;mask[15] = 1;mask[16] = 1;mask[17] = 1;

        byte[] uuid =
                ByteUtility.hexStringToAscii(targetBeacon.proximityUUID.toString().replace("-",""));

        // Copies the first 16 bytes of the converted UUID to offset 2; a shorter result throws
        // here and the constructor fails.
        System.arraycopy(uuid, 0, serviceData, 2, 16);

        // 76 (0x004C) is Apple's Bluetooth company identifier used by iBeacon
        ScanFilter scanfilter = new ScanFilter.Builder()
                .setManufacturerData(76, serviceData, mask).build();
        filters.add(scanfilter);

         // Low-power mode scans less often, which fits the 3-second scan windows the cycling loop
         // uses.
         settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
    }

    @Override
    public void stopScan(){

        if(localLOG)Log.i(tag, "stopScan():");
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        if (bluetoothAdapter != null) {
            try {
                // Any exception, such as getBluetoothLeScanner returning null while Bluetooth is
                // off, is swallowed and leaves isScanning true, so the loop will try to stop
                // again.
                bluetoothAdapter.getBluetoothLeScanner().stopScan(getLeScanCallback());
                isScanning = false;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void startScan(){

        if(localLOG)Log.i(tag, "startScan():");
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        if (bluetoothAdapter != null) {
            // The flag is cleared before each scan, so after stopScan it shows only whether the
            // target was seen during that one scan.
            isTargetBeaconFound = false;
            try {
                getBluetoothAdapter().getBluetoothLeScanner().startScan(filters , settings, getLeScanCallback());
                isScanning = true;
            } catch (Exception e) {
            }
        }
    }

    private ScanCallback getLeScanCallback(){
        // Created lazily and kept, so start and stop always pass the same callback object, which
        // the platform needs to find the scan to stop.
        if (leScanCallback == null) {
            leScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType , ScanResult result) {
                    if(result.getScanRecord() != null){
                        if(localLOG) Log.v(tag, "before isTargetBeaconFound: " + isTargetBeaconFound);
                        byte[] manufatureData = result.getScanRecord().getManufacturerSpecificData
                                (ByteUtility.byte2Int(new byte[]{76}));
                        if(manufatureData != null){
                            IBeaconData scanBeacon = IBeaconData.parseManufacturerSpecificData(manufatureData);
                            if(scanBeacon != null){
                                if(localLOG) Log.i(tag, "onScanResult(): parse  beacon: " + scanBeacon.proximityUUID);
                                if(localLOG) Log.i(tag, "onScanResult(): origin beacon: " + targetBeacon.proximityUUID);
                                if(scanBeacon.equals(targetBeacon)){
                                    // The flag is only ever set to true here; several sightings in
                                    // one scan give the same result as one.
                                    isTargetBeaconFound = true;
                                }
                            }
                        }
                        if(localLOG) Log.v(tag, "onLeScan(): after isTargetBeaconFound = " + isTargetBeaconFound);
                    }
                }
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    // ignored.
                }
                @Override
                public void onScanFailed(int errorCode) {
                    if(localLOG) Log.e(tag, "Scan Failed");
                }
            } ;
        }
        return leScanCallback;
    }
}
