package org.sellaza.vbox;

import android.view.View;

/**
 * Tapping the error banner hides it.
 */
class LogFragmentErrorClickListener implements View.OnClickListener {
	private final LogFragment mTarget;

	LogFragmentErrorClickListener(LogFragment target) {
		mTarget = target;
	}

	@Override
	public void onClick(View view) {
		mTarget.onError(null);
	}
}
