/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent: nothing is reported anywhere; the last
 * event handed in is kept so a test can read it.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	/** The last event id given to onEvent, and its attributes (null for the short form). */
	public static String lastEvent;
	public static Map<String, String> lastEventMap;

	public static void setDebugMode(boolean debug) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onEvent(Context context, String eventId) {
		lastEvent = eventId;
		lastEventMap = null;
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		lastEvent = eventId;
		lastEventMap = map;
	}
}
