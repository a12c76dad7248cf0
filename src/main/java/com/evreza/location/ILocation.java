package com.evreza.location;

import android.location.Location;

/**
 * Callbacks an Activity implements so LocationSetting can report back; the Activity itself is cast
 * to one of these, so it must implement the one matching its request code.
 */
public interface ILocation
{

    interface IBase
    {
        /**
         * ****************************************************************************************************************************************************
         * explanation shown to the user before the location permission is requested again
         * <p>
         * -> dialog message
         * <p>
         * ****************************************************************************************************************************************************
         */
        String getExplainMessage();
    }

    /**
     * Used with REQUEST_CHECK_SETTINGS.
     */
    interface ISetting extends IBase
    {

        /**
         * ****************************************************************************************************************************************************
         * location dialog callback
         * <p>
         * true: location settings satisfied
         * <p>
         * false: location settings cannot be changed
         * <p>
         * ****************************************************************************************************************************************************
         */
        void onLocationSettingOpen(boolean allow);

    }

    /**
     * Used with REQUEST_GET_LAST_KNOWN; setLocation may receive null when permission is missing or
     * no fix is cached.
     */
    interface IGetLastKnown extends IBase
    {

        //<< google api - get last know
        void setLocation(Location location);
        //>>
    }
}
