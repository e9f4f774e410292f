/*
 * Drives the guest list of one host end to end through the real activity. Each test serves a set
 * of tab-separated guest lines on a local port: id, name, OS type and a running flag of 0 or 1. It
 * adds that host through the host dialog, then waits until the activity reports no pending work
 * before reading the list. Later calls to host(...) change what the host reports while the list
 * still shows the old state. That is how the locked-start, failed-stop and refresh cases are set
 * up.
 */
package org.sellaza.vbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.sellaza.vbox.AppDriver.*;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class GuestListTest {
	/**
	 * Set by open and looked up again after a refresh, when the list shown may be a different
	 * fragment.
	 */
	private HostListActivity mActivity;
	private GuestListFragment mList;

	/**
	 * Waits on isPending before fetching the fragment, so the list is read only after the host's
	 * answer or error has arrived. The password parameter lets a test log in with a wrong one.
	 */
	private void open(String password, String... guests) throws Exception {
		int port = host(guests);
		mActivity = Robolectric.setupActivity(HostListActivity.class);
		fillHostDialog(mActivity, "lab", "127.0.0.1", port, USER, password);
		waitUntil(() -> !mActivity.isPending());
		mList = guestList(mActivity);
	}

	/**
	 * Passing null as the convert view makes the adapter inflate a new row on every call, so a
	 * View taken earlier does not track later changes; power() relies on this to read the toggle
	 * fresh after each action.
	 */
	private View row(int position) {
		ListView list = mList.getListView();
		return mList.mAdapter.getView(position, null, list);
	}

	@Test
	public void listsTheHostsGuestsSortedByName() throws Exception {
		// The sort key is stored before open so the first load is already sorted. Key "2" yields
		// ubuntu-server, warp, Win7, which is name order ignoring case; a case-sensitive order
		// would put Win7 first because 'W' sorts before 'u'.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("guests_sort_by", "2").commit();
		open(PASSWORD, WIN7 + "\tWin7\tWindows 7 (64 bit)\t0", UBUNTU + "\tubuntu-server\tUbuntu (64 bit)\t1", OS2 + "\twarp\tOS/2 Warp 4\t0");
		assertEquals(3, mList.mAdapter.getCount());
		View ubuntu = row(0);
		assertEquals("ubuntu-server", ((TextView) ubuntu.findViewById(R.id.guest_text)).getText().toString());
		assertEquals(R.drawable.os_ubuntu, shadowOf(((ImageView) ubuntu.findViewById(R.id.guest_image)).getDrawable()).getCreatedFromResId());
		// A running flag of 1 in the guest line shows as a checked power toggle.
		assertTrue(((CompoundButton) ubuntu.findViewById(R.id.guest_power)).isChecked());
		assertEquals(R.drawable.os_os2, shadowOf(((ImageView) row(1).findViewById(R.id.guest_image)).getDrawable()).getCreatedFromResId());
		View win7 = row(2);
		assertEquals("Win7", ((TextView) win7.findViewById(R.id.guest_text)).getText().toString());
		assertFalse(((CompoundButton) win7.findViewById(R.id.guest_power)).isChecked());
	}

	private CompoundButton power(int position) {
		return (CompoundButton) row(position).findViewById(R.id.guest_power);
	}

	@Test
	public void wrongPasswordShowsTheSshErrorUntilTapped() throws Exception {
		// Only the password differs from the host's, so the SSH login itself is what fails.
		open("wrong", UBUNTU + "\tubuntu-server\tUbuntu (64 bit)\t1");
		TextView error = (TextView) mList.getView().findViewById(R.id.guest_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertTrue(error.getText().toString(), error.getText().toString().startsWith("SSH to lab (127.0.0.1) failed: Auth fail"));
		// Tapping the error text dismisses it.
		error.performClick();
		assertEquals(View.GONE, error.getVisibility());
	}

	@Test
	public void hostThatDoesNotAnswerPingShowsThePingError() throws Exception {
		mActivity = Robolectric.setupActivity(HostListActivity.class);
		// The address "[::1" does not answer the ping check, so the error names the ping step
		// rather than SSH and quotes the address as typed.
		fillHostDialog(mActivity, "lab", "[::1", host(), USER, PASSWORD);
		waitUntil(() -> !mActivity.isPending());
		TextView error = (TextView) guestList(mActivity).getView().findViewById(R.id.guest_error);
		assertEquals("lab ([::1) does not answer to ping.", error.getText().toString());
	}

	@Test
	public void toggleStartsAndStopsTheGuest() throws Exception {
		open(PASSWORD, WIN7 + "\tWin7\tWindows 7 (64 bit)\t0");
		// Checking the toggle starts the guest; guests() reads back the host's state, whose
		// running flag on the last line must now be 1.
		power(0).setChecked(true);
		waitUntil(() -> !mActivity.isPending());
		assertTrue(guests().endsWith("\t1\n"));
		// The screenshot button is shown once the guest runs.
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.guest_screenshot_button).getVisibility());
		assertTrue(power(0).isChecked());

		power(0).setChecked(false);
		waitUntil(() -> !mActivity.isPending());
		assertTrue(guests().endsWith("\t0\n"));
		assertFalse(power(0).isChecked());
		// A successful stop leaves no error showing.
		assertEquals(View.GONE, mList.getView().findViewById(R.id.guest_error).getVisibility());
	}

	@Test
	public void startOfALockedGuestPowersItOffAndStartsAgain() throws Exception {
		open(PASSWORD, WIN7 + "\tWin7\tWindows 7 (64 bit)\t0");
		// The host now reports Win7 running while the row is still off, so the start meets a
		// locked session. The guest's log must then show the lock, a poweroff and a headless
		// start, in that order.
		host(WIN7 + "\tWin7\tWindows 7 (64 bit)\t1");
		power(0).setChecked(true);
		waitUntil(() -> !mActivity.isPending());
		String log = new String(Files.readAllBytes(new File(sHome, ".VirtualBox/" + WIN7 + ".log").toPath()));
		assertTrue(log, log.matches("(?s).*already locked.*stopped by poweroff.*started, type headless.*"));
		assertTrue(power(0).isChecked());
		assertEquals(View.GONE, mList.getView().findViewById(R.id.guest_error).getVisibility());
	}

	@Test
	public void failedStopShowsTheErrorAndKeepsTheToggle() throws Exception {
		open(PASSWORD, WIN7 + "\tWin7\tWindows 7 (64 bit)\t1");
		// The reverse case: the host reports Win7 off while the row is on, so the stop fails with
		// VBoxManage's message and the toggle stays checked.
		host(WIN7 + "\tWin7\tWindows 7 (64 bit)\t0");
		power(0).setChecked(false);
		waitUntil(() -> !mActivity.isPending());
		TextView error = (TextView) mList.getView().findViewById(R.id.guest_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertTrue(error.getText().toString().contains("Machine 'Win7' is not currently running"));
		assertTrue(power(0).isChecked());
	}

	@Test
	public void theHostKeyIsKeptAndAChangedOneRefused() throws Exception {
		open(PASSWORD, WIN7 + "\tWin7\tWindows 7 (64 bit)\t0");
		File knownHosts = new File(RuntimeEnvironment.getApplication().getFilesDir(), "known_hosts");
		// A known_hosts line splits on spaces into host pattern, key type and base64 key; the
		// pattern holds the bracketed address followed by the port.
		String[] entry = new String(Files.readAllBytes(knownHosts.toPath())).trim().split(" ");
		assertTrue(entry[0], entry[0].startsWith("[127.0.0.1]:"));
		// Flips the key's character at index 40 ('A' becomes 'B', anything else becomes 'A').
		// Length and alphabet are kept, so only the key value differs from the one the host
		// presents.
		String otherKey = entry[2].substring(0, 40) + (entry[2].charAt(40) == 'A' ? 'B' : 'A') + entry[2].substring(41);
		Files.write(knownHosts.toPath(), (entry[0] + " " + entry[1] + " " + otherKey + "\n").getBytes());
		// The refresh reconnects and must refuse the changed key.
		shadowOf(mActivity).clickMenuItem(R.id.action_guest_refresh);
		waitUntil(() -> !mActivity.isPending());
		TextView error = (TextView) guestList(mActivity).getView().findViewById(R.id.guest_error);
		assertTrue(error.getText().toString(), error.getText().toString().contains("HostKey has been changed"));
	}

	@Test
	public void refreshShowsAGuestStartedMeanwhile() throws Exception {
		open(PASSWORD, WIN7 + "\tWin7\tWindows 7 (64 bit)\t0");
		host(WIN7 + "\tWin7\tWindows 7 (64 bit)\t1");
		shadowOf(mActivity).clickMenuItem(R.id.action_guest_refresh);
		waitUntil(() -> !mActivity.isPending());
		// The fragment is looked up again after the refresh so the rows come from the list now
		// shown.
		mList = guestList(mActivity);
		assertTrue(power(0).isChecked());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void screenshotOpensInScreenshotActivityAndIsDeletedAfter() throws Exception {
		open(PASSWORD, UBUNTU + "\tubuntu-server\tUbuntu (64 bit)\t1");
		row(0).findViewById(R.id.guest_screenshot_button).performClick();
		waitUntil(() -> !mActivity.isPending());
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(ScreenshotActivity.class.getName(), intent.getComponent().getClassName());
		File file = new File(intent.getStringExtra("path"));
		// The file handed to the screenshot activity must match the host's screen image byte for
		// byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/host/screen.png").toPath()), Files.readAllBytes(file.toPath()));
		ActivityController<ScreenshotActivity> screen = Robolectric.buildActivity(ScreenshotActivity.class, intent).setup();
		assertTrue(screen.get().getTitle().toString().endsWith("ubuntu-server @ lab"));
		assertNotNull(((ImageView) screen.get().findViewById(R.id.guest_screen)).getDrawable());
		// Recreating the activity checks that the image is shown again after a configuration
		// change.
		screen.recreate();
		assertNotNull(((ImageView) screen.get().findViewById(R.id.guest_screen)).getDrawable());
		screen.get().finish();
		screen.pause().stop().destroy();
		// Once the finished screenshot activity is destroyed, its file is gone.
		assertFalse(file.exists());
	}
}
