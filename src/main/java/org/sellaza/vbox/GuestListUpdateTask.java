/*
 * When the update finishes, onFinished hands the fragment the guests from the task's VBoxManage,
 * gives the adapter the host's guest list, and passes the task's error to the banner, null on
 * success.
 */
package org.sellaza.vbox;

import org.sellaza.vbox.core.Host;
import org.sellaza.vbox.core.VBoxManage;
import org.sellaza.vbox.task.UpdateTask;

/**
 * Updates a GuestListFragment's guests, and its banner with the task's error.
 */
class GuestListUpdateTask extends UpdateTask {
	private final GuestListFragment mFragment;

	GuestListUpdateTask(GuestListFragment fragment, OnTaskExecuteListener listener, Host host, VBoxManage vbox,
			boolean updateAllGuests) {
		super(listener, host, vbox, updateAllGuests);
		mFragment = fragment;
	}

	@Override
	public void onFinished() {
		mFragment.setList(getVBoxManage().getGuests());
		mFragment.mAdapter.setGuests(mHost.guests);
		mFragment.onError(getError());
	}
}
