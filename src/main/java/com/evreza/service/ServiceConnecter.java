/*
 * Binds to the upload service when constructed and keeps the bound Service instance in mService
 * until the system reports a disconnect. The service class depends on the API level: UploadService
 * before Lollipop and UploadJobService from Lollipop on. onServiceConnected uses the same version
 * test, so the binder cast matches the class that was bound.
 */
package com.evreza.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.evreza.service.upload.UploadJobService;
import com.evreza.service.upload.UploadService;

public class ServiceConnecter implements ServiceConnection
{
    Service mService = null;

    public ServiceConnecter(Context context)
    {
        Intent serviceintent;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            serviceintent = new Intent(context.getApplicationContext(), UploadService.class);
        }
        else
        {
            serviceintent = new Intent(context.getApplicationContext(), UploadJobService.class);
        }

        // A flags value of 0 does not create the service, so onServiceConnected only runs once the
        // service is running for another reason.
        context.getApplicationContext().bindService(serviceintent, this, 0);
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder)
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            mService = ((UploadService.LocalBinder) binder).getService();
        }
        else
        {
            mService = ((UploadJobService.LocalBinder) binder).getService();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {
        // After a disconnect, mService is null until the system reconnects.
        mService = null;
    }
}
