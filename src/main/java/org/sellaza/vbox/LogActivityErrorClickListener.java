package org.sellaza.vbox;

/**
 * Tapping the LogActivity's error banner hides it.
 */
class LogActivityErrorClickListener extends ErrorClickListener {
	LogActivityErrorClickListener(LogActivity target) {
		super(target);
	}
}
