/*
 * Delivers beacon alerts through three channels: a status-bar notification, a toast message posted
 * to a BeaconHandler, and a dialog activity. notifyUser acts only when the app's process is not in
 * the foreground. It then posts the notification and, below Lollipop, also launches
 * PringoCustomDialogActivity. All notifications share one ID, so a new one replaces the last and
 * cancelNotificationStatus removes it. Only the application context is stored, so the caller's
 * context is not retained.
 */
package com.evreza.beacon.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.evreza.beacon.Utils;
import com.evreza.beacon.service.BeaconService;
import com.evreza.pringo.NotificationActivity;

public class RangeNotifier {
    private static final String tag = RangeNotifier.class.getSimpleName();
    private static final boolean localLOG = true;
    /**
     * A single fixed ID, so each notify call replaces the previous notification rather than
     * stacking.
     */
    private static final int notifyID = 1;
    private Context context;

    BeaconHandler mHandler;

    public RangeNotifier(Context context,BeaconHandler handler) {
        this.context = context.getApplicationContext();
        mHandler = handler;
    }

    public void notifyUser(int icon, String title, String msg) {
        if(localLOG) Log.v(tag, "notifyUser(): perpare to notify user, title = " + title + " , msg = " + msg);
        // Nothing is shown while the app is in the foreground.
        if( !Utils.isAppProcessForeground(context) ) {
            showNotificationStatus(icon, title, msg);
            // On Lollipop and later only the notification is posted, with high priority and a
            // vibrate setting.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                showDialog(icon, title, msg);
            }
        }
    }

    public Intent SetNotificationIntent(Context apContext) {
        Intent notificationIntent = new Intent(apContext, NotificationActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(apContext);
        stackBuilder.addParentStack(NotificationActivity.class);
        stackBuilder.addNextIntent(notificationIntent);

        Bundle bundle = new Bundle();
        bundle.putString(BeaconHandler.NOTIFY_MODEL_TYPE, BeaconHandler.NOTIFY_BLE);
        notificationIntent.putExtras(bundle);
        // addFlags keeps any flags already set; NEW_TASK lets the intent start from a non-activity
        // context.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return notificationIntent;
    }

    public void showNotificationStatus(int icon, String title, String msg) {
        if(localLOG) Log.v(tag, "showNotification: " + title + " " + msg);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = SetNotificationIntent(context);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // replaces its extras with the latest ones.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mNotifyBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(icon)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true);

        mNotifyBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mNotifyBuilder.setVibrate(new long[0]);
        }
        notificationManager.notify(notifyID, mNotifyBuilder.build());
    }

    public void showToast(int icon, String title, String msg) {
        if(localLOG) Log.v(tag, "showNotificationStatus icon:" + title);
        if(localLOG) Log.v(tag, "showNotificationStatus msg:" + msg);

        Message message = Message.obtain();
        Bundle data = new Bundle();
        // The title and message keys must match what BeaconHandler reads, or the toast shows
        // "null".
        data.putInt("notification_icon", icon);
        data.putString("notification_title", title);
        data.putString("ToastMessage", msg);
        message.setData(data);

        message.what = BeaconService.BEACON_TOAST;

        // With no handler, as when PringoCustomDialogActivity builds this object, the message is
        // simply not sent.
        if(mHandler != null) {
            mHandler.sendMessage(message);
        }
    }

    public void showDialog(int icon, String title, String msg) {
        final Intent intent = new Intent(context, PringoCustomDialogActivity.class);
        // Required because the stored context is the application context, not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Keyed by BeaconHandler constants that PringoCustomDialogActivity reads when its window
        // gains focus.
        intent.putExtra(BeaconHandler.NOTIFY_DIALOG_TITLE, title);
        intent.putExtra(BeaconHandler.NOTIFY_DIALOG_MSG, msg);
        intent.putExtra(BeaconHandler.NOTIFY_DIALOG_ICON, icon);
        context.startActivity(intent);
    }

    public void cancelNotificationStatus() {
        if(localLOG) Log.v(tag, "cancelNotificationStatus()");
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyID);
    }
}
