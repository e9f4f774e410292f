package org.sellaza.vbox;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.sellaza.vbox.core.Host;
import org.sellaza.vbox.core.LogInfo;
import org.sellaza.vbox.core.Logger;
import org.sellaza.vbox.core.Utils;

/**
 * Shows one pager page per log of a host. It also counts pending tasks for its pages, and saves
 * and shares the logs as a zip.
 */
public class LogActivity extends ActionBarActivity
        implements OnErrorListener, OnTaskExecuteListener {
    private static final String TAG = "LogActivity";

    private Host mHost;
    private List<LogInfo> mLogs;
    private LogAdapter mAdapter;
    private ViewPager mPager;
    private PagerTabStrip mPagerStrip;
    private ShareActionProvider mProvider;
    private TextView mErrorText;
    /**
     * Counts tasks that called onBegin and have not yet called onFinished. The automatic zip save
     * runs only when this drops back to zero.
     */
    private int mPending = 0;

    /**
     * Zip written by the last successful save. It is null until a save completes, or after a
     * reset.
     */
    File mLastSavedFile = null;
    /**
     * Once set, onDestroy keeps the zip on disk. Otherwise a zip written by the automatic save is
     * deleted with the activity.
     */
    private boolean mUserClickedSave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the request throws.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_log);
        setSupportProgressBarIndeterminateVisibility(false);

        // retrieve the widgets
        mPager = (ViewPager) findViewById(R.id.log_pager);
        mPagerStrip = (PagerTabStrip) findViewById(R.id.log_pager_tab);
        mErrorText = (TextView) findViewById(R.id.error_text);
        mErrorText.setVisibility(View.GONE);
        mErrorText.setOnClickListener(new LogActivityErrorClickListener(this));

        Utils.init(this);

        // obtain the information assigned to this activity
        Intent msg = getIntent();
        mHost = Host.load(msg.getBundleExtra("host"));

        // retrieve the log-list
        List<String> tmp = msg.getStringArrayListExtra("logs");
        // Entries that LogInfo.parse rejects with null are dropped, so page positions follow the
        // parsed list rather than the raw extra.
        mLogs = new ArrayList<LogInfo>();

        // parse each string into a 'LogInfo' object
        if (tmp != null) {
            LogInfo lInfo;

            for (String str : tmp) {
                // try to parse the string as a LogInfo object
                lInfo = LogInfo.parse(str);

                // if it was valid, add it to the list
                if (lInfo != null)
                    mLogs.add(lInfo);
            }
        }

        // initialize the log-adapter
        mAdapter = new LogAdapter(getSupportFragmentManager(), mLogs);

        // prepare the adapter for the pager & the pager-strip
        mPager.setAdapter(mAdapter);
        mPagerStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mPagerStrip.setTabIndicatorColorResource(R.color.fire);

        setTitle(getTitle() + "  -  " + mHost.hostname);
        getSupportActionBar().show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Only the automatically written zip is removed; a zip the user explicitly saved stays.
        if (!mUserClickedSave && mLastSavedFile != null && mLastSavedFile.exists())
            mLastSavedFile.delete();

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate the menu; this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.options_log, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;

        // handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // respond to the action bar's Up/Home button
                finish();
                break;
            case R.id.log_save:
                // Set before saving so the zip survives onDestroy, even if it was already written
                // automatically.
                mUserClickedSave = true;
                // If a zip already exists, this only reports its path instead of writing a new
                // one.
                runSaveLog(generateLogFilename(), true);
                break;
            // Forgets the zip so a later save writes a fresh one. Because the adapter returns
            // POSITION_NONE, every page is then rebuilt.
            case R.id.log_reset:
                // delete the last saved file
                if (mLastSavedFile != null) {
                    if (mLastSavedFile.exists())
                        mLastSavedFile.delete();

                    mLastSavedFile = null;
                }

                // notify our adapter
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.log_share:
                Intent intent = createShareIntent();

                // createShareIntent returns null while no zip has been saved.
                if (intent != null)
                    startActivity(Intent.createChooser(intent, null));

                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }

        return success;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // get the share item
        MenuItem shareMenu;
        boolean enableShare = false;

        // check whether the last file was successfully saved
        if (mLastSavedFile != null && mLastSavedFile.length() > 0L)
            enableShare = true;

        // retrieve the menu item to be used
        shareMenu = menu.findItem(R.id.log_share);

        if (shareMenu != null)
            shareMenu.setVisible(enableShare);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onError(CharSequence err) {
        // determine what to do with the error
        // 1 - show it as the current error message
        if (err != null && err.length() > 0) {
            // set the error text
            mErrorText.setText(err);

            // make sure the text is visible
            mErrorText.setVisibility(View.VISIBLE);

            // find the fade-in animation
            Animation an = AnimationUtils.loadAnimation(getBaseContext(),
                    android.R.anim.fade_in);

            // start the fade-in animation
            if (an != null) {
                mErrorText.startAnimation(an);
            }
        }
        // 2 - remove the current error text and start the fade-out animation
        else {
            Animation an = AnimationUtils.loadAnimation(getBaseContext(),
                    android.R.anim.fade_out);

            if (an != null) {
                mErrorText.startAnimation(an);
                mErrorText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The timestamp uses hh, a 12-hour clock with no AM/PM marker.
     */
    private String generateLogFilename() {
        // create the filename for the log (should look like 
        // this: 'Log.<address>-<port>_<timestamp>.zip'
        String timestamp = DateFormat.format(
                "yyyy-MM-dd_hh.mm.ss", Calendar.getInstance().getTimeInMillis())
                .toString();
        return "Log." + mHost.address + "-" + mHost.port + "_"
                + timestamp + ".zip";
    }

    /**
     * Writes "<location>.html" into dir for each log, converted from the cached file of the same
     * name. A failed conversion is printed and its html removed, so the zip step fails on that log
     * instead of packing an older copy; the remaining logs still run.
     */
    private void saveLogs(File dir) {
        // check if we have a valid list
        if (mLogs != null) {
            // iterate over the list
            String tmp;
            File cacheFile;
            File htmlFile;

            for (LogInfo logInfo : mLogs) {
                tmp = logInfo.location;

                // the cached version of the log
                cacheFile = new File(Utils.getCacheDir(), tmp);

                // this is the path of the html file that will be created
                htmlFile = new File(dir, tmp + ".html");

                // create the html-file form the cache-file
                try {
                    Logger.convertToHtml(
                            cacheFile.getAbsolutePath(), htmlFile.getAbsolutePath());
                } catch (IOException e) {
                    // output stack trace, and drop any older html so the zip step cannot pack it
                    e.printStackTrace();
                    htmlFile.delete();
                }
            }
        }
    }

    /**
     * Converts the logs to html in the cache directory, then zips them into the external
     * directory. Any IOException goes to the caller.
     */
    final void saveLogsToZip(String filename) throws IOException {
        // these will need to be closed
        ZipOutputStream zipStream = null;

        File zipFile;

        // create 'html' files out of the cached logs
        saveLogs(new File(Utils.getCacheDir()));

        // and write them into the given zip file
        zipFile = new File(HoneycombCompat.getExternalDirectory(), filename);
        // Cleared first so an exception part-way leaves no reference to a partial zip.
        // mLastSavedFile is set only after every entry is written.
        mLastSavedFile = null;

        try {
            // open the zip stream
            zipStream = new ZipOutputStream(new FileOutputStream(zipFile));

            // go over the list of logs
            String tmp;
            File cacheFile;
            byte buffer[] = new byte[8192];

            for (LogInfo logInfo : mLogs) {
                tmp = logInfo.location;

                // the cached version of the log
                cacheFile = new File(Utils.getCacheDir(), tmp);

                // check if we can read the file
                if (cacheFile.canRead()) {
                    // switch to the "html" file
                    cacheFile = new File(Utils.getCacheDir(), tmp + ".html");

                    // add the file to the zip-file
                    zipStream.putNextEntry(new ZipEntry(cacheFile.getName()));

                    // add the contents to the entry
                    FileInputStream inStream = null;
                    int read = 0;

                    try {
                        // attempt to open the stream
                        inStream = new FileInputStream(cacheFile);

                        // read returns -1 at end of stream, which ends the copy.
                        while ((read = inStream.read(buffer)) > 0)
                            zipStream.write(buffer, 0, read);

                    } finally {
                        // make sure to close the stream
                        if (inStream != null)
                            inStream.close();
                    }

                    // close the entry
                    zipStream.closeEntry();

                    // display the information
                    Log.v("saveLogsToZip", "\t added file [" + cacheFile.getName() + "]");
                }
            }

            mLastSavedFile = zipFile;
        } finally {
            if (zipStream != null) {
                try {
                    zipStream.close();
                } catch (IOException e) {
                    // the zip is incomplete: it is not recorded as saved, and the caller is told
                    e.printStackTrace();
                    mLastSavedFile = null;
                    throw e;
                }
            }
        }

        // inform about the completion
        Log.d("saveLogsToZip", "Wrote to zip [" + zipFile + "].");
    }

    /**
     * Starts a background save only when no zip exists on disk yet. Otherwise it shows the
     * existing path in the error banner, but only if notifyUser is set.
     */
    private void runSaveLog(String filename, boolean notifyUser) {
        // check whether there's need to save to zip
        if (mLastSavedFile == null || !mLastSavedFile.exists()) {
            // instantiate an asynchronous 'storage' task
            LogSaveTask task = new LogSaveTask(this, filename, notifyUser);

            // execute the task
            task.execute();
        }
        // file already exists... inform the user
        else if (notifyUser) {
            String err = getString(R.string.err_file_exists);
            // The string resource must contain ${FILE}, or the message shows no path.
            err = err.replace("${FILE}", mLastSavedFile.getAbsolutePath());

            onError(err);
        }
    }

    /**
     * Returns null when no zip has been saved. Otherwise it returns a zip share intent pointing at
     * the saved file.
     */
    private Intent createShareIntent() {
        Intent intent = null;

        // check if there is a saved-file available
        if (mLastSavedFile != null) {
            // get a 'nice' notation of the current time
            String timestamp = DateFormat.format(
                    "yyyy-MM-dd hh:mm:ss",
                    Calendar.getInstance().getTimeInMillis()).toString();

            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);

            // create the intent used for sharing the file
            intent = builder.setType("application/zip")
                    .setSubject("Logs of '" + mHost.hostname + "' ("
                            + mHost.address + ":" + mHost.port + ") on [" + timestamp + "]")
                    .setStream(Uri.fromFile(mLastSavedFile))
                    .getIntent();
        }

        return intent;
    }

    @Override
    public boolean isPending() {
        return mPending > 0;
    }

    /**
     * Every onBegin needs exactly one matching onFinished. An unmatched one keeps the spinner on
     * and blocks the automatic save.
     */
    @Override
    public synchronized void onBegin() {
        mPending++;
        setSupportProgressBarIndeterminateVisibility(true);
    }

    @Override
    public synchronized void onFinished() {
        --mPending;

        // When the last pending task finishes, the logs are zipped silently, unless a zip was
        // already saved.
        if (!isPending()) {
            String filename;

            setSupportProgressBarIndeterminateVisibility(false);

            // check whether there's need to save to zip
            if (mLastSavedFile == null) {
                // execute the save-log task
                filename = generateLogFilename();

                // run to save the logs
                runSaveLog(filename, false);
            }
        }
    }
}
