/*
 * Writes a message to the Android log at info level, always under one fixed tag.
 */
package com.xiaomi.gamecenter.wxwap.log;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "WxWapPay";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
