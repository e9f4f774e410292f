package org.sellaza.vbox;

import android.os.AsyncTask;

import org.sellaza.vbox.core.VBoxManage;

/**
 * Closes a GuestListFragment's VBoxManage, if it has one, off the UI thread.
 */
class GuestListCloseTask extends AsyncTask<Void, Void, Void> {
	private final VBoxManage mVBox;

	GuestListCloseTask(GuestListFragment fragment) {
		mVBox = fragment.mVBox;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (mVBox != null) {
			mVBox.close();
		}
		return null;
	}
}
