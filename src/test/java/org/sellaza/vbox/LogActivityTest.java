/*
 * Exercises the log viewer reached from the host list's log action. It shows the host's logs as
 * pages, writes each one as an HTML file in the cache folder, zips them, and offers save, share
 * and reset through its menu. Tests wait for mLastSavedFile to become non-null as the sign that
 * the zip is written. A log file placed under the host's home folder shows up as that guest's
 * VBox.log page.
 */
package org.sellaza.vbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.sellaza.vbox.AppDriver.*;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.sellaza.vbox.core.Utils;

@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {
	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	/**
	 * Builds a fresh menu and runs both option-menu callbacks on it, so the share item's
	 * visibility reflects the activity's state at this moment.
	 */
	private static boolean shareVisible(LogActivity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.log_share).isVisible();
	}

	@Test
	public void logsAreShownMarkedZippedSharedAndReset() throws Exception {
		int port = host(UBUNTU + "\tubuntu-server\tUbuntu (64 bit)\t1", WIN7 + "\tWin7\tWindows 7 (64 bit)\t0");
		// The Win7 log holds one plain, one error and one warning line, so each severity class
		// appears once.
		new File(sHome, ".VirtualBox").mkdirs();
		Files.write(new File(sHome, ".VirtualBox/" + WIN7 + ".log").toPath(),
				"VM started\nERROR: disk full\nWarning: <disk> & co\n".getBytes());
		HostListActivity hosts = Robolectric.setupActivity(HostListActivity.class);
		fillHostDialog(hosts, "lab", "127.0.0.1", port, USER, PASSWORD);
		waitUntil(() -> !hosts.isPending());

		shadowOf(hosts).clickMenuItem(R.id.action_log);
		waitUntil(() -> !hosts.isPending());
		Intent intent = shadowOf(hosts).getNextStartedActivity();
		LogActivity logs = Robolectric.buildActivity(LogActivity.class, intent).setup().get();
		waitUntil(() -> logs.mLastSavedFile != null);

		ViewPager pager = (ViewPager) logs.findViewById(R.id.log_pager);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			titles.add(pager.getAdapter().getPageTitle(i).toString());
		}
		// Pages are the SSH session, the service log and metrics, then one VBox.log per guest in
		// the host's order.
		assertEquals(List.of("SSH", "VBoxSVC.log", "Metrics", "VBox.log (ubuntu-server)", "VBox.log (Win7)"), titles);
		String win7 = read(new File(Utils.getCacheDir(), WIN7 + ".vbox.log.html"));
		// Lines get a level class by severity (ERROR is level3, Warning level2, plain level0) and
		// HTML characters are escaped, so "<disk> & co" becomes "&lt;disk&gt; &amp; co".
		assertTrue(win7.contains("<div class=\"level3\">ERROR: disk full</div>"));
		assertTrue(win7.contains("<div class=\"level2\">Warning: &lt;disk&gt; &amp; co</div>"));
		assertTrue(win7.contains("<div class=\"level0\">VM started</div>"));
		String metrics = read(new File(Utils.getCacheDir(), "127.0.0.1-" + port + ".metrics.log.html"));
		assertTrue(metrics, metrics.contains("ubuntu-server"));

		File zip = logs.mLastSavedFile;
		List<String> entries = new ArrayList<String>();
		try (ZipFile file = new ZipFile(zip)) {
			for (ZipEntry entry : Collections.list(file.entries())) {
				entries.add(entry.getName());
			}
		}
		// One zip entry per page: five pages give five entries.
		assertEquals(5, entries.size());
		assertTrue(entries.contains(WIN7 + ".vbox.log.html"));
		assertTrue(shareVisible(logs));

		// Saving again writes no new file and reports where the existing zip lives.
		shadowOf(logs).clickMenuItem(R.id.log_save);
		TextView error = (TextView) logs.findViewById(R.id.error_text);
		assertEquals("The logs are already saved in " + zip.getAbsolutePath(), error.getText().toString());

		shadowOf(logs).clickMenuItem(R.id.log_share);
		Intent share = shadowOf(logs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/zip", share.getType());
		assertEquals(Uri.fromFile(zip), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// Reset deletes the zip and clears mLastSavedFile, which also hides share.
		shadowOf(logs).clickMenuItem(R.id.log_reset);
		assertFalse(zip.exists());
		assertNull(logs.mLastSavedFile);
		assertFalse(shareVisible(logs));
	}

	@Test
	public void aPageLoadsAgainWhenItsLogGrows() throws Exception {
		int port = host(UBUNTU + "\tubuntu-server\tUbuntu (64 bit)\t0");
		HostListActivity hosts = Robolectric.setupActivity(HostListActivity.class);
		fillHostDialog(hosts, "lab", "127.0.0.1", port, USER, PASSWORD);
		waitUntil(() -> !hosts.isPending());
		shadowOf(hosts).clickMenuItem(R.id.action_log);
		waitUntil(() -> !hosts.isPending());
		LogActivity logs = Robolectric.buildActivity(LogActivity.class, shadowOf(hosts).getNextStartedActivity()).setup().get();
		waitUntil(() -> logs.mLastSavedFile != null);

		// A refresh from the host list runs the guest listing again, and the open SSH page must
		// reload with it.
		shadowOf(hosts).clickMenuItem(R.id.action_guest_refresh);
		File html = new File(Utils.getCacheDir(), "127.0.0.1-" + port + ".ssh.log.html");
		waitUntil(() -> {
			try {
				// Two or more occurrences of the command split the text into more than two parts;
				// a single occurrence gives exactly two.
				return read(html).split("VBoxManage list runningvms").length > 2;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}
}
