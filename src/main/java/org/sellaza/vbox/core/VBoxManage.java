/*
 * Controls a VirtualBox host by filling VBoxManage shell command templates, running them over an
 * SshClient and parsing their text output. open must connect the client before any command method
 * runs, and each remote call is wrapped in Analytics events and Timing spans. listGuests turns
 * `"name" {uuid}` lines into VirtualMachine objects and caches the full list in mGuests. A later
 * running-VM listing only flips isRunning on those cached objects, so updateGuests must run before
 * updateRunningGuests. Errors reported by a command on stderr are kept in mLastError for
 * getLastError rather than thrown, while SSH and I/O failures reach the caller as exceptions.
 */
package org.sellaza.vbox.core;

import android.annotation.TargetApi;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.jcraft.jsch.JSchException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.sellaza.vbox.Analytics;
import org.sellaza.vbox.Timing;

public class VBoxManage {
	/**
	 * Codes for list and listGuests, numbered 0 to 4, each selecting one `VBoxManage list`
	 * subcommand. They share values with the control codes below, so OP_LIST_BRIDGED_IFS and
	 * OP_RESET are both 2; a code is only meaningful to the method it is passed to.
	 */
	public static final int OP_LIST_VMS = 0;
	public static final int OP_LIST_RUNNING_VMS = OP_LIST_VMS + 1;
	public static final int OP_LIST_BRIDGED_IFS = OP_LIST_VMS + 2;
	public static final int OP_LIST_HOST_INFO = OP_LIST_VMS + 3;
	public static final int OP_LIST_SYSTEM_PROPERTIES = OP_LIST_VMS + 4;

	/**
	 * Return values of control and fillDetails; when ERROR_FAILED is returned, the details are in
	 * mLastError.
	 */
	public static final int NO_ERROR = 0;
	public static final int ERROR_FAILED = -1;

	public static final int STATUS_UNKNOWN = 4;
	public static final int STATUS_VM_UP = 2;
	public static final int STATUS_SERVER_UP = 1;
	public static final int STATUS_OK = 3;

	/**
	 * controlvm action codes 2 to 6, turned into VBoxManage keywords by getControlOp when control
	 * builds its command.
	 */
	public static final int OP_RESET = 2;
	public static final int OP_POWEROFF = 3;
	public static final int OP_ACPI_POWER_BUTTON = 4;
	public static final int OP_ACPI_SLEEP_BUTTON = 5;
	public static final int OP_SAVESTATE = 6;

	/**
	 * startvm codes 10 to 12. They do not overlap the action codes, which lets isPowerOn route
	 * them to startvm.
	 */
	public static final int OP_START_GUI = 10;
	public static final int OP_START_HEADLESS = 11;
	public static final int OP_START_SDL = 12;

	private static final String TAG = "VBoxManage";
	/**
	 * Templates whose ${...} placeholders are filled with String.replace. That call replaces every
	 * occurrence, which CMD_SCREENSHOT needs because ${GUID} appears in it four times.
	 */
	private static final String CMD_LIST_VM = "VBoxManage list ${OP}";
	private static final String CMD_SHOWVMINFO = "VBoxManage showvminfo ${GUID}";
	private static final String CMD_READ_VM_LOG = "VBoxManage showvminfo ${GUID} --log ${INDEX}";
	private static final String CMD_START_VM = "VBoxManage startvm ${GUID} --type ${TYPE}";
	private static final String CMD_CONTROL_VM = "VBoxManage controlvm ${GUID} ${OP}";
	/**
	 * Writes the PNG to a temporary file on the host, prints it as base64 so it can travel over
	 * stdout as text, and then deletes the file. The && chain stops at the first step that fails.
	 */
	private static final String CMD_SCREENSHOT = "VBoxManage controlvm ${GUID} screenshotpng /tmp/${GUID}.png && base64 /tmp/${GUID}.png && rm /tmp/${GUID}.png";
	private static final String CMD_READ_VBOXSVC_LOG = "cat ~/.VirtualBox/VBoxSVC.log";
	/**
	 * Must match a whole line. For example, `"Ubuntu" {a1b2-c3d4}` yields group 1 "Ubuntu" and
	 * group 2 "a1b2-c3d4". A name that contains a double quote, or trailing text after the brace,
	 * makes the line fail to match.
	 */
	private static final Pattern PATTERN_VM_LIST = Pattern
			.compile("\"([^\"]+)\"\\s+\\{([0-9a-fA-F-]+)\\}");
	/**
	 * Samples host metrics every second and keeps ten samples; getMetrics reads them back.
	 */
	private static final String CMD_METRICS_SETUP = "VBoxManage metrics setup --period 1 --samples 10";
	private static final String CMD_METRICS_QUERY = "VBoxManage metrics query";
	private SshClient mClient;
	/**
	 * Text of the last reported command error. control and fillDetails reset it to null on
	 * success, but list never clears it.
	 */
	private String mLastError;

