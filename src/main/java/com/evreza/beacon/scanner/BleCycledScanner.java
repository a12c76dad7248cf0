/*
 * Runs a background loop that alternately starts and stops a Scanner for one target beacon, and
 * turns each finished scan into a state code sent through BleCycledScanCallBack.
 * startBleCircularScan creates the Scanner and the worker thread, and stopBleCircularScan clears
 * the enable flag and interrupts that thread. On every pass the loop first asks onScanStopCheck
 * whether to quit. A sighting keeps being reported, as a weaker result, for three more scans after
 * the beacon stops being seen.
 */
package com.evreza.beacon.scanner;

import android.content.Context;
import android.util.Log;

import com.evreza.beacon.IBeaconData;
import com.evreza.beacon.Utils;

/**
 * <p>Runs a cycled BLE scan for a target beacon and reports the results
 * through a callback.</p>
 */
public class BleCycledScanner{

    private static final String tag = BleCycledScanner.class.getSimpleName();
    private static final boolean localLOG = true;

    /**
     * Codes passed to onNotifyDetectResult: START once after the initial delay, one RESULT_* code
     * after each finished scan, and STOP when the loop ends.
     */
    public static final int CYCLED_SCAN_START = 1;
    public static final int CYCLED_SCAN_STOP = 2;
    public static final int CYCLED_SCAN_RESULT_FOUND = 3;
    public static final int CYCLED_SCAN_RESULT_NOT_FOUND = 4;
    public static final int CYCLED_SCAN_STOP_FOR_APP_RUN= 5;
    public static final int CYCLED_SCAN_RESULT_FAKE_FOUND= 6;

    /**
     * The loop ends on any value other than Non from onScanStopCheck; it does not tell the other
     * values apart.
     */
    public enum ScanStopType {
        AppForground,
        AppBackground,
        BLEprmissionClose,
        BluetoothDisable,
        Non;
    }

    /**
     * Value the countdown is reset to on a sighting; only a counter equal to this value is
     * reported as FOUND.
     */
    private static final int SCAN_MAX_TIMES = 4;

    private Context context;
    private BleCycledScanCallBack callback = null;
    /**
     * Static, so every BleCycledScanner instance shares it, and each start replaces the previous
     * Scanner.
     */
    private static Scanner scanner = null;

    private boolean mCycledLeScanEnabled = false;
    /**
     * Both periods are in milliseconds: a scan runs for 3000 and the pause between scans is 4000,
     * so one full cycle takes about 7 seconds.
     */
    private long mScanPeriod = 3000;
    private long mBetweenScanPeriod = 4000;
    /**
     * Countdown set to SCAN_MAX_TIMES on a sighting and lowered by one per scan that misses, never
     * below 0; startBleCircularScan does not reset it, so a new run carries on from the last
     * value.
     */
    private int mTargetBeaconTimes = 0;
    private Thread cycledLeScanThread = null;

    public interface BleCycledScanCallBack{
        public void onNotifyDetectResult(int state);
        public ScanStopType onScanStopCheck();
    }
    public BleCycledScanner(Context context, BleCycledScanCallBack callback){
        this.context = context;
        this.callback = callback;
    }

    /**
     * Starts a repeating scan that runs for mScanPeriod milliseconds and then
     * pauses for mBetweenScanPeriod milliseconds before the next scan.
     */
    public void startBleCircularScan(IBeaconData targetBeacon) {
        // When Bluetooth is off it returns without starting a thread and without notifying the
        // callback.
        if (!Utils.isBluetoothEnabled(context)){
            if(localLOG) Log.v(tag, "startBleCircularScan(): Bluetooth is not enabled.");
            return;
        }
        if(localLOG) Log.i(tag, "startBleCircularScan mCycledLeScanEnabled: " + mCycledLeScanEnabled);
        if(localLOG) Log.i(tag, "targetBeacon UUID: " + targetBeacon.proximityUUID);

        // Stops a second call made during a run from creating another thread and Scanner; a
        // different targetBeacon passed then is ignored until the run stops.
        if (!mCycledLeScanEnabled) {
            mCycledLeScanEnabled = true;
            scanner = Scanner.getScanner(context, targetBeacon);
            cycledLeScanThread = new Thread(new CycledLeScanThread());
            cycledLeScanThread.start();
        }
    }

