package org.sellaza.vbox;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

import org.sellaza.vbox.core.Logger;

/**
 * Turns a LogFragment's cached log into HTML and shows it; a log that can't be read shows in the
 * fragment's banner.
 */
class LogConvertTask extends AsyncTask<Void, Void, String> {
	private final LogFragment mFragment;
	private final File mHtml;

	LogConvertTask(LogFragment fragment) {
		mFragment = fragment;
		mHtml = new File(fragment.mFile.getAbsolutePath() + ".html");
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			Logger.convertToHtml(mFragment.mFile.getAbsolutePath(), mHtml.getAbsolutePath());
			return null;
		} catch (IOException e) {
			return e.getMessage();
		}
	}

	@Override
	protected void onPostExecute(String error) {
		mFragment.onError(error);
		if (error == null) {
			mFragment.mWebView.loadUrl(Uri.fromFile(mHtml).toString());
		}
		mFragment.onFinished();
	}
}
