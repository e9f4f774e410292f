package org.sellaza.vbox;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import org.sellaza.vbox.core.Utils;
import org.sellaza.vbox.core.VBoxManage;
import org.sellaza.vbox.core.VirtualMachine;

/**
 * The power toggle of the tagged guest: on starts it with the start type from settings, off stops
 * it with the stop op. A state that the guest already has does nothing, as when a row is bound.
 */
class PowerToggleListener implements CompoundButton.OnCheckedChangeListener {
	private final GuestAdapter mAdapter;

	PowerToggleListener(GuestAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		VirtualMachine vm = (VirtualMachine) button.getTag();
		if (isChecked == vm.isRunning) {
			return;
		}
		SharedPreferences prefs = Utils.getSharedPreferences();
		int op = isChecked ? VBoxManage.parseStartType(prefs.getString("start_type", "headless"))
				: VBoxManage.parseControlOp(prefs.getString("stop_op", "poweroff"));
		mAdapter.mControl.control(vm, op);
	}
}