    /**
     * Stops the repeating scan.
     */
    public void stopBleCircularScan() {
        if(localLOG) Log.v(tag, "stopBleCircularScan mCycledLeScanEnabled: " + mCycledLeScanEnabled);
        if (mCycledLeScanEnabled) {
            mCycledLeScanEnabled = false;
            // The interrupt wakes the worker from sleep with InterruptedException, so its finally
            // block stops any active scan and sends STOP.
            cycledLeScanThread.interrupt();
        }
    }

    private class CycledLeScanThread extends Thread{
        @Override
        public void run(){
            boolean bIsAppRunninng = false;
            try{
                // An interrupt during this first delay goes straight to the finally block, so STOP
                // can arrive without START.
                sleep(2000);
                if(localLOG) Log.v(tag, "CycledLeScanThread: Start cycled BLE scan.");
                callback.onNotifyDetectResult(CYCLED_SCAN_START);

                while(mCycledLeScanEnabled){
                    if(localLOG) Log.i(tag, "CycledLeScanThread: last scan: targetBeaconTimes: " + mTargetBeaconTimes );

                    // Checked before the scan is toggled, so a stop request takes effect within
                    // one sleep period.
                    if(callback.onScanStopCheck()!= ScanStopType.Non){
                        mCycledLeScanEnabled = false;
                        break;
                    }

                    // Each pass either starts a scan or ends the current one and evaluates it, so
                    // results arrive only on every second pass.
                    if(!scanner.isScanning()){
                        scanner.startScan();
                    }else{
                        scanner.stopScan();

                        // Example: a hit sets 4; then misses give 3, 2, 1 and 0; another hit at
                        // any point jumps back to 4.
                        mTargetBeaconTimes =
                                scanner.isTargetBeaconFound() ? SCAN_MAX_TIMES :
                                mTargetBeaconTimes > 0 ? mTargetBeaconTimes - 1 : 0 ;

                        if(localLOG) Log.i(tag, "CycledLeScanThread: after scan: targetBeaconTimes: " + mTargetBeaconTimes);

                        // 4 gives FOUND, 1 to 3 give FAKE_FOUND, and 0 gives NOT_FOUND, so after a
                        // sighting the next three misses still give FAKE_FOUND.
                        callback.onNotifyDetectResult(
                                mTargetBeaconTimes == SCAN_MAX_TIMES ? CYCLED_SCAN_RESULT_FOUND :
                                    mTargetBeaconTimes > 0 ? CYCLED_SCAN_RESULT_FAKE_FOUND :
                                     CYCLED_SCAN_RESULT_NOT_FOUND);
                    }
                    // Thread.interrupted clears the flag and catches an interrupt that arrived
                    // while the loop was not sleeping.
                    if(Thread.interrupted()){
                        break;
                    }

                    if(localLOG) Log.v(tag, "before scan: sleep " +
                            (scanner.isScanning() ? mScanPeriod : mBetweenScanPeriod));

                    // The sleep follows the state just set: after a start it waits 3000 for the
                    // scan to run, after a stop it waits 4000. Example: scan starts at 2 s, result
                    // at 5 s, next start at 9 s.
                    sleep(scanner.isScanning() ? mScanPeriod : mBetweenScanPeriod);
                }
            }catch (InterruptedException e){
                // interrupted by stopBleCircularScan(); cleanup happens below
            }finally{
                if(localLOG) Log.i(tag, "CycledLeScanThread: Stop cycled BLE scan.");
                // Whatever ends the loop (stop check, interrupt or flag), a running scan is
                // stopped here before the loop thread ends.
                if(scanner.isScanning()){
                    scanner.stopScan();
                }
                if(!bIsAppRunninng){
                    callback.onNotifyDetectResult(CYCLED_SCAN_STOP);
                }
            }
        }
    }

}
