/*
 * Refreshes the host's guest data through VBoxManage: the full guest list only when requested,
 * then the running guests every time, and finally switches on metrics if any guest is running, the
 * same condition LogTask uses before collecting metrics.
 */
package org.sellaza.vbox.task;

import com.jcraft.jsch.JSchException;

import java.io.IOException;

import org.sellaza.vbox.OnTaskExecuteListener;
import org.sellaza.vbox.core.Host;
import org.sellaza.vbox.core.VBoxManage;

public class UpdateTask extends VBoxTask
{
    protected static final String TAG = "UpdateTask";

	private boolean mUpdateAll = true;

	public UpdateTask(OnTaskExecuteListener listener, Host host, VBoxManage vbox, boolean updateAllGuests)
    {
        super(listener, host, vbox);

        mUpdateAll = updateAllGuests;
    }

    protected void onBackground() throws JSchException, IOException
    {
    	VBoxManage vbox = getVBoxManage();

        if (mUpdateAll)
        {
            vbox.updateGuests();
        }

        vbox.updateRunningGuests();

        if (vbox.isAnyGuestRunning())
        {
            vbox.enableMetrics();
        }
    }
}
