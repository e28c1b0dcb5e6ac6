/*
 * Sends one pay-status report for its owning monitor as a GET request and runs on the monitor's
 * executor. run collects version, app id, hashed device id, the p1/p2 values from
 * putEncodedParams, a device CID, a user agent and a JSON ext block into a map. It URL-encodes the
 * map into a query string on STAT_URL and reads only the response code, for logging. Any Throwable
 * is printed and swallowed, and the connection is disconnected in every case.
 */
package com.xiaomi.gamecenter.wxwap.monitor;

import android.text.TextUtils;

import com.wali.gamecenter.report.utils.ZSIMInfo;
import com.xiaomi.gamecenter.wxwap.log.LogUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class PayStatusReporter implements Runnable {
    final WxPayMonitor owner;
    final String packageName;

    PayStatusReporter(WxPayMonitor owner, String packageName) {
        this.owner = owner;
        this.packageName = packageName;
    }

    @Override
    public void run() {

        HttpURLConnection conn = null;
        try {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("ac", "xmsdk");
            params.put("type", "sdkpaystatuscheck");
            params.put("ver", owner.getVersionCode(owner.context));
            params.put("appid", owner.appId);

            String imeiSha1 = ZSIMInfo.getSha1DeviceID(owner.context);
            params.put("imei", imeiSha1);
            owner.putEncodedParams(params, imeiSha1, owner.appId);

            params.put("CID", DeviceCid.getCid(owner.context));
            params.put("ua", UserAgentUtil.getUserAgent(owner.context));
            params.put("jarver", "SDK_VISITOR_WXWAP_3.1.9");


            // ext carries the package, source tag, version name and the device's current
            // millisecond time as one JSON string parameter.
            JSONObject ext = new JSONObject();
            ext.put("packageName", packageName);
            ext.put("from", "wxwappay");
            ext.put("versionName", owner.getVersionName(owner.context));
            ext.put("localtime", System.currentTimeMillis());

            params.put("ext", ext.toString());

            StringBuilder sb = new StringBuilder();
            // HashMap gives no fixed parameter order. A null or empty value drops its key=value
            // pair, but the "&" separator is still added, so two separators can sit side by side.
            for (Map.Entry<String, String> pair : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                if (!TextUtils.isEmpty(pair.getValue())) {
                    sb.append(pair.getKey()).append("=");
                    try {
                        sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                    } catch (Exception e) {
                        sb.append("");
                        e.printStackTrace();
                    }
                }
            }


            URL url = new URL(WxPayMonitor.STAT_URL + "?" + sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            // getResponseCode sends the request; the response body is never read.
            int code = conn.getResponseCode();
            LogUtil.log(code + "");
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
