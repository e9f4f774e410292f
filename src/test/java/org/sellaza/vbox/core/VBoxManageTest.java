/*
 * Checks VBoxManage's guest list parsing against fixed command output, through a client whose
 * execute returns that output for any command.
 */
package org.sellaza.vbox.core;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VBoxManageTest {
	/**
	 * Answers every command with the given output.
	 */
	private static SshClient answering(final String output) {
		return new SshClient("127.0.0.1", 22, "root", "pw") {
			@Override
			public CommandResult execute(String command) {
				CommandResult result = new CommandResult();
				result.output = output;
				// With empty error text, only the output reaches the parser.
				result.error = "";
				return result;
			}
		};
	}

	@Test
	public void listSkipsLinesThatAreNotGuests() throws Exception {
		// Of the four lines, the warning and the one with an unbalanced quote are skipped, leaving
		// web and db in their original order.
		VBoxManage vbox = new VBoxManage(answering("\"web\" {ab12-cd34}\nWARNING: something\n\"bad name {ef56}\n\"db\" {0f9e}"));
		List<VirtualMachine> guests = vbox.listGuests(VBoxManage.OP_LIST_VMS);
		assertEquals(2, guests.size());
		assertEquals("web", guests.get(0).name);
		assertEquals("0f9e", guests.get(1).uuid);
	}
}
