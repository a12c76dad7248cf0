/*
 * Stand-in for Tencent XG push's XGIOperateCallback (the XG SDK is not served here).
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    void onSuccess(Object token, int flag);

    void onFail(Object data, int errCode, String msg);
}
