package org.sellaza.vbox;

import android.view.View;

/**
 * Tapping the error banner hides it.
 */
class LogActivityErrorClickListener implements View.OnClickListener {
	private final LogActivity mTarget;

	LogActivityErrorClickListener(LogActivity target) {
		mTarget = target;
	}

	@Override
	public void onClick(View view) {
		mTarget.onError(null);
	}
}
