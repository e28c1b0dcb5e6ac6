// Stand-in for TalkingData game analytics (no registry serves it): each call is written to the log; the device id is made once a run.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class TalkingDataGA {

	static final String TAG = "TalkingData";
	static final String deviceId = UUID.randomUUID().toString();

	public static String getDeviceId(Context context) {
		return deviceId;
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause " + activity.getLocalClassName());
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume " + activity.getLocalClassName());
	}
}
