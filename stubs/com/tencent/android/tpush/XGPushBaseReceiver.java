/*
 * Stand-in for Tencent XG push's XGPushBaseReceiver (the XG SDK and its push server are not served
 * here): XG's service delivers a message to the app as a broadcast with the action
 * com.tencent.android.tpush.action.PUSH_MESSAGE and the message's text in the extra "content";
 * the receiver gets it as an XGPushTextMessage in onTextMessage.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String EXTRA_CONTENT = "content";

    /**
     * Only callback here; XG's receiver declares several more abstract ones.
     */
    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_CONTENT)));
        }
    }
}
