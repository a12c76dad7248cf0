/*
 * Extracts the proximity UUID from iBeacon advertisement bytes into an IBeaconData, whose equality
 * depends only on that UUID. parseManufacturerSpecificData reads a payload that begins at the two
 * iBeacon prefix bytes. parseBeaconData walks a raw advertisement of length-type-data records to
 * find the first manufacturer block. Both return null when the expected prefix bytes do not match.
 * Major and minor values are not kept.
 */
package com.evreza.beacon;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * <p>
 *     IBeaconData 
 * </p>
 * <p>
 *     parser iBeacon structure object
 * </p>
 *
 */
public class IBeaconData {
    private static final String tag = IBeaconData.class.getSimpleName();
    private static final boolean localLOG = true;

    public UUID proximityUUID;

    private IBeaconData() {
    }

    /**
     * major and minor are accepted but not stored. uuid must be a valid UUID string, or fromString
     * throws IllegalArgumentException.
     */
    public IBeaconData(String uuid, int major, int minor) {
        this();
        this.proximityUUID = UUID.fromString(uuid);
    }

    public static IBeaconData parseManufacturerSpecificData(byte[] manufactureData) {
        int offset = 0;
        IBeaconData iBeaconData = null;

        // Post-increments advance offset only past bytes already checked, so the UUID is read from
        // index 2 once both prefix bytes match.
        if(manufactureData[offset++] == 0x02) {
            if(manufactureData[offset++] == 0x15) {
                iBeaconData = new IBeaconData();

                // uuid
                ByteBuffer buffer = ByteBuffer.wrap(manufactureData,offset,16);
                // ByteBuffer reads big-endian by default, so the first 8 UUID bytes form the most
                // significant half.
                long mostSignificantBit = buffer.getLong();
                long leastSignificantBit = buffer.getLong();
                iBeaconData.proximityUUID = new UUID(mostSignificantBit,leastSignificantBit);
                offset+=16;
            }
        }

        return iBeaconData;
    }

    /**
     * <p>
     *     get device ID from beacon adv
     * </p>
     */
    public static IBeaconData parseBeaconData(byte[] advertisedData) {
        if(localLOG) Log.v(tag,"parseBeaconData()");

        int startByte = 0;
        IBeaconData iBeaconData = null;
        boolean manufacturerDataFound = false;
        // Each record is one length byte, which counts the type byte plus data, then the type and
        // data. For the record 02 01 06 at index 0, the length is read at 0 and the type at 1, and
        // the default case adds 1, leaving startByte at 3, the next record.
        while (startByte < advertisedData.length - 2) {
            int length = ByteUtility.byte2Int(advertisedData, startByte++, 1);
            if( length == 0x00 ) {
                // zero length marks the end of the advertising data
                break;
            } else {
                // The type is a signed byte widened to int, so 0xFF arrives as -1, which is why
                // the case compares with (byte)0xFF.
                int type = advertisedData[startByte++];
                switch (type) {
                    case (byte)0xFF: // Manufacturer Specific data
                        // The && chain short-circuits, so startByte moves only past matching
                        // bytes. After a mismatch it is left inside the record, which is harmless
                        // because the loop ends right after.
                        if(advertisedData[startByte++] == (byte)0x4c &&
                            advertisedData[startByte++] == (byte)0x00 &&
                            advertisedData[startByte++] == (byte)0x02 &&
                            advertisedData[startByte++] == (byte)0x15) {
                            iBeaconData = new IBeaconData();

                            // uuid
                            ByteBuffer buffer = ByteBuffer.wrap(advertisedData,startByte,16);
                            long mostSignificantBit = buffer.getLong();
                            long leastSignificantBit = buffer.getLong();
                            iBeaconData.proximityUUID = new UUID(mostSignificantBit,leastSignificantBit);
                            startByte+=16;
                        }
                        // only the first manufacturer specific block is examined
                        manufacturerDataFound=true;
                        break;
                    default:
                        startByte += (length - 1);
                }
                if(manufacturerDataFound) break;
            }
        }

        return iBeaconData;
    }

    /**
     * Two objects are equal when their proximity UUIDs are equal, or when they are the same
     * instance.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if(o instanceof IBeaconData) {
            if(this==o) {
                isEqual = true;
            } else {
                IBeaconData target = (IBeaconData)o;
                if(proximityUUID.equals(target.proximityUUID)) {
                    isEqual = true;
                }
            }
        }
        return isEqual;
    }
}
