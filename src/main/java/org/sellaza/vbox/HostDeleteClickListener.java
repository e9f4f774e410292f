package org.sellaza.vbox;

import android.content.DialogInterface;

/**
 * The delete dialog's OK: removes the current host from the database and the screen.
 */
class HostDeleteClickListener implements DialogInterface.OnClickListener {
	private final HostListActivity mActivity;

	HostDeleteClickListener(HostListActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mActivity.mDataSource.deleteHost(mActivity.getCurrentHost());
		mActivity.updateDataSet();
	}
}
