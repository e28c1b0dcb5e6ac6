// Stand-in for the LeTang pay SDK (billing is not rebuilt here): a charge always answers unpaid,
// the network check asks ConnectivityManager, exitGame finishes the activity; the rest log or return plain values.
package com.joym.PaymentSdkV2;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class PaymentJoy {

	static final String TAG = "PaymentJoy";

	public static void onCreate(Activity activity) {
		Log.i(TAG, "onCreate");
	}

	public static boolean IsHaveInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void initOperator(Context context) {
		Log.i(TAG, "initOperator");
	}

	public static void doCharge(int productId) {
		Log.i(TAG, "doCharge " + productId + ": not paid");
	}

	public static boolean isMusicon() {
		return true;
	}

	public static String gethelpstr() {
		return null;
	}

	public static String getaboutstr() {
		return null;
	}

	public static boolean haveMoreGame() {
		return false;
	}

	public static void startMoreGame(Activity activity) {
		Log.i(TAG, "startMoreGame");
	}

	public static void setMobileNet(Context context, boolean on) {
		Log.i(TAG, "setMobileNet " + on);
	}

	public static void exitGame(Activity activity) {
		Log.i(TAG, "exitGame");
		activity.finish();
	}
}
