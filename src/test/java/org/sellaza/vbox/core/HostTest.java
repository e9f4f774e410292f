/*
 * Checks that a Host survives a save to a Bundle and load back field for field, and that an empty
 * Bundle loads as null. It also checks that the log list entries a host builds parse back into
 * LogInfo.
 */
package org.sellaza.vbox.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostTest {
	@Test
	public void bundleRoundTripKeepsTheWholeHost() {
		Host host = Host.load(new Host(7, "lab", "10.0.0.5", 2222, "root", "pw").save(new Bundle()));
		assertEquals(7, host.id);
		assertEquals("lab", host.hostname);
		assertEquals("10.0.0.5", host.address);
		assertEquals(2222, host.port);
		assertEquals("root", host.username);
		assertEquals("pw", host.password);
		// An empty Bundle loads as no host rather than a blank one.
		assertNull(Host.load(new Bundle()));
	}

	@Test
	public void logListEntriesParseBackAndOtherTextDoesNot() {
		Host host = new Host(1, "lab", "127.0.0.1", 22, "root", "pw");
		VirtualMachine vm = new VirtualMachine();
		vm.name = "web";
		vm.uuid = "ab12";
		// generateLogInfo is called on the guest before getLogList, which then yields three
		// entries with this guest's at index 2.
		vm.generateLogInfo();
		List<VirtualMachine> guests = new ArrayList<VirtualMachine>();
		guests.add(vm);
		host.guests = guests;
		List<String> list = host.getLogList();
		assertEquals(3, list.size());
		LogInfo guestLog = LogInfo.parse(list.get(2));
		assertEquals("VBox.log (web)", guestLog.title);
		// The location is built from the uuid plus ".vbox.log", while the title uses the guest's
		// name.
		assertEquals("ab12.vbox.log", guestLog.location);
		assertEquals("VBoxSVC.log", LogInfo.parse(list.get(1)).title);
		// Text that is not a log entry and null both parse to null.
		assertNull(LogInfo.parse("no log here"));
		assertNull(LogInfo.parse(null));
	}
}
