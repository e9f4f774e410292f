package org.sellaza.vbox;

import android.view.View;

/**
 * Tapping the error banner hides it.
 */
class HostListErrorClickListener implements View.OnClickListener {
	private final HostListActivity mTarget;

	HostListErrorClickListener(HostListActivity target) {
		mTarget = target;
	}

	@Override
	public void onClick(View view) {
		mTarget.onError(null);
	}
}
