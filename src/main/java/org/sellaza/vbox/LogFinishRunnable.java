package org.sellaza.vbox;

/**
 * Tells the activity that a LogFragment's page loaded, once for each begin.
 */
class LogFinishRunnable implements Runnable {
	private final LogFragment mFragment;

	LogFinishRunnable(LogFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void run() {
		if (mFragment.mPending && mFragment.mActivity != null) {
			mFragment.mPending = false;
			((OnTaskExecuteListener) mFragment.mActivity).onFinished();
		}
	}
}
