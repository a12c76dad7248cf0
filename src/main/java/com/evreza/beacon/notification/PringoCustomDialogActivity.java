/*
 * Activity that hosts a NotificationDialog built from intent extras and closes itself about 2.5
 * seconds after the dialog appears. The dialog is shown on the first window focus, and onShow
 * starts a thread that sleeps and then dismisses it. Dismissal finishes the activity. A touch on
 * the dialog opens NotificationActivity and cancels the status-bar notification through
 * RangeNotifier. dialogHasShown keeps the dialog from reappearing when focus returns.
 */
package com.evreza.beacon.notification;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.evreza.pringo.NotificationActivity;
import com.evreza.pringo.R;

public class PringoCustomDialogActivity extends Activity {
    private static final String tag = PringoCustomDialogActivity.class.getSimpleName();
    private static final boolean localLOG = true;
    private NotificationDialog notiDialog;

    /**
     * Set by onShow and cleared by the thread itself, so onPause interrupts only a timer that is
     * still running.
     */
    private Thread closeDialogCtl = null;
    private boolean dialogHasShown = false;

    RangeNotifier rangeNotifier = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e(tag, "onCreate()");
        // Window features must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon_background);
        // Built with no handler because only its notification methods are used here.
        rangeNotifier = new RangeNotifier(this, null);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The activity's own window takes no touches and does not block others, so touches reach
        // the dialog or the windows behind.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        window.setAttributes(lp);
        notiDialog = new NotificationDialog(this, new NotificationDialog.NotificationDialogTouchCallback() {
            @Override
            public void onTouch() {
                Log.e(tag, "NotificationDialog: onTouch()");
                Intent notificationIntent = SetNotification();
                // A start from the application context rather than an Activity needs
                // FLAG_ACTIVITY_NEW_TASK. setFlags replaces any flags the intent had.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(notificationIntent);
                rangeNotifier.cancelNotificationStatus();
            }
        });
        notiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e(tag, "onDismiss()");
                // Dismissal, whether from the timer or an interrupt, always finishes the activity.
                finish();
            }
        });
        notiDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Log.e(tag, "onShow()");
                dialogHasShown = true;

                closeDialogCtl = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // On interrupt the catch only logs, and the finally block still
                            // dismisses, so a pause closes the dialog at once instead of after
                            // 2500 ms.
                            sleep(2500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            // Cleared before dismiss, so onPause no longer interrupts a thread
                            // that is finishing.
                            closeDialogCtl = null;
                            dialog.dismiss();
                        }
                    }
                };
                closeDialogCtl.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        Log.e(tag, "onDestroy()");
        // Prevents a late focus event during teardown from showing the dialog again.
        dialogHasShown = true;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.e(tag, "onPause()");
        if(closeDialogCtl != null) {
            closeDialogCtl.interrupt();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.e(tag, "onResume()");
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e(tag, "onWindowFocusChanged() hasFocus = " + hasFocus);
        // Focus can change many times, for example when the dialog itself takes focus, but the
        // dialog is shown only on the first gain. A missing icon extra becomes -1, and missing
        // strings become null texts.
        if(hasFocus && dialogHasShown == false) {
            Intent intent = getIntent();
            notiDialog.showDialog(intent.getIntExtra(BeaconHandler.NOTIFY_DIALOG_ICON, -1),
                    intent.getStringExtra(BeaconHandler.NOTIFY_DIALOG_TITLE),
                    intent.getStringExtra(BeaconHandler.NOTIFY_DIALOG_MSG));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private Intent SetNotification() {
        Intent notificationIntent = new Intent(getApplicationContext(), NotificationActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(NotificationActivity.class);
        stackBuilder.addNextIntent(notificationIntent);

        Bundle bundle = new Bundle();
        // Tags the intent as a BLE notification under the model-type key that NotificationActivity
        // receives.
        bundle.putString(BeaconHandler.NOTIFY_MODEL_TYPE, BeaconHandler.NOTIFY_BLE);
        notificationIntent.putExtras(bundle);

        return notificationIntent;
    }
}
