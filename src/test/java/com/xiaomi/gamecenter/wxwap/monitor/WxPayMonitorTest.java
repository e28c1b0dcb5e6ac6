/*
 * Checks the reports WxPayMonitor sends when the WeChat pay screen visits this app's task. The
 * tests fake the running-task list so WeChat's screen sits on top for a while and then this app's
 * screen returns. Every https URL opened in the process is caught by a handler that answers 204
 * without touching the network, and each report's query is then compared with values worked out
 * here, such as the SHA-1 of ANDROID_ID. The monitor is a process-wide singleton, so the tests
 * restore any state they change.
 */
package com.xiaomi.gamecenter.wxwap.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import com.joym.armorbloodwar.mi.R;
import com.vellafen.armorherocaptor.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class WxPayMonitorTest {

    // Each report's URL is caught here; nothing reaches the network.
    static final List<URL> reports = new CopyOnWriteArrayList<URL>();
    /**
     * URL.setURLStreamHandlerFactory may be called only once per JVM and throws an Error on a
     * second call, so this flag guards it across test instances.
     */
    static boolean handlerSet;

    private MainActivity activity;
    private WxPayMonitor monitor;

    @Before
    public void launch() {
        if (!handlerSet) {
            handlerSet = true;
            // Returning null for any other protocol leaves that protocol on its default handler.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) {
                    reports.add(url);
                    return new HttpURLConnection(url) {
                        @Override
                        public int getResponseCode() {
                            return 204;
                        }

                        @Override
                        public void connect() {
                        }

                        @Override
                        public void disconnect() {
                        }

                        @Override
                        public boolean usingProxy() {
                            return false;
                        }
                    };
                }
            });
        }
        // Clears URLs caught by earlier tests, because the list is static.
        reports.clear();
        // Launching MainActivity sets up the monitor that getInstance then returns.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        monitor = WxPayMonitor.getInstance();
    }

    private static String sha1(String text) throws Exception {
        // Hashes the same way as HashUtil, over the string's bytes in the default charset.
        return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(text.getBytes())));
    }

    // Puts the WeChat pay screen on top of this app's task for a few polls, then another screen.
    private void visit() throws InterruptedException {
        show("com.tencent.mm", "com.tencent.mm.plugin.wallet.pay.ui.WalletPayUI", 2500);
        // Bringing the app's own screen back on top ends the visit, and one report is expected
        // after it.
        show(monitor.context.getPackageName(), MainActivity.class.getName(), 1500);
    }

    private void show(String packageName, String className, long millis) throws InterruptedException {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The base activity stays this app's, so the task is still this app's while WeChat's
        // screen is on top.
        task.baseActivity = new ComponentName(monitor.context, MainActivity.class);
        task.topActivity = new ComponentName(packageName, className);
        ActivityManager manager = (ActivityManager) monitor.context.getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the whole task list each time, so only the latest screen is visible to the
        // monitor.
        shadowOf(manager).setTasks(Collections.singletonList(task));
        Thread.sleep(millis);
    }

    private static Map<String, String> query(URL url) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : url.getQuery().split("&")) {
            // A trailing or doubled '&' yields empty pairs, which are skipped.
            if (!pair.isEmpty()) {
                // Limit 2 keeps any '=' inside the value. Only values are URL-decoded, not keys.
                String[] keyValue = pair.split("=", 2);
                params.put(keyValue[0], URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        return params;
    }

    @Test
    public void reportsOncePerVisitUnlessDisabled() throws Exception {
        // A non-empty ANDROID_ID makes ZSIMInfo return a hash, so imei, p1 and p2 are sent.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        visit();
        assertEquals(1, reports.size());
        assertEquals("data.game.xiaomi.com", reports.get(0).getHost());
        Map<String, String> params = query(reports.get(0));
        String appId = activity.getString(R.string.xiaomi_app_id);
        assertEquals(appId, params.get("appid"));
        assertEquals("5", params.get("ver"));
        assertEquals(sha1("a1b2c3"), params.get("imei"));
        // p2 is "start.length", and p1 must be that slice of SHA-1(imei + "_" + appId). For
        // example, p2 "3.8" would select characters 3 through 10.
        String[] slice = params.get("p2").split("\\.");
        int start = Integer.parseInt(slice[0]);
        assertEquals(sha1(sha1("a1b2c3") + "_" + appId).substring(start, start + Integer.parseInt(slice[1])),
                params.get("p1"));
        assertEquals("mi", params.get("CID"));
        // The ua field ends in the package and version name, joined by '|' as UserAgentUtil builds
        // it.
        assertTrue(params.get("ua").contains("com.joym.armorbloodwar.mi|1.5"));
        assertEquals("SDK_VISITOR_WXWAP_3.1.9", params.get("jarver"));
        assertEquals("com.joym.armorbloodwar.mi", new JSONObject(params.get("ext")).getString("packageName"));

        visit();
        assertEquals(2, reports.size());
        // Disabling must stop reports, and the finally block re-enables it because the singleton
        // is shared with later tests.
        monitor.setReportDisabled(true);
        try {
            visit();
            assertEquals(2, reports.size());
        } finally {
            monitor.setReportDisabled(false);
        }
    }

    @Test
    public void noDeviceIdLeavesOutImeiAndSlice() throws Exception {
        visit();
        assertEquals(1, reports.size());
        Map<String, String> params = query(reports.get(0));
        // With no ANDROID_ID, ZSIMInfo gives "" and all three keys are left out.
        assertFalse(params.containsKey("imei") || params.containsKey("p1") || params.containsKey("p2"));
    }

    @Test
    public void getInstanceBeforeInitThrows() throws Exception {
        Field instance = WxPayMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the private static field makes the monitor look uninitialised. The finally
        // block puts the instance back for later tests.
        instance.set(null, null);
        try {
            WxPayMonitor.getInstance();
            fail();
        } catch (IllegalStateException expected) {
        } finally {
            instance.set(null, monitor);
        }
    }
}
