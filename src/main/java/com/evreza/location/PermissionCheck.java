/*
 * Checks one runtime permission and, when it is missing, requests it from the system, optionally
 * after an explanation dialog whose closing triggers the request. An instance only stores a
 * permission and a request code for the static check. The boolean result tells callers whether
 * they must wait for the permission result.
 */
package com.evreza.location;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.evreza.utility.permissionRequest.PermissionAsk;

public class PermissionCheck
{

    String permission = null;
    int requestCode = 0;


    public PermissionCheck(String permission, int requestCode)
    {
        this.permission = permission;
        this.requestCode = requestCode;
    }

    /**
     * @return true if the permission was not granted and has been requested
     */
    public boolean check(final Activity activity, final String message)
    {
        return check(activity, permission, requestCode, message);
    }

    //<< runtime permission
    public static boolean check(final Activity activity, final String permission, final int requestCode, final String message)
    {
        boolean bRequest = false;


        int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);

        // permission not granted
        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            bRequest = true;

            // 使用者拒絕經權限後再請求
            // need explain to user & show message to user
            if (message != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
            {
                showExplainDialog(activity, permission, requestCode, message);
            }
            else
            {
                requestPermission(activity, permission, requestCode);
            }
        }
        else
        {
            bRequest = false;
        }

        return bRequest;
    }

    private static void requestPermission(Activity activity, String permission, int requestCode)
    {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * The request code is passed through the dialog callback so the system result still arrives
     * under the caller's code.
     */
    private static void showExplainDialog(final Activity activity, final String permission, final int requestCode, final String message)
    {
        PermissionAsk.ShowExplanationDialog(activity, new PermissionAsk.IShowExplain()
        {
            @Override
            public void explainClose()
            {
                requestPermission(activity, permission, requestCode);
            }

            @Override
            public String getMessage()
            {
                return message;
            }
        });
    }

    /**
     * Only shows the message; closing the dialog requests nothing.
     */
    public static void showExplainDialog(final Activity activity, final String message)
    {
        PermissionAsk.ShowExplanationDialog(activity, new PermissionAsk.IShowExplain()
        {
            @Override
            public void explainClose()
            {

            }

            @Override
            public String getMessage()
            {
                return message;
            }
        });
    }
    //>>
}
