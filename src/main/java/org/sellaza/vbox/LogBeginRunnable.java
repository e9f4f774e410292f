package org.sellaza.vbox;

/**
 * Tells the activity that a LogFragment's page began loading, unless it already knows.
 */
class LogBeginRunnable implements Runnable {
	private final LogFragment mFragment;

	LogBeginRunnable(LogFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void run() {
		if (!mFragment.mPending && mFragment.mActivity != null) {
			mFragment.mPending = true;
			((OnTaskExecuteListener) mFragment.mActivity).onBegin();
		}
	}
}
