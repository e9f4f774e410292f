package org.sellaza.vbox;

/**
 * Tapping the HostListActivity's error banner hides it.
 */
class HostListErrorClickListener extends ErrorClickListener {
	HostListErrorClickListener(HostListActivity target) {
		super(target);
	}
}
