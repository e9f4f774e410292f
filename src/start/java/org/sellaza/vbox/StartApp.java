package org.sellaza.vbox;

import static org.sellaza.vbox.AppDriver.*;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.sellaza.vbox.core.VirtualMachine;

/**
 * Starts the app as a phone starts it, under Robolectric: the Application class, then the launcher
 * activity. It types a host into the Add Host dialog, the host stand-in from stubs/ with its shipped
 * guests or the one given as -Dhost=user:password@address:port, and prints what the screen shows.
 * Not part of the test run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		String user = USER;
		String password = PASSWORD;
		String address = "127.0.0.1";
		int port;
		Matcher given = Pattern.compile("(.+?):(.*)@(.+):(\\d+)").matcher(System.getProperty("host", ""));
		if (given.matches()) {
			user = given.group(1);
			password = given.group(2);
			address = given.group(3);
			port = Integer.parseInt(given.group(4));
		} else {
			port = host(new String(Files.readAllBytes(Paths.get("stubs/host/guests"))).trim().split("\n"));
		}
		HostListActivity activity = Robolectric.setupActivity(HostListActivity.class);
		fillHostDialog(activity, address, address, port, user, password);
		waitUntil(() -> !activity.isPending());

		print(activity.findViewById(R.id.list_error));
		for (int i = 0; i < activity.mViewPager.getAdapter().getCount(); i++) {
			System.out.println("Host: " + activity.mViewPager.getAdapter().getPageTitle(i) + " (" + user + "@" + address + ":" + port + ")");
		}
		GuestListFragment guests = guestList(activity);
		print(guests.getView().findViewById(R.id.guest_error));
		for (int i = 0; i < guests.mAdapter.getCount(); i++) {
			View row = guests.mAdapter.getView(i, null, guests.getListView());
			System.out.println("  Guest: " + ((VirtualMachine) guests.mAdapter.getItem(i)).name + ", "
					+ (((CompoundButton) row.findViewById(R.id.guest_power)).isChecked() ? "running" : "stopped"));
		}
	}

	private static void print(View banner) {
		if (banner.getVisibility() == View.VISIBLE) {
			System.out.println("Error: " + ((TextView) banner).getText());
		}
	}
}
