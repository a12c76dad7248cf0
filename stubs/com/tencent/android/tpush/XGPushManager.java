/*
 * Stand-in for Tencent XG push's XGPushManager (the XG SDK and its push server are not served
 * here): registering gives this device's token, made once and kept in the app's preferences, to
 * the callback.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {

    private static final String PREFS = "standin_xg_push";
    private static final String KEY_TOKEN = "token";

    public static synchronized void registerPush(Context context, String account,
            XGIOperateCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        // Calls back synchronously here; XG's registration answers asynchronously.
        callback.onSuccess(token, 0);
    }
}
