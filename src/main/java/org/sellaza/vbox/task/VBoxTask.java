/*
 * Base for the background jobs that talk to a VirtualBox host. run() starts the AsyncTask, and
 * onPreExecute and onPostExecute notify the listener on the UI thread. doInBackground checks
 * connectivity and an optional ping before calling the subclass's onBackground. Subclasses report
 * problems through the shared error string, and any exception from onBackground is turned into an
 * SSH error message.
 */
package org.sellaza.vbox.task;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.jcraft.jsch.JSchException;

import java.io.IOException;

import org.sellaza.vbox.HoneycombCompat;
import org.sellaza.vbox.OnTaskExecuteListener;
import org.sellaza.vbox.R;
import org.sellaza.vbox.core.Host;
import org.sellaza.vbox.core.IcmpClient;
import org.sellaza.vbox.core.Utils;
import org.sellaza.vbox.core.VBoxManage;

public abstract class VBoxTask extends AsyncTask<Void, Void, Void>
{
    protected OnTaskExecuteListener mListener;

    protected Host mHost;

    protected VBoxManage mVBox;

    private String mError;

    public VBoxTask(OnTaskExecuteListener listener, Host host, VBoxManage vbox)
    {
        mListener = listener;
        mHost = host;
        mVBox = vbox;

        mError = null;
    }

    protected void onPreExecute()
    {
        super.onPreExecute();

        if (mListener != null)
            mListener.onBegin();
    }

    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);

        if (mListener != null)
            mListener.onFinished();

        // The subclass hook runs after the listener has been told the task finished.
        onFinished();
    }

    protected Void doInBackground(Void... args)
    {
        try
        {
            // Without a network the task stops with the offline message, and onBackground never
            // runs.
            boolean online = Utils.isOnline();

            if (online)
            {
                // No ping needed if an SSH session is already active for this host
                if (!mVBox.isConnected())
                {
                    SharedPreferences pref = Utils.getSharedPreferences();
                    // The ping is on unless the user turned it off; an unset preference counts as
                    // true.
                    if (pref.getBoolean("ping_before_ssh", true))
                    {
                        String address = mHost.getIpAddress();
                        Log.i("VBoxTask", "[" + mHost.address + "] : " + address);
                        // A negative result means the host did not answer, and the task ends
                        // before any SSH work.
                        if (IcmpClient.ping(address) < 0)
                        {
                            setError(getPingErrorMessage());
                            return null;
                        }
                    }
                }

                onBackground();
            }
            else
            {
                setError(Utils.getString(R.string.error_offline_networking));
            }
        }
        catch (Exception e)
        {
            // This catch takes checked and runtime exceptions alike, replacing any error the
            // subclass set before failing.
            setError(getSshErrorMessage(e.getMessage()));
        }

        return null;
    }

    public void onFinished()
    {

    }

    protected abstract void onBackground() throws JSchException, IOException;

    public void run()
    {
        HoneycombCompat.execute(this);
    }

    protected void setError(String error)
    {
        mError = error;
    }

    protected String getError()
    {
        return mError;
    }

    /**
     * Null and an empty string both count as no error.
     */
    protected boolean isError()
    {
        return mError != null && mError.length() > 0;
    }

    protected VBoxManage getVBoxManage()
    {
        return mVBox;
    }

    /**
     * A host entered by name shows as the name followed by its resolved IP in parentheses; one
     * entered as an IP, or not yet resolved, shows only once.
     */
    protected String getAddress()
    {
        StringBuilder sb = new StringBuilder(mHost.address);
        if (mHost.ip != null && !mHost.isAddressValidIp())
            sb.append(" (" + mHost.ip.getHostAddress() + ")");
        return sb.toString();
    }

    protected String getPingErrorMessage()
    {
        return Utils.getString(R.string.error_ping).replace("${HOSTNAME}", mHost.hostname)
                .replace("${ADDRESS}", getAddress());
    }

    protected String getSshErrorMessage(String message)
    {
        // A null exception message fills the placeholder with an empty string.
        return Utils.getString(R.string.error_ssh_default).replace("${HOSTNAME}", mHost.hostname)
                .replace("${ADDRESS}", getAddress()).replace("${ERROR_MESSAGE}", message == null ? "" : message);
    }
}
