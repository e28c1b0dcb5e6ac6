/*
 * Checks once per second whether a wallet pay screen is on top of this app's own task and sends
 * one report per visit to it. A static Timer, created by the first constructor call, runs
 * PollTask, which calls checkTopActivity and swallows its exceptions. The paying flag is set when
 * the pay screen appears and cleared as soon as another activity is on top, which allows a new
 * report. Reports run on a single-thread executor through PayStatusReporter, which reads context,
 * appId and the helpers below. init must run before getInstance.
 */
package com.xiaomi.gamecenter.wxwap.monitor;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WxPayMonitor {

    private ActivityManager activityManager;
    Context context;
    String appId;
    private boolean paying = false;
    /**
     * Created by init; later init calls keep the first context and app id.
     */
    private static volatile WxPayMonitor instance;
    /**
     * Volatile because it is set on a caller's thread and read on the timer thread; it stops new
     * reports but not the tracking of paying.
     */
    private volatile boolean reportDisabled = false;

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String WALLET_PAY_ACTIVITY = "com.tencent.mm.plugin.wallet.pay.ui.WalletPayUI";
    static final String STAT_URL = "https://data.game.xiaomi.com/1px.gif";
    /**
     * Host packages for which no report is sent, checked in both checkTopActivity and
     * reportPackage.
     */
    private static Map<String, String> knownApps = new HashMap<String, String>();

    private static Timer timer;


    static {
        knownApps.put("com.xiaomi.gamecenter.sdk.service", "SDK");
        knownApps.put("com.xiaomi.gamecenter", "游戏中心");
        knownApps.put("com.wali.live", "直播");
    }

    public WxPayMonitor(Context context, String appId) {
        this.context = context;
        this.appId = appId;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // The task belongs to this instance, so only the first instance created ever polls.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new PollTask(), 0, 1000);
            timer.purge();
        }
    }

    public static void init(Context context, String appId) {
        if (instance == null)
            instance = new WxPayMonitor(context, appId);
    }

    public static WxPayMonitor getInstance() {
        if (instance == null)
            throw new IllegalStateException("please HyWxWapPay.init() in application before use this method");
        return instance;
    }

    public void setReportDisabled(boolean reportDisabled) {
        this.reportDisabled = reportDisabled;
    }

    // Reports once when the WeChat pay screen comes to the top of this app's task
    private void checkTopActivity() {
        // Reads only the first task entry returned.
        ActivityManager.RunningTaskInfo info = activityManager.getRunningTasks(1).get(0);
        if (knownApps.containsKey(context.getPackageName())) {
            return;
        }
        ComponentName rootActivity = info.baseActivity;

        // Skips unless this app's package owns the task's base activity, so only a pay screen
        // inside this app's task counts.
        if (!TextUtils.equals(context.getPackageName(), rootActivity.getPackageName())) {
            return;
        }
        if (isWalletPayActivity(info.topActivity)) {
            // Gives one report per visit: polls that see pay, pay, other, pay report at the first
            // and fourth polls.
            if (!paying) {
                paying = true;
                if (!reportDisabled)
                    reportPackage();
            }
        }
    }

    /**
     * Besides testing the component, clears paying whenever the top activity is not the pay
     * screen; this side effect lets checkTopActivity report again.
     */
    private boolean isWalletPayActivity(ComponentName componentName) {
        String packageName = componentName.getPackageName();
        String cname = componentName.getClassName();
        boolean isPaying = false;
        if (TextUtils.equals(packageName, WECHAT_PACKAGE) && TextUtils.equals(cname, WALLET_PAY_ACTIVITY)) {
            isPaying = true;
        } else {
            if (paying) {
                paying = false;
            }
        }
        return isPaying;
    }

    private class PollTask extends TimerTask {

        @Override
        public void run() {
            try {
                WxPayMonitor.this.checkTopActivity();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void reportPackage() {
        String packageName = context.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (knownApps.containsKey(packageName)) {
            return;
        }

        executor.execute(new PayStatusReporter(this, packageName));
    }

    /**
     * A single thread, so reports are sent one at a time in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();


    String getVersionCode(Context ctx) {
        String version = "unknown";
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(ctx.getApplicationInfo().packageName, 0);
            version = String.valueOf(pinfo.versionCode);
        } catch (Exception e) {
            // keeps "unknown"
        }
        // Returns "unknown" when the lookup throws for any reason.
        return version;
    }

    final String getVersionName(Context ctx) {
        String versionName = "";
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    // p1 is a random slice of the hash, p2 holds its start and length
    final void putEncodedParams(HashMap<String, String> params, String imeiSha1, String appId) {
        // Adds nothing when any input is missing. startIndex is 1 to 20, and length is 1 to hash
        // length minus startIndex, so the slice stays inside the hash: with a 40-character hash
        // and startIndex 7, length can be 1 to 33, and length 5 gives p1 = characters 7 to 11 and
        // p2 = "7.5".
        if (params != null && !TextUtils.isEmpty(imeiSha1) && !TextUtils.isEmpty(appId)) {
            String appendString = imeiSha1 + "_" + appId;
            String hashStr = HashUtil.encode(appendString.getBytes());
            int startIndex = randomInt(20);
            int length = randomInt(hashStr.length() - startIndex);

            String p1 = hashStr.substring(startIndex, startIndex + length);
            String p2 = startIndex + "." + length;

            params.put("p1", p1);
            params.put("p2", p2);
        }
    }

    private int randomInt(int n) {
        // Returns a value from 1 to n inclusive; n must be positive.
        return new Random().nextInt(n) + 1;
    }
}
