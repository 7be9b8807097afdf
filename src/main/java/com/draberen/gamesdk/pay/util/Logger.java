package com.draberen.gamesdk.pay.util;

import android.util.Log;

/**
 * Thin calls to android.util.Log. warn takes no tag and logs under the SDK's own.
 */
public class Logger {
	private static final String TAG = "GameSDK";

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void logException(String tag, Throwable e) {
		Log.e(tag, String.valueOf(e), e);
	}
}
