/*
 * Each screenshot button carries its guest as the view tag; a click passes that guest to the
 * adapter's control to take a screenshot.
 */
package org.sellaza.vbox;

import android.view.View;

import org.sellaza.vbox.core.VirtualMachine;

/**
 * The screenshot button of the tagged guest.
 */
class ScreenshotClickListener implements View.OnClickListener {
	private final GuestAdapter mAdapter;

	ScreenshotClickListener(GuestAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	public void onClick(View view) {
		mAdapter.mControl.getScreenshot((VirtualMachine) view.getTag());
	}
}
