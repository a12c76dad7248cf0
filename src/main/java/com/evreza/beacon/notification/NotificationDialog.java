/*
 * Full-width dialog pinned to the top of the window that shows a title and message and reports the
 * first touch on its layout to a callback. init configures the window from the constructor,
 * showDialog fills in the texts and shows the dialog, and onStart resets touchFlag. Together these
 * report at most one touch per showing. FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach
 * windows behind it, and setCancelable(false) keeps Back from dismissing it.
 */
package com.evreza.beacon.notification;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evreza.pringo.R;

public class NotificationDialog extends Dialog {
    private static final String tag = NotificationDialog.class.getSimpleName();
    private static final boolean localLOG = true;
    boolean touchFlag;
    NotificationDialogTouchCallback myDialogTouchCallback;

    public interface NotificationDialogTouchCallback {
        void onTouch();
    }

    public NotificationDialog(Context context, NotificationDialogTouchCallback dialogTouchListener) {
        super(context, R.style.NotificationDialogStyle);
        if(localLOG) Log.v(tag, "onCreate()");
        myDialogTouchCallback = dialogTouchListener;
        init();
    }

    private void init() {
        Window window = getWindow();
        // The no-title feature must be requested before setContentView, which the platform
        // enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_beacon);

        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Plain assignment replaces every flag the window already had instead of adding one.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        lp.gravity = Gravity.TOP;
        window.setAttributes(lp);

        LinearLayout ll = (LinearLayout)findViewById(R.id.notification_dialog);
        ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(!touchFlag) {
                    myDialogTouchCallback.onTouch();
                    touchFlag = true;
                }
                // Returning true consumes every event of the gesture, not just the first touch
                // that fires the callback.
                return true;
            }
        });

        setCancelable(false);
    }

    public void showDialog(int icon, String title, String msg) {
        TextView tvTitle = (TextView)findViewById(R.id.dialog_title);
        TextView tvMsg = (TextView)findViewById(R.id.dialog_content);
        tvTitle.setText(title);
        tvMsg.setText(msg);
        show();
    }

    @Override
    protected void onStart() {
        if(localLOG) Log.v(tag,"OnStart()");
        // Reset before each showing, so a dialog shown again can report a new touch.
        touchFlag = false;
        super.onStart();
    }

    @Override
    protected void onStop() {
        if(localLOG) Log.v(tag,"onStop()");
        super.onStop();
    }
}
