// Stand-in for the Unity engine's UnityPlayer: a message to the engine's scripts is written to the log.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static void UnitySendMessage(String obj, String method, String arg) {
		Log.i("UnityPlayer", obj + " " + method + " " + arg);
	}
}
