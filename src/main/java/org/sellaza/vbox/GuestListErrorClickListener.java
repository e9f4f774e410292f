package org.sellaza.vbox;

import android.view.View;

/**
 * Tapping the error banner hides it.
 */
class GuestListErrorClickListener implements View.OnClickListener {
	private final GuestListFragment mTarget;

	GuestListErrorClickListener(GuestListFragment target) {
		mTarget = target;
	}

	@Override
	public void onClick(View view) {
		mTarget.onError(null);
	}
}
