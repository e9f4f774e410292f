/*
 * Fetches a guest's screenshot as raw bytes through VBoxManage and saves them as a PNG file in the
 * app cache directory. Failures while fetching propagate to VBoxTask.doInBackground, which reports
 * them as an SSH error, while write failures are stored directly with setError.
 */
package org.sellaza.vbox.task;

import android.text.format.DateFormat;

import com.jcraft.jsch.JSchException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.sellaza.vbox.OnTaskExecuteListener;
import org.sellaza.vbox.core.Host;
import org.sellaza.vbox.core.Utils;
import org.sellaza.vbox.core.VBoxManage;
import org.sellaza.vbox.core.VirtualMachine;

public class ScreenshotTask extends VBoxTask
{
    private VirtualMachine mGuest;

    public ScreenshotTask(OnTaskExecuteListener listener, Host host, VBoxManage vbox, VirtualMachine guest)
    {
        super(listener, host, vbox);

        mGuest = guest;
    }

    protected void onBackground() throws JSchException, IOException
    {
        byte[] data = getVBoxManage().getScreenshot(mGuest);

        File file = getFile();
        try
        {
            FileOutputStream fos = new FileOutputStream(file);
            try
            {
                fos.write(data);
            }
            finally
            {
                // Closing in finally releases the file even when write throws; that IOException is
                // then caught below.
                fos.close();
            }
        }
        catch (IOException e)
        {
            setError(e.getLocalizedMessage());
        }
    }

    protected VirtualMachine getGuest()
    {
        return mGuest;
    }

    /**
     * Each call reads the current time, so a second call can name a different file. Address "srv",
     * port 22 and uuid "{a1}" give "srv-22_a1_" followed by the timestamp and ".png".
     */
    protected File getFile()
    {
        String fileName = mHost.address + "-" + mHost.port;
        fileName += "_" + mGuest.uuid.replace("{", "").replace("}", "");
        fileName += "_"
                + DateFormat.format("yyyy-MM-dd_hh.mm.ss", Calendar.getInstance().getTimeInMillis()).toString();
        fileName += ".png";

        return new File(Utils.getCacheDir(), fileName);
    }
}
