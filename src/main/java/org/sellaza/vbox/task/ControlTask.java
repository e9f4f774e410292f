package org.sellaza.vbox.task;

import com.jcraft.jsch.JSchException;

import java.io.IOException;

import org.sellaza.vbox.OnTaskExecuteListener;
import org.sellaza.vbox.core.Host;
import org.sellaza.vbox.core.VBoxManage;
import org.sellaza.vbox.core.VirtualMachine;

/**
 * Applies one control operator to one guest. If the session is locked, it powers the guest off and
 * then retries the operator once.
 */
public class ControlTask extends VBoxTask
{
    protected static final String TAG = "ControlTask";

    private VirtualMachine mGuest;

    private int mOperator;

    public ControlTask(OnTaskExecuteListener listener, Host host, VBoxManage vbox, VirtualMachine guest, int operator)
    {
        super(listener, host, vbox);

        mGuest = guest;
        mOperator = operator;
    }

    protected void onBackground() throws JSchException, IOException
    {
        int code = mVBox.control(mGuest, mOperator);
        // The error is stored before the retry check because that check reads it through
        // getError(). It is cleared only if both retried calls return 0.
        setError(mVBox.getLastError());

        // If the session is already locked, power off first and then retry the original operation
        if (code != 0 && VBoxManage.isPowerOn(mOperator) && getError().contains("already locked")
                && mVBox.control(mGuest, VBoxManage.OP_POWEROFF) == 0 && mVBox.control(mGuest, mOperator) == 0)
        {
            setError(null);
        }
    }
}
