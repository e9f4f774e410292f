package org.sellaza.vbox.task;

import com.jcraft.jsch.JSchException;

import java.io.IOException;

import org.sellaza.vbox.OnTaskExecuteListener;
import org.sellaza.vbox.core.Host;
import org.sellaza.vbox.core.VBoxManage;

/**
 * Refreshes guest state and turns on metrics collection while any guest is running.
 */
public class UpdateTask extends VBoxTask
{
    protected static final String TAG = "UpdateTask";

	private boolean mUpdateAll = true;

	public UpdateTask(OnTaskExecuteListener listener, Host host, VBoxManage vm, boolean updateAllGuests)
    {
        super(listener, host, vm);

        mUpdateAll = updateAllGuests;
    }

    protected void onBackground() throws JSchException, IOException
    {
    	VBoxManage vm = getVBoxManage();

        // The full guest list is reloaded only on request, but running state is refreshed every
        // time.
        if (mUpdateAll)
        {
            vm.updateGuests();
        }

        vm.updateRunningGuests();

        // This check comes after the running-state refresh, so it sees the current state.
        if (vm.isAnyGuestRunning())
        {
            vm.enableMetrics();
        }
    }
}
