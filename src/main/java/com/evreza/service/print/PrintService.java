/*
 * The notification channel is made in onCreate. The client fills a NotifyInfo, builds the
 * notification with setNotification and passes it to startForeground. The builder is kept so the
 * notification can be updated under the same id.
 */
package com.evreza.service.print;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Foreground service that keeps the app alive while a photo prints; its notification shows the
 * print status. The client binds through PrintBinder, and the print starts when the service is
 * started.
 */
public class PrintService extends Service
{
    static final String CHANNEL_ID = "print";
    static final int NOTIFY_ID = 1;

    ICallback.IService listener = null;
    NotificationCompat.Builder notifyBuilder = null;

    /**
     * What the notification shows: filled in by the client before the print starts.
     */
    public static class NotifyInfo
    {
        public int icon;
        public String title;
        public String message;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Notification channels exist only from Android O, and a notification on a channel that
        // was never created is not shown there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind returns a new binder wrapping this service.
        return new PrintBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The print starts only if the client set a listener, through the binder, before starting
        // the service.
        if(listener != null)
        {
            listener.start(this);
        }
        // A killed service is not restarted, so the print does not resume by itself.
        return START_NOT_STICKY;
    }

    public void setListener(ICallback.IService listener)
    {
        this.listener = listener;
    }

    public NotifyInfo getNotifyInfo()
    {
        // Always a new, empty NotifyInfo; the service keeps none of it.
        return new NotifyInfo();
    }

    public Notification setNotification(NotifyInfo notifyInfo)
    {
        notifyBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(notifyInfo.icon)
                .setContentTitle(notifyInfo.title)
                .setContentText(notifyInfo.message);
        return notifyBuilder.build();
    }

    public NotificationCompat.Builder getNotifyBuilder()
    {
        return notifyBuilder;
    }

    public int getNotifyID()
    {
        return NOTIFY_ID;
    }

    public void startForeground(Notification notification)
    {
        // Always uses NOTIFY_ID, the same id getNotifyID returns for updates.
        startForeground(NOTIFY_ID, notification);
    }
}
