/*
 * Gives -1, 0 or 1 from the numeric os_type fields, so guests of the same type compare as equal.
 */
package org.sellaza.vbox;

import java.util.Comparator;

import org.sellaza.vbox.core.VirtualMachine;

/**
 * Orders guests by their OS type.
 */
class OsTypeComparator implements Comparator<VirtualMachine> {
	@Override
	public int compare(VirtualMachine a, VirtualMachine b) {
		return a.os_type < b.os_type ? -1 : (a.os_type == b.os_type ? 0 : 1);
	}
}
