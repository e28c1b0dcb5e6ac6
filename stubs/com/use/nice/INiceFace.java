// Stand-in for the INiceFace ad SDK (not rebuilt here): the inject call is written to the log.
package com.use.nice;

import android.app.Activity;
import android.util.Log;

public class INiceFace {

	public static void onCreateInject(Activity activity) {
		Log.i("INiceFace", "onCreateInject " + activity.getLocalClassName());
	}
}