	/**
	 * Cache of the full VM list. It is null until a listGuests(OP_LIST_VMS) call finishes and is
	 * replaced, not merged, on each such call.
	 */
	private List<VirtualMachine> mGuests;

	public VBoxManage(SshClient client) {
		mClient = client;
		mLastError = null;
		mGuests = null;
	}

	public void open() throws JSchException, IOException {
		mClient.connect();
	}

	public void close() {
		if (mClient != null) {
			mClient.disconnect();
		}
	}

	public boolean isConnected() {
		if (mClient != null) {
			return mClient.isConnected();
		} else {
			return false;
		}
	}

	/**
	 * Reads only the cached isRunning flags and makes no remote call. It returns false before the
	 * first listing and when the list is empty.
	 */
	public boolean isAnyGuestRunning() {
		if (mGuests != null) {
			for (VirtualMachine guest : mGuests) {
				if (guest.isRunning) {
					return true;
				}
			}
		}
		return false;
	}

	public String getLastError() {
		return mLastError;
	}

	/**
	 * An unknown code throws IllegalArgumentException before any command is sent. stdout is
	 * returned even when stderr had text.
	 */
	protected String list(int type) throws JSchException, IOException {
		String command = null;
		switch (type) {
		case OP_LIST_VMS:
			command = CMD_LIST_VM.replace("${OP}", "vms");
			Analytics.event("vbox_control", "list", "vms", null);
			break;
		case OP_LIST_RUNNING_VMS:
			command = CMD_LIST_VM.replace("${OP}", "runningvms");
			Analytics.event("vbox_control", "list", "runningvms", null);
			break;
		case OP_LIST_BRIDGED_IFS:
			command = CMD_LIST_VM.replace("${OP}", "bridgedifs");
			Analytics.event("vbox_control", "list", "bridgedifs", null);
			break;
		case OP_LIST_HOST_INFO:
			command = CMD_LIST_VM.replace("${OP}", "hostinfo");
			Analytics.event("vbox_control", "list", "hostinfo", null);
			break;
		case OP_LIST_SYSTEM_PROPERTIES:
			command = CMD_LIST_VM.replace("${OP}", "systemproperties");
			Analytics.event("vbox_control", "list", "systemproperties", null);
			break;
		default:
			throw new IllegalArgumentException("Illegal OP:[" + type + "]");
		}

		Timing.begin("vbox_list");
		SshClient.CommandResult cmdResult = mClient.execute(command);
		Timing.end("vbox_list");
		// Stores stderr only when it is non-empty, so an error from an earlier call survives a
		// later successful listing.
		if (cmdResult.error.length() > 0) {
			mLastError = cmdResult.error;
		}
		return cmdResult.output;
	}

