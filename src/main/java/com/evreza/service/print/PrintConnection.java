/*
 * The connection to PrintService. onServiceConnected unwraps the PrintBinder, and any other binder
 * gives a null service. Only a listener that is already set when the connection completes is given
 * the service.
 */
package com.evreza.service.print;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The client's binding to PrintService: it holds the service while bound and hands it to the
 * listener once connected.
 */
public class PrintConnection implements ServiceConnection
{
    Context context;
    ICallback.IConnection listener = null;
    PrintService service = null;
    boolean bound = false;

    public PrintConnection(Context context)
    {
        this.context = context;
    }

    public void setListener(ICallback.IConnection listener)
    {
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        service = (binder instanceof PrintBinder) ? ((PrintBinder) binder).getService() : null;
        bound = true;
        if(listener != null)
        {
            listener.getService(service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // Runs only when the connection is lost, not when the client unbinds, which is why
        // setBound exists for the client to clear the flag.
        service = null;
        bound = false;
    }

    public PrintService getService()
    {
        return service;
    }

    public boolean isBound()
    {
        return bound;
    }

    public void setBound(boolean bound)
    {
        this.bound = bound;
    }

    public NotificationManager getNotificationManager()
    {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
