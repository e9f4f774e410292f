package org.sellaza.vbox;

/**
 * Tapping the LogFragment's error banner hides it.
 */
class LogFragmentErrorClickListener extends ErrorClickListener {
	LogFragmentErrorClickListener(LogFragment target) {
		super(target);
	}
}
