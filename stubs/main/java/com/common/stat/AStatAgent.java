package com.common.stat;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the outside stats library that no registry serves: it sends nothing and writes
 * what it is given to the log under its own tag.
 */
public class AStatAgent {
	private static final String TAG = "AStatAgent";

	public static void init(Activity activity) {
		Log.i(TAG, "init " + activity.getPackageName());
	}

	public static void onEvent(Context context, String eventId, Map<String, String> values) {
		Log.i(TAG, "event " + eventId + " " + new TreeMap<String, String>(values));
	}
}
