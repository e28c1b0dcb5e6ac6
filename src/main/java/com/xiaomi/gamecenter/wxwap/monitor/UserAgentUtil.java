package com.xiaomi.gamecenter.wxwap.monitor;

import android.content.Context;
import android.os.Build;

class UserAgentUtil {

    // Device, Android version, then the app's package and version name, separated by '|'.
    static String getUserAgent(Context context) {
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT
                + "|" + context.getPackageName() + "|" + WxPayMonitor.getInstance().getVersionName(context);
    }
}
