package com.bravator.sdk.ads;

import android.util.Log;

/**
 * Stand-in for the ad SDK's debug log.
 */
class DebugLog {
	static boolean enabled = false;

	static void log(String tag, String message) {
		Log.d(tag, message);
	}
}
