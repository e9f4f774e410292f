package org.sellaza.vbox;

import android.os.AsyncTask;

import java.io.IOException;

/**
 * Zips a LogActivity's logs off the UI thread; with notifyUser, the banner then tells where the zip
 * went or why it failed.
 */
class LogSaveTask extends AsyncTask<Void, Void, String> {
	private final LogActivity mActivity;
	private final String mFilename;
	private final boolean mNotifyUser;

	LogSaveTask(LogActivity activity, String filename, boolean notifyUser) {
		mActivity = activity;
		mFilename = filename;
		mNotifyUser = notifyUser;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			mActivity.saveLogsToZip(mFilename);
			return null;
		} catch (IOException e) {
			return e.getMessage();
		}
	}

	@Override
	protected void onPostExecute(String error) {
		mActivity.supportInvalidateOptionsMenu();
		if (mNotifyUser) {
			mActivity.onError(error != null ? error : mActivity.mLastSavedFile.getAbsolutePath());
		}
	}
}
