package org.sellaza.vbox;

import android.content.Intent;
import android.os.Bundle;

import java.io.File;

import org.sellaza.vbox.core.Host;
import org.sellaza.vbox.core.VBoxManage;
import org.sellaza.vbox.core.VirtualMachine;
import org.sellaza.vbox.task.ScreenshotTask;

/**
 * Opens the screenshot that it wrote in ScreenshotActivity, or shows the error in the banner.
 */
class GuestListScreenshotTask extends ScreenshotTask {
	private final GuestListFragment mFragment;
	private File mFile;

	GuestListScreenshotTask(GuestListFragment fragment, OnTaskExecuteListener listener, Host host, VBoxManage vbox,
			VirtualMachine guest) {
		super(listener, host, vbox, guest);
		mFragment = fragment;
	}

	/**
	 * Keeps the name that was handed out, since each call makes a new one.
	 */
	@Override
	protected File getFile() {
		mFile = super.getFile();
		return mFile;
	}

	@Override
	public void onFinished() {
		if (isError()) {
			mFragment.onError(getError());
			return;
		}
		Intent intent = new Intent(mFragment.mActivity, ScreenshotActivity.class);
		intent.putExtra("path", mFile.getAbsolutePath());
		intent.putExtra("host", mHost.save(new Bundle()));
		intent.putExtra("guest_name", getGuest().name);
		mFragment.startActivity(intent);
	}
}
