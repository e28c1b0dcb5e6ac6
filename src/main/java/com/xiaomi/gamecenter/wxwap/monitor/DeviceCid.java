/*
 * Reads this install's channel string from the app's manifest meta-data and falls back to an empty
 * string whenever that value cannot be read.
 */
package com.xiaomi.gamecenter.wxwap.monitor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

class DeviceCid {
    private static final String CHANNEL_KEY = "armorherocaptor_channel";

    // The install's channel from the manifest's meta-data; "" when absent.
    static String getCid(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares no meta-data at all, so it is checked
            // before the lookup. A non-string value, such as a number, comes back through
            // toString.
            Object cid = metaData == null ? null : metaData.get(CHANNEL_KEY);
            return cid == null ? "" : cid.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
