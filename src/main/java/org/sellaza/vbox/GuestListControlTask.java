package org.sellaza.vbox;

import org.sellaza.vbox.core.Host;
import org.sellaza.vbox.core.VBoxManage;
import org.sellaza.vbox.core.VirtualMachine;
import org.sellaza.vbox.task.ControlTask;

/**
 * Starts or stops a guest of a GuestListFragment. On success the running flags are fetched again;
 * an error stays in the banner and the rows show the flags as they were.
 */
class GuestListControlTask extends ControlTask {
	private final GuestListFragment mFragment;

	GuestListControlTask(GuestListFragment fragment, OnTaskExecuteListener listener, Host host, VBoxManage vbox,
			VirtualMachine guest, int operator) {
		super(listener, host, vbox, guest, operator);
		mFragment = fragment;
	}

	@Override
	public void onFinished() {
		mFragment.onError(getError());
		if (isError()) {
			mFragment.mAdapter.notifyDataSetChanged();
		} else {
			mFragment.update(false);
		}
	}
}