	/**
	 * Parses the listing one line at a time and logs and skips lines that do not match. Codes
	 * other than the two VM listings are parsed the same way but leave the cache unchanged.
	 */
	protected List<VirtualMachine> listGuests(int type) throws JSchException, IOException {
		List<VirtualMachine> ret = new ArrayList<VirtualMachine>();
		BufferedReader reader = new BufferedReader(new StringReader(list(type)),
				8192);
		String buf = null;
		while ((buf = reader.readLine()) != null) {
			Matcher matcher = PATTERN_VM_LIST.matcher(buf);

			if (matcher.matches()) {
				VirtualMachine vm = new VirtualMachine();
				vm.name = matcher.group(1);
				vm.uuid = matcher.group(2);

				// Runs one extra showvminfo command per guest, so a full listing costs one SSH
				// command plus one per VM. The return value is ignored, so a VM whose details fail
				// keeps os_type 0.
				if (type == OP_LIST_VMS) {
					fillDetails(vm);
				}
				// Must come after name and uuid are set, because the log title and location are
				// built from them.
				vm.generateLogInfo();
				ret.add(vm);
			} else {
				Log.e(TAG, "list: wrong format: '" + buf + "'.");
			}
		}

		switch (type) {
		case OP_LIST_VMS:
			// The new objects start with isRunning false, so directly after updateGuests every
			// guest reads as stopped until updateRunningGuests runs.
			mGuests = ret;
			break;
		// Clears every cached flag and then sets those whose uuid appears in the running list. For
		// example, with A, B and C cached and only B listed, only B ends up true. mGuests must
		// already be filled.
		case OP_LIST_RUNNING_VMS: {
			// check which vm are running.
			for (VirtualMachine vm : mGuests) {
				vm.isRunning = false;
			}
			for (VirtualMachine vmOn : ret) {
				String uuid = vmOn.uuid;

				for (VirtualMachine vm : mGuests) {
					if (uuid.equals(vm.uuid)) {
						vm.isRunning = true;
					}
				}
			}
		}
		}
		return ret;
	}

	public void updateGuests() throws JSchException, IOException {
		listGuests(OP_LIST_VMS);
	}

	public void updateRunningGuests() throws JSchException, IOException {
		listGuests(OP_LIST_RUNNING_VMS);
	}

	public List<VirtualMachine> getGuests() {
		return mGuests;
	}

	/**
	 * Chooses startvm for start codes and controlvm otherwise. For example, OP_START_HEADLESS
	 * becomes `VBoxManage startvm <uuid> --type headless`. A code that is in neither group makes
	 * getControlOp throw IllegalArgumentException.
	 */
	public int control(VirtualMachine vm, int op) throws JSchException,
			IOException {

		String command = null;
		String key = null;
		if (isPowerOn(op)) {
			command = CMD_START_VM.replace("${TYPE}", getStartType(op));
			key = "vbox_power_on";
			Analytics.event("vbox_control", key, getStartType(op), null);
		} else {
			command = CMD_CONTROL_VM.replace("${OP}", getControlOp(op));
			key = "vbox_power_off";
			Analytics.event("vbox_control", key, getControlOp(op), null);
		}
		// Both templates contain ${GUID}, so it is filled in only after the template has been
		// chosen.
		command = command.replace("${GUID}", vm.uuid);
		Timing.begin(key);
		SshClient.CommandResult cmdResult = mClient.execute(command);
		Timing.end(key);

		Log.d(TAG, "controlvm : '" + cmdResult.output + "' : '"
				+ cmdResult.error + "'");

		// For power-off ops, error output containing "100%" is not treated
		// as an error.
		if (isPowerOff(op) && cmdResult.error.contains("100%")) {
			cmdResult.error = "";
		}

		// On failure, mLastError keeps stdout and stderr together, separated by a newline.
		if (cmdResult.error.length() > 0) {
			mLastError = cmdResult.output + "\n" + cmdResult.error;
			Analytics.event("vbox_error", key, cmdResult.error, null);
			return ERROR_FAILED;
		} else {
			mLastError = null;
			return NO_ERROR;
		}
	}

