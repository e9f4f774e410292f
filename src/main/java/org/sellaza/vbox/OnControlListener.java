/*
 * Callbacks for controlling a guest, refreshing, retrieving logs and taking screenshots.
 */
package org.sellaza.vbox;

import org.sellaza.vbox.core.VirtualMachine;

public interface OnControlListener {
    public void control(VirtualMachine guest, int op);

    public void update(boolean entirely);

    public void retrieveLog();

    public void getScreenshot(VirtualMachine virtualMachine);
}
