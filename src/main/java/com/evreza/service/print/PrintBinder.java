/*
 * Wraps a PrintService in a Binder and offers static helpers to start, stop and update it.
 * startService binds with auto-create. When the connection delivers the service, it installs a
 * start listener and starts the service. On the start callback, the caller's notification info
 * becomes a foreground notification, and printing starts after that. stopService and
 * updateNotification only act while the connection reports itself bound.
 */
package com.evreza.service.print;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.support.v4.app.NotificationCompat;

public class PrintBinder extends Binder
{
    PrintService service = null;

    public PrintBinder(PrintService service)
    {
        this.service = service;
    }

    PrintService getService()
    {
        return service;
    }

    public static PrintConnection startService(Context context, final ICallback.IBinder callback)
    {
        final Intent intent = new Intent(context, PrintService.class);

        final PrintConnection connectionlocal = new PrintConnection(context);
        connectionlocal.setListener(new ICallback.IConnection() {

            @Override
            public void getService(PrintService service)
            {
                if((service != null) && (connectionlocal != null))
                {
                    // The listener is set before startService so it is already in place when the
                    // service runs.
                    service.setListener(new ICallback.IService() {
                        @Override
                        public void start(PrintService service)
                        {
                            if(callback != null)
                            {
                                service.startForeground
                                (
                                    service.setNotification
                                    (
                                        callback.setNotifyInfo(service.getNotifyInfo())
                                    )
                                );

                                // Printing begins only after the service has been put in the
                                // foreground.
                                callback.startPrint();
                            }
                        }
                    });

                    service.startService(intent);
                }
            }
        });

        // BIND_AUTO_CREATE creates the service if it is not running, which is what triggers the
        // connection callback above.
        context.bindService(intent, connectionlocal, Context.BIND_AUTO_CREATE);

        return connectionlocal;
    }

    public static void stopService(Context context, PrintConnection connection)
    {
        if(connection.isBound())
        {
            // The bound flag is cleared first, so a repeated stopService call, or a later
            // updateNotification, does nothing.
            connection.setBound(false);

            PrintService service = connection.getService();
            if(service != null)
            {
                connection.getNotificationManager().cancel(service.getNotifyID());

                service.stopSelf();
            }

            context.unbindService(connection);
        }
    }

    public static void updateNotification(PrintConnection connection, String msg)
    {
        PrintService service = connection.getService();
        if((service != null) && connection.isBound())
        {
            NotificationCompat.Builder builder =
                    service.getNotifyBuilder().setContentText(msg);
            // Posting again with the same notify ID replaces the existing notification instead of
            // adding a new one.
            connection.getNotificationManager().notify
            (
                service.getNotifyID(),
                builder.build()
            );
        }
    }
}