	/**
	 * Only the "Guest OS" line is used; it is mapped to os_type and os_family through OSType. A
	 * failed command leaves the VM untouched and returns ERROR_FAILED.
	 */
	protected int fillDetails(VirtualMachine vm) throws JSchException,
			IOException {

		Analytics.event("vbox_control", "vbox_show_vm_info", null, null);
		Timing.begin("vbox_show_vm_info");
		String command = CMD_SHOWVMINFO.replace("${GUID}", vm.uuid);
		SshClient.CommandResult cmdResult = mClient.execute(command);
		Timing.end("vbox_show_vm_info");
		if (cmdResult.error.length() > 0) {
			Analytics.event("vbox_error", "show_vm_info", cmdResult.error, null);
			mLastError = cmdResult.error;
			return ERROR_FAILED;
		}

		BufferedReader reader = new BufferedReader(new StringReader(
				cmdResult.output), 8192);
		String buf = null;
		while ((buf = reader.readLine()) != null) {
			// Only lines with exactly one colon are used. "Guest OS: Ubuntu (64-bit)" gives the
			// key "Guest OS" and the value "Ubuntu (64-bit)". Lines with more colons are skipped,
			// and so is "Foo:", because split drops the trailing empty string and leaves a length
			// of 1.
			String[] kv = buf.split(":");
			if (kv.length != 2) {
				continue;
			}

			String key = kv[0].trim();
			String value = kv[1].trim();

			if (key.equals("Guest OS")) {
				vm.os_type = OSType.getOsType(value);
				vm.os_family = OSType.getOsFamily(vm.os_type);
			}
		}

		mLastError = null;
		return NO_ERROR;
	}

	/**
	 * Reads log index 0 and returns the whole CommandResult as text rather than just stdout.
	 * mLastError is not touched.
	 */
	public String getVBoxLog(VirtualMachine vm) throws JSchException,
			IOException {
		Analytics.event("vbox_control", "vbox_read_vm_log", null, null);
		Timing.begin("vbox_read_vm_log");
		String command = CMD_READ_VM_LOG.replace("${GUID}", vm.uuid).replace(
				"${INDEX}", "0");
		SshClient.CommandResult cmdResult = mClient.execute(command);
		Timing.end("vbox_read_vm_log");
		return cmdResult.toString();
	}

	public String getVBoxSVCLog() throws JSchException, IOException {
		Analytics.event("vbox_control", "vbox_read_svc_log", null, null);
		Timing.begin("vbox_read_svc_log");
		SshClient.CommandResult cmdResult = mClient
				.execute(CMD_READ_VBOXSVC_LOG);
		Timing.end("vbox_read_svc_log");
		return cmdResult.toString();
	}

	/**
	 * Sets mLastError to stderr in every case, so after this call it holds whatever stderr was,
	 * possibly an empty string rather than null.
	 */
	public void enableMetrics() throws JSchException, IOException {
		Analytics.event("vbox_control", "vbox_enable_metrics", null, null);
		Timing.begin("vbox_enable_metrics");
		SshClient.CommandResult cmdResult = mClient
				.execute(CMD_METRICS_SETUP);
		Timing.end("vbox_enable_metrics");
        mLastError = cmdResult.error;
	}

	/**
	 * Sends an analytics event only when stderr is non-empty, but always copies stderr into
	 * mLastError, and returns stdout.
	 */
	public String getMetrics() throws JSchException, IOException {
		Analytics.event("vbox_control", "vbox_get_metrics", null, null);
		Timing.begin("vbox_get_metrics");
		SshClient.CommandResult cmdResult = mClient.execute(CMD_METRICS_QUERY);
		Timing.end("vbox_get_metrics");
		if (!TextUtils.isEmpty(cmdResult.error)) {
			Analytics.event("vbox_error", "vbox_get_metrics", cmdResult.error,
					null);
		}
		mLastError = cmdResult.error;
		return cmdResult.output;
	}

