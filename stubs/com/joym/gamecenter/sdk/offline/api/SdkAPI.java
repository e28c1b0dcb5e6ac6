// Stand-in for the LeTang game-center SDK (its game server and sign-in are not rebuilt here):
// keeps what it is given, logs it and answers from it; there is no gift server and no activity page unless a test sets one.
package com.joym.gamecenter.sdk.offline.api;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SdkAPI {

	static final String TAG = "SdkAPI";
	static String channelId = "";
	static String uid = "";
	static final Map<String, Object> player = new HashMap<String, Object>();
	public static boolean activityPage = false;

	public static void initAPIT(Activity activity, int gameId, String channel) {
		channelId = channel;
		uid = "guest-" + UUID.randomUUID();
		Log.i(TAG, "initAPIT " + gameId + " channel " + channel + " uid " + uid);
	}

	public static String getChannelId() {
		return channelId;
	}

	public static String getUid() {
		return uid;
	}

	public static void getCDKeyT(String code, String callbackName) {
		Log.i(TAG, "getCDKeyT " + code + " " + callbackName);
	}

	public static boolean getActivityPage() {
		return activityPage;
	}

	public static void setPlayerScore(int score) {
		keep("score", score);
	}

	public static void setPlayerDayCharge(int dayCharge) {
		keep("dayCharge", dayCharge);
	}

	public static void setPlayerTotalPrice(int totalPrice) {
		keep("totalPrice", totalPrice);
	}

	public static void setPlayerLevel(int level) {
		keep("level", level);
	}

	public static void setPlayerDropCount(String dropCount) {
		keep("dropCount", dropCount);
	}

	static void keep(String name, Object value) {
		player.put(name, value);
		Log.i(TAG, name + " " + value);
	}
}
