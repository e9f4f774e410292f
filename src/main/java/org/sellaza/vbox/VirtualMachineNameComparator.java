/*
 * Compares names with compareToIgnoreCase, so "alpha" and "Alpha" compare as equal.
 */
package org.sellaza.vbox;

import java.util.Comparator;

import org.sellaza.vbox.core.VirtualMachine;

/**
 * Orders guests by name, ignoring case.
 */
class VirtualMachineNameComparator implements Comparator<VirtualMachine> {
	@Override
	public int compare(VirtualMachine a, VirtualMachine b) {
		return a.name.compareToIgnoreCase(b.name);
	}
}
