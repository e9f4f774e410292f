/*
 * Covers the host side of the main activity: adding, editing and deleting hosts through its
 * dialogs and menu. It also checks that stored hosts outlive the activity instance, and that large
 * screens use a two-pane layout. Further tests cover the rate prompt, driven by launch counters in
 * the default shared preferences, and the settings screen with its share and feedback actions.
 * Tests start the activity through start(), which waits for pending work, and read saved hosts
 * straight from DbDataSource. Several hosts may share one local SSH port, since only their names
 * need to differ.
 */
package org.sellaza.vbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.sellaza.vbox.AppDriver.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.sellaza.vbox.core.DbDataSource;
import org.sellaza.vbox.core.Host;
import org.sellaza.vbox.core.VBoxManage;

@RunWith(RobolectricTestRunner.class)
public class HostListActivityTest {
	private HostListActivity mActivity;

	/**
	 * Each call builds a new activity instance, so calling it twice in one test acts as a restart
	 * that must reload hosts and preferences.
	 */
	private HostListActivity start() {
		mActivity = Robolectric.setupActivity(HostListActivity.class);
		waitUntil(() -> !mActivity.isPending());
		return mActivity;
	}

	/**
	 * Always uses the local address and the shared credentials; only the name and port vary.
	 */
	private void addHost(String name, int port) {
		fillHostDialog(mActivity, name, "127.0.0.1", port, USER, PASSWORD);
		waitUntil(() -> !mActivity.isPending());
	}

	/**
	 * Opens its own data source and closes it before returning. The index checks below rely on
	 * hosts coming back in the order they were added.
	 */
	private List<Host> savedHosts() {
		DbDataSource db = new DbDataSource(RuntimeEnvironment.getApplication());
		List<Host> hosts = db.getAllHosts();
		db.close();
		return hosts;
	}

