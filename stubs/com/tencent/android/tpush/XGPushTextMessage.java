/*
 * Stand-in for Tencent XG push's XGPushTextMessage (the XG SDK is not served here): the text of a
 * message XG's service delivered.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {

    private final String content;

    XGPushTextMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
