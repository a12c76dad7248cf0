/*
 * Stand-in for Google Play services' GoogleApiAvailability (Play services are not served here).
 * The stand-ins in stubs/ are part of the app, so they are always available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
