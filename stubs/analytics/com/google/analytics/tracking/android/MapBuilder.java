// Stand-in for the analytics service's hit builder (see the README).
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's hit builder (see EasyTracker): the hit's fields as a map.
 */
public class MapBuilder {
	private final Map<String, String> mHit = new HashMap<String, String>();

	private MapBuilder set(String key, Object value) {
		if (value != null) {
			mHit.put(key, String.valueOf(value));
		}
		return this;
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().set("type", "event").set("category", category).set("action", action)
				.set("label", label).set("value", value);
	}

	public static MapBuilder createTiming(String category, Long intervalInMillis, String name, String label) {
		return new MapBuilder().set("type", "timing").set("category", category).set("interval", intervalInMillis)
				.set("name", name).set("label", label);
	}

	public Map<String, String> build() {
		return mHit;
	}
}
