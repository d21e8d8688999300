/*
 * Sends debug-level messages to Android's log, and drops them while developerMode is off.
 */
package com.garnomex.velsalor;

import android.util.Log;

/**
 * Log output of the SDK, written only while it runs in developer (debug) mode.
 */
public class DebugLog {

	public static void log(String tag, String msg) {
		if (VelsalorManager.developerMode) {
			Log.d(tag, msg);
		}
	}
}
