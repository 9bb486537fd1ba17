// Stand-in for Unity's UnityPlayer (the engine is not rebuilt here): holds the running activity
// and logs each message the plug-in sends to Unity under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Only logs; Unity delivers the message to the object.
		Log.i("Unity", gameObject + "." + method + ": " + message);
	}
}
