/*
 * The banner is hidden by passing null to the target's onError, the same call that reports an
 * error.
 */
package org.sellaza.vbox;

import android.view.View;

/**
 * Tapping an error banner hides it.
 */
class ErrorClickListener implements View.OnClickListener {
	private final OnErrorListener mTarget;

	ErrorClickListener(OnErrorListener target) {
		mTarget = target;
	}

	@Override
	public void onClick(View view) {
		mTarget.onError(null);
	}
}
