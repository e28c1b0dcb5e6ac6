/*
 * Drives MainActivity under Robolectric and checks what it hands its SDKs by reading ShadowLog
 * messages under each SDK's tag: SdkAPI, PaymentJoy, TalkingData, INiceFace and UnityPlayer. Every
 * test starts from an activity that launch has already set up. Helpers read one tag's messages,
 * advance the main looper in fake time so posted work runs, and remove the active network to take
 * offline branches. Many assertions index into these lists, so they rely on the messages that
 * setup writes coming first.
 */
package com.vellafen.armorherocaptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Toast;

import com.joym.armorbloodwar.mi.R;
import com.joym.gamecenter.sdk.offline.api.SdkAPI;
import com.xiaomi.gamecenter.wxwap.monitor.WxPayMonitor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch() {
		// setup() runs create, start and resume, so the launch messages are already logged when
		// each test body begins.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/**
	 * Runs the main-looper tasks whose delay falls within this much fake time. idle(0) runs only
	 * the tasks already due.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * With no active network info, PaymentJoy.IsHaveInternet answers false.
	 */
	private void noNetwork(MainActivity target) {
		shadowOf((ConnectivityManager) target.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void launchSetsUpSdksAnalyticsAndMonitor() {
		assertTrue(logs("SdkAPI").get(0).startsWith("initAPIT 302 channel 1"));
		assertEquals(Arrays.asList("onCreate", "initOperator"), logs("PaymentJoy"));
		// The account id is whatever follows "setAccount " in the first TalkingData message, and
		// the same id must then be typed ANONYMOUS.
		String account = logs("TalkingData").get(0).substring("setAccount ".length());
		assertTrue(logs("TalkingData").contains("setAccountType " + account + " ANONYMOUS"));
		assertEquals(Arrays.asList("onCreateInject " + MainActivity.class.getName()), logs("INiceFace"));
		assertEquals("4", MainActivity.chargePro.getProperty("50"));
		// WxPayMonitorTest shows getInstance throws IllegalStateException before the monitor is
		// set up, so this call proves that launch set it up.
		WxPayMonitor.getInstance();

		// The log is cleared so the second activity's messages can be read alone.
		ShadowLog.clear();
		ActivityController<MainActivity> offline = Robolectric.buildActivity(MainActivity.class);
		// The network is removed before setup, so onCreate already sees it offline and logs no
		// initOperator.
		noNetwork(offline.get());
		offline.setup();
		assertEquals(Arrays.asList("onCreate"), logs("PaymentJoy"));
	}

	@Test
	public void manifestValuesAndMenu() {
		assertEquals("mi", activity.getChannel());
		assertEquals("5", activity.getVersionCode());
		assertEquals("1.5", activity.getVersionName());
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu()));
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
	}

	@Test
	public void payChargesOnceUntilPayFinish() {
		activity.pay("Shop", "onPay", "arg", 3, 2, 6);
		idle(0);
		// This second pay comes before payFinish and is ignored. After payFinish the next charge's
		// message becomes the fourth PaymentJoy entry, which shows nothing was logged in between.
		activity.pay("Shop", "onPay", "arg", 1, 0, 6);
		idle(0);
		assertEquals(Arrays.asList("doCharge 3: not paid"), logs("PaymentJoy").subList(2, 3));
		String request = logs("TalkingData").get(logs("TalkingData").size() - 1);
		// The order id is digits followed by 20 word characters, and the remaining fields are the
		// item name, the price 6.0 CNY, 0.0 virtual currency and the payment type.
		assertTrue(request, request.matches("onChargeRequest \\d+\\w{20} Hero pack 6.0 CNY 0.0 letang"));
		// The order id is the second space-separated token, and payFinish(true) must report
		// success under that same id.
		String orderId = request.split(" ")[1];

		activity.payFinish(true);
		assertEquals("onChargeSuccess " + orderId, logs("TalkingData").get(logs("TalkingData").size() - 1));
		activity.pay("Shop", "onPay", "arg", 1, 1, 6);
		idle(0);
		assertEquals("doCharge 2: not paid", logs("PaymentJoy").get(3));
	}

	@Test
	public void payFixedIndexTypesUseIndexZero() {
		activity.pay("Shop", "onPay", "arg", 5, 3, 1);
		idle(0);
		// payFinish(false) frees the next charge but reports no success to TalkingData.
		activity.payFinish(false);
		activity.pay("Shop", "onPay", "arg", 1, 0, 1);
		idle(0);
		assertEquals(Arrays.asList("doCharge 4: not paid", "doCharge 1: not paid"), logs("PaymentJoy").subList(2, 4));
		assertFalse(logs("TalkingData").toString().contains("onChargeSuccess"));
	}

	@Test
	public void gameCenterAnswersAndGiftCode() {
		assertEquals("1", activity.getChannelId());
		// The user id is the uid that SdkAPI generated at init, which ends SdkAPI's first message.
		assertTrue(logs("SdkAPI").get(0).endsWith(" uid " + activity.getUserId_2()));
		activity.leTangGetCDKey("onGift", "CODE42");
		// Idling lets work that MainActivity posted to the main thread run before the log is read.
		idle(0);
		assertTrue(logs("SdkAPI").contains("getCDKeyT CODE42 onGift"));
	}

	@Test
	public void paySdkAnswers() {
		assertTrue(activity.leTangIsMusic());
		// PaymentJoy returns null for the help and about strings, and MainActivity hands back ""
		// instead.
		assertEquals("", activity.gethelpstr());
		assertEquals("", activity.getaboutstr());
		assertFalse(activity.isMoreGame());
		assertTrue(activity.isHaveInternet());
		activity.leTangMoreGame();
		activity.exitGame();
		idle(0);
		assertTrue(logs("PaymentJoy").contains("startMoreGame"));
		// exitGame reaches PaymentJoy.exitGame, which finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void activityPageBranches() {
		// activityPage is a public static on SdkAPI, so it outlives this test and each branch sets
		// it explicitly.
		SdkAPI.activityPage = true;
		// When a page is available, the level and drop count go to SdkAPI's setters, which log
		// each one as "name value".
		activity.getActivityPage(7, "3");
		assertTrue(logs("SdkAPI").containsAll(Arrays.asList("level 7", "dropCount 3")));

		SdkAPI.activityPage = false;
		activity.getActivityPage(7, "3");
		noNetwork(activity);
		activity.getActivityPage(7, "3");
		// Without a page the engine is told noUserReward, and offline it is told noInternet
		// instead. Each message ends in a space because the argument is empty.
		assertEquals(Arrays.asList("GlobalObject noUserReward ", "GlobalObject noInternet "), logs("UnityPlayer"));
	}

	@Test
	public void rewardsGoToEngine() {
		activity.giveUserReward("{\"gem\":5}");
		activity.reduceUserItems("{\"key\":1}");
		assertEquals(Arrays.asList("GlobalObject giveReward {\"gem\":5}", "GlobalObject reduceItems {\"key\":1}"),
				logs("UnityPlayer"));
	}

	@Test
	public void getCoinSetsUpOperatorAfterMobileData() {
		activity.getCoin();
		// Fake time 2999 ms is just short of the operator being set up again, so only setMobileNet
		// is logged. One more millisecond adds initOperator as the fourth entry, and closeCoin
		// adds the fifth.
		idle(2999);
		assertEquals(Arrays.asList("onCreate", "initOperator", "setMobileNet true"), logs("PaymentJoy"));
		idle(1);
		activity.closeCoin();
		idle(0);
		assertEquals(Arrays.asList("initOperator", "initOperator"), logs("PaymentJoy").subList(3, 5));
	}

	@Test
	public void showIsLongToast() {
		activity.show("hello");
		idle(0);
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void restartSetsAlarmAndFinishes() {
		long before = System.currentTimeMillis();
		activity.restart();
		long after = System.currentTimeMillis();
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		// The trigger must be 500 ms after the time read inside restart, so it is bracketed by the
		// clock read before the call and the one after it.
		assertTrue(alarm.getTriggerAtMs() >= before + 500 && alarm.getTriggerAtMs() <= after + 500);
		assertEquals(MainActivity.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue((shadowOf(alarm.operation).getSavedIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void analyticsSessionFollowsPauseAndResume() {
		controller.pause().resume();
		String name = MainActivity.class.getName();
		// Entries 0 and 1 are setAccount and setAccountType from create, followed by setup's
		// resume. The class name is fully qualified because the test package differs from the app
		// package that getLocalClassName strips.
		assertEquals(Arrays.asList("onResume " + name, "onPause " + name, "onResume " + name),
				logs("TalkingData").subList(2, 5));
	}

	@Test
	public void fastDoubleClickWithin500ms() throws InterruptedException {
		// The first call records a time. Real sleeps then place the third call at least 500 ms
		// after the first, yet only about 400 ms after the second call, which returned true.
		MainActivity.isFastDoubleClick();
		Thread.sleep(100);
		assertTrue(MainActivity.isFastDoubleClick());
		Thread.sleep(400);
		assertFalse(MainActivity.isFastDoubleClick());
	}
}
