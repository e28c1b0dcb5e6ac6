// Small working replacement for the game-center report library's ZSIMInfo: the device id is the
// SHA-1 hex of Settings.Secure.ANDROID_ID, "" when the device gives none.
package com.wali.gamecenter.report.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ZSIMInfo {

    public static String getSha1DeviceID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(androidId.getBytes());
            return String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
