package org.sellaza.vbox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.sellaza.vbox.stubs.VBoxHost;

/**
 * Drives the app as a user does: the host stand-in, the Add Host dialog, and waiting for tasks.
 */
final class AppDriver {
	static final String USER = "vbox";
	static final String PASSWORD = "secret";
	static final String UBUNTU = "8d1f0c52-4a3b-4c1e-9f2d-1a2b3c4d5e6f";
	static final String WIN7 = "2b7e9a10-3c4d-4e5f-8a9b-0c1d2e3f4a5b";
	static final String OS2 = "5c6d7e8f-9a0b-4c1d-8e2f-3a4b5c6d7e8f";
	static File sHome;
	private static VBoxHost sHost;

	/**
	 * Starts the host stand-in once; each call gives it these guests (uuid, name, OS, running) anew.
	 */
	static int host(String... guests) throws Exception {
		if (sHost == null) {
			sHome = Files.createTempDirectory("vbox-home").toFile();
			sHost = new VBoxHost(0, USER, PASSWORD, sHome);
		}
		// Removes the .VirtualBox directory under the home, and waitFor blocks until rm ends,
		// before the guest file is rewritten.
		new ProcessBuilder("rm", "-rf", new File(sHome, ".VirtualBox").getPath()).start().waitFor();
		// Guests are written one per line with a trailing newline; with no arguments the file
		// holds just a newline.
		Files.write(new File(sHome, "guests").toPath(), (String.join("\n", guests) + "\n").getBytes());
		return sHost.getPort();
	}

	static String guests() throws IOException {
		return new String(Files.readAllBytes(new File(sHome, "guests").toPath()));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds, for 30 s at the most.
	 */
	static void waitUntil(BooleanSupplier condition) {
		// The deadline is fixed before the first check, so a condition that never holds fails
		// after about 30000 ms of 20 ms steps.
		long end = System.currentTimeMillis() + 30000;
		idle();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// Each pass sleeps 20 ms of real time for background threads, then advances the looper
			// clock by 20 ms and runs any delayed posts that fall due.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
		// Checked once more after the loop, so a timeout throws an AssertionError with this
		// message.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * Fills the open Add Host or Edit Host dialog and presses OK.
	 */
	static void fillHostDialog(HostListActivity activity, String name, String address, int port, String user, String password) {
		idle();
		EditHostFragment fragment = null;
		// The last EditHostFragment in the manager's list wins; if there is none, fragment stays
		// null and the getDialog call below throws a NullPointerException.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof EditHostFragment) {
				fragment = (EditHostFragment) f;
			}
		}
		AlertDialog dialog = (AlertDialog) fragment.getDialog();
		((EditText) dialog.findViewById(R.id.edit_hostname)).setText(name);
		((EditText) dialog.findViewById(R.id.edit_address)).setText(address);
		((EditText) dialog.findViewById(R.id.edit_port)).setText(String.valueOf(port));
		((EditText) dialog.findViewById(R.id.edit_username)).setText(user);
		((EditText) dialog.findViewById(R.id.edit_password)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the click lets work posted by the OK handler run before the caller
		// continues.
		idle();
	}

	static GuestListFragment guestList(HostListActivity activity) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// Only a resumed fragment counts, so guest lists that exist but are not resumed are
			// skipped; the method returns null when none is resumed.
			if (f instanceof GuestListFragment && f.isResumed()) {
				return (GuestListFragment) f;
			}
		}
		return null;
	}
}
