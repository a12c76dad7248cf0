/*
 * Base for the two BLE scanners: holds the target beacon, the scanning and found flags the
 * subclasses set, and a lazily fetched BluetoothAdapter. getScanner picks the subclass for the
 * running API level. Callers read isScanning and isTargetBeaconFound after stopScan to learn the
 * result of one scan.
 */
package com.evreza.beacon.scanner;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.evreza.beacon.IBeaconData;
import com.evreza.beacon.Utils;

/**
 * <p>Abstract class that handles scanning for BLE devices.</p>
 * <p>There are two subclasses ScannerForLollipop and ScannerUnderLollipop
 * that extends the Scanner class and implement the required methods of the
 * Scanner class</p>
 */
public abstract class Scanner{
    private static final String tag = Scanner.class.getSimpleName();
    private static final boolean localLOG = true;

    private BluetoothAdapter mBluetoothAdapter;
    private Context context = null;

    protected boolean isScanning = false;
    protected IBeaconData targetBeacon = null;
    protected boolean isTargetBeaconFound = false;

    public Scanner(Context context,IBeaconData targetBeacon){
        this.context = context;
        this.targetBeacon = targetBeacon;
    }

    abstract public void startScan();
    abstract public void stopScan();

    /**
     * API levels below 21 get the BluetoothAdapter.LeScanCallback scanner; 21 and up get the
     * BluetoothLeScanner one.
     */
    public static Scanner getScanner(Context context, IBeaconData targetBeacon){
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
                new ScannerUnderLollipop(context, targetBeacon):
                new ScannerForLollipop(context, targetBeacon);
    }

    public boolean isTargetBeaconFound(){
        return this.isTargetBeaconFound;
    }


    public boolean isScanning(){
        return isScanning;
    }

    /**
     * Obtain BluetoothAdapter
     * @return BluetoothAdapter
     */
    protected BluetoothAdapter getBluetoothAdapter(){
        // The adapter is fetched once and cached; while it is null the next call tries again, and
        // subclasses skip start and stop when it is null.
        if(mBluetoothAdapter == null){
            mBluetoothAdapter = Utils.getBluetoothAdapter(context);
            if(mBluetoothAdapter == null){
                if(localLOG) Log.v(tag, "getBluetoothAdapter(): Failed to construct a BluetoothAdapter");
            }

        }
        return mBluetoothAdapter;
    }
}
