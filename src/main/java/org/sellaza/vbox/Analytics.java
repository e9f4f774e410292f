/*
 * Keeps one context, set by init, and sends each event or timing through the tracker bound to it;
 * init must run before event or timing, since both read that context.
 */
package org.sellaza.vbox;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Hands the app's events and timings to the analytics tracker.
 */
public final class Analytics {
	private static Context sContext;

	static void init(Context context) {
		sContext = context;
	}

	public static void event(String category, String action, String label, Long value) {
		EasyTracker.getInstance(sContext).send(MapBuilder.createEvent(category, action, label, value).build());
	}

	/**
	 * Sends the name as the timing's variable, under the fixed category "timing", with no label.
	 */
	static void timing(String name, long millis) {
		EasyTracker.getInstance(sContext).send(MapBuilder.createTiming("timing", millis, name, null).build());
	}
}
