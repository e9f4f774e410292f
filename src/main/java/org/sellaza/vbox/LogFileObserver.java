package org.sellaza.vbox;

import android.os.FileObserver;

/**
 * Loads a LogFragment's page again, on the UI thread, when its log file is written.
 */
class LogFileObserver extends FileObserver implements Runnable {
	private static final long RELOAD_DELAY = 500;
	private final LogFragment mFragment;

	LogFileObserver(LogFragment fragment, String path) {
		super(path, MODIFY);
		mFragment = fragment;
	}

	/**
	 * A burst of writes loads the page once, after the last of them.
	 */
	@Override
	public void onEvent(int event, String path) {
		if (mFragment.mHandler != null) {
			mFragment.mHandler.removeCallbacks(this);
			mFragment.mHandler.postDelayed(this, RELOAD_DELAY);
		}
	}

	@Override
	public void run() {
		mFragment.loadFile();
	}
}