	private TextView banner() {
		return (TextView) mActivity.findViewById(R.id.list_error);
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void firstRunShowsHostErrorAndAddDialog() {
		// With an empty database, the banner shows the host error and the add-host dialog opens at
		// once; the dialog is found by its fragment tag.
		start();
		assertEquals(View.VISIBLE, banner().getVisibility());
		assertEquals(mActivity.getString(R.string.host_error), banner().getText().toString());
		assertNotNull(mActivity.getSupportFragmentManager().findFragmentByTag("HostList => Add Host"));
	}

	@Test
	public void addedHostsAreSavedAndShownAsPagesAfterARestart() throws Exception {
		int port = host();
		start();
		addHost("lab", port);
		// The add action reopens the same dialog for a second host on the same port.
		shadowOf(mActivity).clickMenuItem(R.id.action_host_add);
		addHost("office", port);
		assertEquals(View.GONE, banner().getVisibility());
		List<Host> hosts = savedHosts();
		assertEquals(2, hosts.size());
		// Index 1 is the second host added; port and password are stored with it.
		assertEquals("office", hosts.get(1).hostname);
		assertEquals(port, hosts.get(1).port);
		assertEquals(PASSWORD, hosts.get(1).password);

		// A fresh activity must rebuild one pager page per saved host, titled by host name, in
		// saved order.
		start();
		assertEquals(2, mActivity.mViewPager.getAdapter().getCount());
		assertEquals("lab", mActivity.mViewPager.getAdapter().getPageTitle(0));
		assertEquals("office", mActivity.mViewPager.getAdapter().getPageTitle(1));
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenListsHostsBesideTheGuestPane() throws Exception {
		int port = host();
		start();
		addHost("lab", port);
		ListView list = ((HostListFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.hnd_drawer_container)).getListView();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("lab", ((TextView) row.findViewById(R.id.host_hostname)).getText().toString());
		assertEquals(USER, ((TextView) row.findViewById(R.id.host_username)).getText().toString());
		assertEquals("127.0.0.1:" + port, ((TextView) row.findViewById(R.id.host_address)).getText().toString());
		assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.guest_container) instanceof GuestListFragment);

		shadowOf(mActivity).clickMenuItem(R.id.action_host_add);
		addHost("office", port);
		// Selects the second row, office, so the delete below removes it and the current host
		// falls back to lab.
		list.performItemClick(null, 1, 1);
		shadowOf(mActivity).clickMenuItem(R.id.action_host_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pending work from the confirm click is run before the check.
		idle();
		assertEquals("lab", mActivity.getCurrentHost().hostname);
	}

	@Test
	public void editChangesTheSameHost() throws Exception {
		int port = host();
		start();
		addHost("lab", port);
		shadowOf(mActivity).clickMenuItem(R.id.action_host_edit);
		idle();
		// The edit dialog has its own tag and comes prefilled with the current host.
		EditHostFragment dialog = (EditHostFragment) mActivity.getSupportFragmentManager().findFragmentByTag("HostList => Edit Host");
		assertEquals("lab", ((EditText) dialog.getDialog().findViewById(R.id.edit_hostname)).getText().toString());
		fillHostDialog(mActivity, "lab2", "127.0.0.1", port, "root", PASSWORD);
		waitUntil(() -> !mActivity.isPending());
		List<Host> hosts = savedHosts();
		// Still one host, so editing changed the stored row instead of adding one; the pager title
		// follows the new name.
		assertEquals(1, hosts.size());
		assertEquals("lab2", hosts.get(0).hostname);
		assertEquals("root", hosts.get(0).username);
		assertEquals("lab2", mActivity.mViewPager.getAdapter().getPageTitle(0));
	}

	@Test
	public void deleteAfterConfirmRemovesTheHost() throws Exception {
		int port = host();
		start();
		addHost("lab", port);
		shadowOf(mActivity).clickMenuItem(R.id.action_host_delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().startsWith("Delete lab (vbox@127.0.0.1)"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(savedHosts().isEmpty());
		assertEquals(0, mActivity.mViewPager.getAdapter().getCount());
		// Losing the last host brings the error banner back; tapping it hides it.
		assertEquals(View.VISIBLE, banner().getVisibility());
		banner().performClick();
		assertEquals(View.GONE, banner().getVisibility());
	}

	/**
	 * Returns the last dialog with the rate title that is still showing, or null when none is;
	 * dismissed dialogs are skipped by the isShowing check.
	 */
	private AlertDialog rateDialog() {
		AlertDialog rate = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && "Rate VBoxManage Android".equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
				rate = (AlertDialog) dialog;
			}
		}
		return rate;
	}

	@Test
	public void rateDialogComesOnTheTenthLaunchAfterThreeDays() {
		// Four days back is past the three-day wait, so only the launch count decides when the
		// prompt shows.
		long fourDaysAgo = System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000;
		prefs().edit().putLong("launch_count", 8).putLong("last_remind_date", fourDaysAgo).commit();
		// From a stored count of 8, the first start does not prompt and the next one does, which
		// makes it the tenth launch.
		start();
		assertNull(rateDialog());

		start();
		// The neutral button postpones the prompt: the count goes back to 0 and the remind date
		// moves forward.
		rateDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(0, prefs().getLong("launch_count", -1));
		assertTrue(prefs().getLong("last_remind_date", 0) > fourDaysAgo);

		prefs().edit().putLong("launch_count", 9).putLong("last_remind_date", fourDaysAgo).commit();
		start();
		// The positive button opens the app's store page and records version 1 as rated.
		rateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent market = shadowOf(mActivity).getNextStartedActivity();
		assertEquals("market://details?id=org.sellaza.vbox", market.getDataString());
		assertEquals(1, prefs().getInt("last_rate_version", 0));

		// The rating marks are cleared so the prompt shows again, this time for the negative
		// button, which sets dont_show_again.
		prefs().edit().putLong("launch_count", 9).putInt("last_rate_version", 0).putLong("last_rate_date", 0).commit();
		start();
		rateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(prefs().getBoolean("dont_show_again", false));
	}

	@Test
	public void settingsHoldTheKeysTheAppReadsAndReachShareAndFeedback() {
		start();
		shadowOf(mActivity).clickMenuItem(R.id.action_settings_launch);
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		// Opening settings must give the default sort key "0" and leave ping_before_ssh stored as
		// true in the preferences the app reads.
		assertEquals("0", ((ListPreference) settings.findPreference("guests_sort_by")).getValue());
		assertTrue(prefs().getBoolean("ping_before_ssh", false));
		// Every start type offered must parse to a power-on operation and every stop op to a
		// power-off one, so each choice in the lists maps to an operation of the right kind.
		for (CharSequence type : ((ListPreference) settings.findPreference("start_type")).getEntryValues()) {
			assertTrue(VBoxManage.isPowerOn(VBoxManage.parseStartType(type.toString())));
		}
		for (CharSequence op : ((ListPreference) settings.findPreference("stop_op")).getEntryValues()) {
			assertTrue(VBoxManage.isPowerOff(VBoxManage.parseControlOp(op.toString())));
		}

		Preference share = settings.findPreference("share_with_friends");
		share.getOnPreferenceClickListener().onPreferenceClick(share);
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		// Share goes through a chooser whose wrapped intent carries plain text.
		Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", text.getType());
		assertEquals(settings.getString(R.string.share_content), text.getStringExtra(Intent.EXTRA_TEXT));

		Preference feedback = settings.findPreference("send_feedback");
		feedback.getOnPreferenceClickListener().onPreferenceClick(feedback);
		Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		// The subject carries version name 1.0 and the body version code 1; the body must keep no
		// unfilled ${ placeholder.
		assertEquals("Feedback on VBoxManage 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App: 1.0  [1]\nOS: "));
		assertFalse(mail.getStringExtra(Intent.EXTRA_TEXT).contains("${"));
	}
}
