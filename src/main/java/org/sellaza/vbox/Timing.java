package org.sellaza.vbox;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures the time between begin and end of a name and hands it to Analytics.
 */
public final class Timing {
	private static final Map<String, Long> sStarts = new HashMap<String, Long>();

	public static synchronized void begin(String name) {
		sStarts.put(name, System.currentTimeMillis());
	}

	public static synchronized void end(String name) {
		Long start = sStarts.remove(name);
		if (start != null) {
			Analytics.timing(name, System.currentTimeMillis() - start);
		}
	}
}
