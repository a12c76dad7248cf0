/*
 * Scans for the target beacon on API levels below 21 through BluetoothAdapter.startLeScan, which
 * has no filter, so every advertisement is parsed in the callback. startScan clears the found
 * flag, and the cached callback sets it when a parsed beacon equals the target. stopLeScan needs
 * the same callback instance that started the scan, so the callback is created once and reused.
 */
package com.evreza.beacon.scanner;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.evreza.beacon.IBeaconData;

/**
 * <p>Class that handles scanning for BLE devices.</p>
 * <p>For versions of Android below API 21 (Lollipop).</p>
 *
 */
@TargetApi(18)
public class ScannerUnderLollipop extends Scanner {

    private static final String tag = ScannerUnderLollipop.class.getSimpleName();
    private static final boolean localLOG = true;

    private BluetoothAdapter.LeScanCallback leScanCallback;

    public ScannerUnderLollipop(Context context ,IBeaconData targetBeacon){
        super(context ,targetBeacon);
    }

    @Override
    public void stopScan(){

        if(localLOG)Log.d(tag, "stopScan():");
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        if (bluetoothAdapter != null) {
            try {
                bluetoothAdapter.stopLeScan(getLeScanCallback());
                isScanning = false;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void startScan(){

        if(localLOG)Log.d(tag, "startScan():");
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        if (bluetoothAdapter != null) {
            isTargetBeaconFound = false;
            try {
                // Any exception from the platform is swallowed, so isScanning stays false and the
                // loop tries to start again on its next pass.
                getBluetoothAdapter().startLeScan(getLeScanCallback());
                isScanning = true;
            } catch (Exception e) {
            }
        }
    }

    private BluetoothAdapter.LeScanCallback getLeScanCallback(){
        // Kept in a field so stopLeScan receives the exact object passed to startLeScan; a new
        // instance would not stop the running scan.
        if (leScanCallback == null) {
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Every nearby BLE advertisement reaches this point; records that do not parse
                    // as a beacon give null and are skipped.
                    IBeaconData scanBeacon = IBeaconData.parseBeaconData(scanRecord);
                    if(scanBeacon!=null){
                        if(localLOG)Log.v(tag, "scanBeacon: " + "length=" + scanRecord.length
                        		+ " ,UUID= " + scanBeacon.proximityUUID);
                        if(scanBeacon.equals(targetBeacon)){
                            isTargetBeaconFound = true;
                        }
                        if(localLOG)Log.v(tag, "onLeScan(): target beacon = " + isTargetBeaconFound);
                    }
                }
            };
        }
        return leScanCallback;
    }
}
