/*
 * Drives a location flow for an Activity, chosen by a request code. start picks a callback by
 * checking which ILocation interface the activity implements, then asks for ACCESS_COARSE_LOCATION
 * through PermissionCheck. When the permission is already held, code 99 runs a Google Play
 * services location settings check reported through ISetting, and code 100 runs a
 * last-known-location lookup reported through IGetLastKnown. When a permission request is issued
 * instead, this class does not resume the flow by itself. Results arrive asynchronously on Task
 * listeners tied to the activity.
 */
package com.evreza.location;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.evreza.utility.LogManager;

public class LocationSetting

{

    static LogManager LOG = new LogManager(0);
    static String TAG = "LocationSetting";

    /**
     * Each code serves as both the action selector and the permission request code sent to the
     * system; 99 is also the code under which the settings resolution dialog reports back.
     */
    public static final int REQUEST_CHECK_SETTINGS = 99;
    public static final int REQUEST_GET_LAST_KNOWN = 100;
    public static final int REQUEST_LOCATION_PERMISSION = 101;

    /**
     * Only 99 and 100 lead to any work once the permission is granted; other values just run the
     * permission check.
     */
    public static void start(Activity activity, final int request_setting_action)
    {
        LOG.i(TAG, "start: " + request_setting_action);

        ILocation.IBase listener = getListener(activity, request_setting_action);

        permissionCheck(activity, request_setting_action, listener);
    }

    /**
     * The context itself becomes the callback only when it implements the interface that matches
     * the action. For example, action 99 with an activity implementing ISetting yields that
     * activity, while action 99 with an activity implementing only IGetLastKnown yields null, as
     * does any other action; every later step checks for null.
     */
    static ILocation.IBase getListener(Context context, int request_setting_action)
    {
        ILocation.IBase listener = null;
        // check value
        if (request_setting_action == REQUEST_CHECK_SETTINGS && context instanceof ILocation.ISetting)
        {
            listener = (ILocation.ISetting) context;
        } else if (request_setting_action == REQUEST_GET_LAST_KNOWN && context instanceof ILocation.IGetLastKnown)
        {
            listener = (ILocation.IGetLastKnown) context;
        }
        return listener;
    }

    /**
     * check returns false only when the permission is already granted; true means a system request
     * or an explanation dialog is pending, so the action is skipped on this call.
     */
    static void permissionCheck(Activity activity, int request_setting_action, ILocation.IBase listener)
    {

        PermissionCheck pck = new PermissionCheck(android.Manifest.permission.ACCESS_COARSE_LOCATION, request_setting_action);

        // Without a listener there is no explanation text, so PermissionCheck skips the rationale
        // dialog and requests the permission directly.
        boolean bRet = pck.check(activity, (listener == null) ? null : listener.getExplainMessage());

        LOG.i(TAG, "permissionCheck need check?: " + bRet);

        if (bRet == false)
        {

            if (request_setting_action == REQUEST_CHECK_SETTINGS)
            {
                settingCheck(activity, listener);
            } else if (request_setting_action == REQUEST_GET_LAST_KNOWN)
            {
                // The cast is safe for this path because getListener returns either an
                // IGetLastKnown or null for action 100.
                getLastKnownLocation(activity, (ILocation.IGetLastKnown) listener);
            }

        }

    }

    public static void settingCheck(Activity activity, ILocation.IBase listener)
    {
        LOG.i(TAG, "settingCheck: " + activity.getClass().getSimpleName());
        //<< google api - setting
        LocationRequest mLocationRequest = createLocationRequest();
        requestLocationSettingChange(activity, mLocationRequest, listener);
        //>>
    }

    /**
     * The permission is checked again here because this method can be called directly, not only
     * after permissionCheck. When the permission is missing, the listener gets null at once and
     * synchronously, rather than through the task.
     */
    public static void getLastKnownLocation(Activity activity, final ILocation.IGetLastKnown listener)
    {
        LOG.i(TAG, "getLastKnownLocation: ");

        //<< google api - location
        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
        //>>

        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            //<< google api - get last know
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(activity, new OnSuccessListener<Location>()
                    {
                        @Override
                        public void onSuccess(Location location)
                        {
                            LOG.d(TAG, "onSuccess location: " + (location == null));
                            if (listener != null)
                            {
                                // Got last known location. In some rare situations this can be null.
                                listener.setLocation(location);
                            }
                        }
                    });
            //>>
        } else
        {
            if (listener != null)
            {
                listener.setLocation(null);
            }
        }
    }

    /**
     * Asks Google Play services whether the device settings satisfy the request. Success reports
     * true. RESOLUTION_REQUIRED opens a system dialog whose outcome goes to the activity's
     * onActivityResult under code 99, not to the listener. SETTINGS_CHANGE_UNAVAILABLE reports
     * false, and any other status reports nothing.
     */
    static void requestLocationSettingChange(final Activity activity, LocationRequest mLocationRequest, final ILocation.IBase listener)
    {
        LOG.d(TAG, "requestLocationSettingChange: ");

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);

        //<< google api - setting
        SettingsClient client = LocationServices.getSettingsClient(activity);
        //>>

        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        // Passing the activity scopes the listener to it, so the Task API drops the callback once
        // the activity stops.
        task.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>()
        {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse)
            {
                LOG.i(TAG, "LocationSetting onSuccess: ");
                // All location settings are satisfied. The client can initialize
                // location requests here.
                if (listener != null)
                {
                    ((ILocation.ISetting) listener).onLocationSettingOpen(true);
                }
            }
        });

        task.addOnFailureListener(activity, new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                int statusCode = ((ApiException) e).getStatusCode();

                LOG.i(TAG, "onFailure: " + statusCode);

                switch (statusCode)
                {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        try
                        {
                            // Show the dialog by calling startResolutionForResult(), and check the
                            // result in onActivityResult().
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException sendEx)
                        {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        if (listener != null)
                        {
                            ((ILocation.ISetting) listener).onLocationSettingOpen(false);
                        }
                        break;
                }
            }
        });
    }

    //<< google api - location


    /************************************************************************************************
     * location setting
     ************************************************************************************************/

    protected static LocationRequest createLocationRequest()
    {
        // The interval is 10000 ms, with a fastest interval of 5000 ms, at low-power priority. The
        // settings check is judged against these values, so changing the priority can change its
        // outcome.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        return mLocationRequest;
    }
    //>>
}