	/**
	 * android.util.Base64 requires API level 8. The method returns the decoded PNG bytes, or null
	 * with mLastError set when the result reports an error. Base64.decode throws
	 * IllegalArgumentException on malformed input.
	 */
	@TargetApi(8)
	public byte[] getScreenshot(VirtualMachine vm) throws JSchException,
			IOException {
		Analytics.event("vbox_control", "vbox_get_screenshot", null, null);
		Timing.begin("vbox_get_screenshot");
		byte[] ret = null;
		String command = CMD_SCREENSHOT.replace("${GUID}", vm.uuid);
		SshClient.CommandResult cmdResult = mClient.execute(command);
		Timing.end("vbox_get_screenshot");
		if (cmdResult.isError()) {
			Analytics.event("vbox_error", "vbox_get_screenshot",
					cmdResult.error, null);
			mLastError = cmdResult.error;
		} else {
			ret = Base64.decode(cmdResult.output, Base64.DEFAULT);
		}
		return ret;
	}

	/**
	 * Inverse of getControlOp. Matching is exact and case-sensitive, and any other keyword throws
	 * IllegalArgumentException.
	 */
	public static int parseControlOp(String op) {
		if (op.equals("reset")) {
			return OP_RESET;
		} else if (op.equals("poweroff")) {
			return OP_POWEROFF;
		} else if (op.equals("acpipowerbutton")) {
			return OP_ACPI_POWER_BUTTON;
		} else if (op.equals("acpisleepbutton")) {
			return OP_ACPI_SLEEP_BUTTON;
		} else if (op.equals("savestate")) {
			return OP_SAVESTATE;
		} else {
			throw new IllegalArgumentException("Illegal control op:[" + op + "]");
		}
	}

	public static String getControlOp(int op) {
		String ret = null;
		switch (op) {
		case OP_RESET:
			ret = "reset";
			break;
		case OP_POWEROFF:
			ret = "poweroff";
			break;
		case OP_ACPI_POWER_BUTTON:
			ret = "acpipowerbutton";
			break;
		case OP_ACPI_SLEEP_BUTTON:
			ret = "acpisleepbutton";
			break;
		case OP_SAVESTATE:
			ret = "savestate";
			break;
		default:
			throw new IllegalArgumentException("Illegal control op:[" + op
					+ "]");
		}
		return ret;
	}

	/**
	 * Inverse of getStartType. "gui", "sdl" and "headless" round-trip with OP_START_GUI,
	 * OP_START_SDL and OP_START_HEADLESS.
	 */
	public static int parseStartType(String op) {
		if (op.equals("gui")) {
			return OP_START_GUI;
		} else if (op.equals("sdl")) {
			return OP_START_SDL;
		} else if (op.equals("headless")) {
			return OP_START_HEADLESS;
		} else {
			throw new IllegalArgumentException("Illegal start op:[" + op + "]");
		}
	}

	public static String getStartType(int op) {
		String ret = null;
		switch (op) {
		case OP_START_GUI:
			ret = "gui";
			break;
		case OP_START_SDL:
			ret = "sdl";
			break;
		case OP_START_HEADLESS:
			ret = "headless";
			break;
		default:
			throw new IllegalArgumentException("Illegal start op:[" + op + "]");
		}
		return ret;
	}

	public static boolean isPowerOn(int op) {
		switch (op) {
		case OP_START_GUI:
		case OP_START_SDL:
		case OP_START_HEADLESS:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Tests values only, so list codes 2 to 4 also return true here, since OP_LIST_BRIDGED_IFS
	 * equals OP_RESET.
	 */
	public static boolean isPowerOff(int op) {
		switch (op) {
		case OP_RESET:
		case OP_POWEROFF:
		case OP_ACPI_POWER_BUTTON:
		case OP_ACPI_SLEEP_BUTTON:
		case OP_SAVESTATE:
			return true;
		default:
			return false;
		}
	}
}
