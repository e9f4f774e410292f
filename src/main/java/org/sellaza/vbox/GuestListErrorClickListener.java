package org.sellaza.vbox;

/**
 * Tapping the GuestListFragment's error banner hides it.
 */
class GuestListErrorClickListener extends ErrorClickListener {
	GuestListErrorClickListener(GuestListFragment target) {
		super(target);
	}
}
