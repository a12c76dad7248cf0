/*
 * Stand-in for Google Play services' LocationSettingsResponse (Play services are not served here).
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
