/*
 * Copies server and guest logs from the host into local loggers, tagging each line with a
 * severity. onPreExecute, on the UI thread, creates the VBoxSVC logger and each guest's logger,
 * and creates the metrics logger only when a guest is running, clearing it otherwise. onBackground
 * then fetches each text through VBoxManage and feeds it line by line through writeLog and
 * guestLevel. Each fetch has its own try block, so one failure does not stop the rest, but
 * setError keeps only the last message.
 */
package org.sellaza.vbox.task;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;

import org.sellaza.vbox.OnTaskExecuteListener;
import org.sellaza.vbox.core.Host;
import org.sellaza.vbox.core.Logger;
import org.sellaza.vbox.core.VBoxManage;
import org.sellaza.vbox.core.VirtualMachine;

public class LogTask extends VBoxTask
{
    protected static final String TAG = "LogTask";

    public LogTask(OnTaskExecuteListener listener, Host host, VBoxManage vbox)
    {
        super(listener, host, vbox);
    }

    protected void onPreExecute()
    {
        super.onPreExecute();

        mHost.server_logs.svc.createLogger();
        // Metrics are collected only while a guest runs; clearing the logger here makes writeLog
        // skip the metrics text if a guest starts before onBackground checks again.
        if (mVBox.isAnyGuestRunning())
        {
            mHost.server_logs.metrics.createLogger();
        }
        else
        {
            mHost.server_logs.metrics.setLogger(null);
        }

        if (mHost.guests != null)
        {
            for (VirtualMachine guest : mHost.guests)
                guest.log.createLogger();
        }
    }

    protected void onBackground()
    {
        try
        {
            String logSVC = mVBox.getVBoxSVCLog();
            if (mHost.server_logs.svc != null)
            {
                writeLog(mHost.server_logs.svc.logger, logSVC);
            }
            else
            {
                Log.e(TAG, "mLogSVC is null");
            }
        }
        catch (Exception e)
        {
            setError(e.getMessage());
            e.printStackTrace();
        }

        if (mHost.guests != null)
        {
            for (VirtualMachine guest : mHost.guests)
            {
                // Guests without a logger are skipped, so no log is fetched for them.
                if (guest.log.logger == null)
                    continue;

                try
                {
                    String log = mVBox.getVBoxLog(guest);
                    if (guest.log != null)
                    {
                        writeLog(guest.log.logger, log);
                    }
                    else
                    {
                        Log.e(TAG, "guest.log[" + guest.name + "] is null");
                    }
                }
                catch (Exception e)
                {
                    setError(e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        if (mVBox.isAnyGuestRunning())
        {
            try
            {
                String metrics = mVBox.getMetrics();
                if (mHost.server_logs.metrics != null)
                {
                    writeLog(mHost.server_logs.metrics.logger, metrics);
                }
                else
                {
                    Log.e(TAG, "mLogMetrics is null");
                }
            }
            catch (Exception e)
            {
                setError(e.getMessage());
            }
        }
    }

    private void writeLog(Logger logger, String log)
    {
        // A null logger returns quietly, so callers can pass a logger that was never created.
        if (logger == null)
        {
            return;
        }

        try
        {
            // readLine splits on \n, \r or \r\n, so each log line gets its own level, and a
            // trailing line break adds no empty entry.
            BufferedReader reader = new BufferedReader(new StringReader(log), 4096);
            String line;
            while ((line = reader.readLine()) != null)
                logger.log(guestLevel(line), line);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Picks a level by case-insensitive keyword: "error" or "fail" gives LEVEL_ERROR, "warning"
     * gives LEVEL_WARNING, anything else gives LEVEL_PLAIN. For example, "Failed to lock" gives
     * LEVEL_ERROR.
     */
    private int guestLevel(String line)
    {
        // A fixed locale keeps matching independent of the device language; under a Turkish
        // locale, "FAIL" would lowercase with a dotless i and miss "fail".
        String text = line.toLowerCase(Locale.ENGLISH);

        // Error is tested first, so a line holding both words, such as "warning: write failed", is
        // logged as LEVEL_ERROR.
        if (text.contains("error") || text.contains("fail"))
        {
            return Logger.LEVEL_ERROR;
        }
        else if (text.contains("warning"))
        {
            return Logger.LEVEL_WARNING;
        }
        else
        {
            return Logger.LEVEL_PLAIN;
        }
    }
}
