package com.bravator.sdk.protocol.cmd;

import android.util.Log;

/**
 * Stand-in for the ad SDK's protocol helpers.
 */
public class CommandUtils {
	public static void logError(Exception e) {
		Log.e("CommandUtils", e.toString());
	}

	/**
	 * A buffer whose first byte is set still holds an answer not yet taken.
	 */
	public static boolean isPending(byte[] buffer) {
		return buffer != null && buffer.length > 0 && buffer[0] != 0;
	}
}
