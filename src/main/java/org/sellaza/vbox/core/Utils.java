/*
 * Keeps the app-wide Android context, resources and preferences in static fields and builds
 * helpers on them. The helpers cover paths, connectivity, strings, stream and file I/O, a
 * rate-the-app prompt, and share and feedback intents. init must run first: every other method
 * except streamToString and writeToFile reads a field that init sets. The rating flow stores
 * counters and dates in the default SharedPreferences. app_launched decides when to call
 * showRateDialog, and callRate records when and for which versionCode the user went to rate.
 */
package org.sellaza.vbox.core;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.acra.ACRA;
import org.sellaza.vbox.R;

public final class Utils {
    private static final String TAG = "Utils";

    /**
     * Set only by init and read through the static members; each is null until init runs, and
     * sContext also starts activities and builds dialogs.
     */
    private static Context sContext;
    private static String sCacheDir;
    private static String sFilesDir;
    private static String sLogTemplate;
    private static ConnectivityManager sConnectManager;
    private static Resources sResources;
    private static PackageInfo sPackageInfo;

    static SharedPreferences sSharedPrefs;

    private static final String LOG_TEMPLATE_FILENAME = "log_template.html";

    private static final String APP_TITLE = "VBoxManage Android";
    private static final int LAUNCHES_UNTIL_PROMPT = 10;
    private static final int DAYS_UNTIL_PROMPT = 3;

    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_LAST_REMIND_DATE = "last_remind_date";
    private static final String KEY_DONT_SHOW_AGAIN = "dont_show_again";
    private static final String KEY_LAST_RATE_DATE = "last_rate_date";
    private static final String KEY_LAST_RATE_VERSION = "last_rate_version";

    public static void init(Context context) {
        sContext = context;
        sCacheDir = context.getCacheDir().getAbsolutePath();
        sFilesDir = context.getFilesDir().getAbsolutePath();
        sConnectManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        sResources = context.getResources();

        try {
            InputStream template = context.getAssets().open(LOG_TEMPLATE_FILENAME);
            try {
                sLogTemplate = streamToString(template);
            } finally {
                template.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // If the asset cannot be read, the template falls back to the bare ${LOG} placeholder,
            // so getLogTemplate is non-null after init.
            sLogTemplate = "${LOG}";
        }

        try {
            sPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        sSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getCacheDir() {
        return sCacheDir;
    }

    public static String getFilesDir() {
        return sFilesDir;
    }

    public static boolean isOnline() {
        NetworkInfo nwInfo = sConnectManager.getActiveNetworkInfo();
        return (nwInfo != null && nwInfo.isConnectedOrConnecting());
    }

    public static String getString(int resId) {
        return sResources.getString(resId);
    }

    public static Resources getResources() {
        return sResources;
    }

    public static String getLogTemplate() {
        return sLogTemplate;
    }

    public static SharedPreferences getSharedPreferences() {
        return sSharedPrefs;
    }

    public static PackageInfo getPackageInfo() {
        return sPackageInfo;
    }

    public static String streamToString(InputStream input) throws IOException {
        // Reads 4096-char chunks with the platform default charset until read returns -1; it does
        // not close the stream, so the caller must.
        InputStreamReader isr = new InputStreamReader(input);
        char[] buf = new char[4096];
        StringBuilder result = new StringBuilder();
        while(true) {
            int read = isr.read(buf);
            if(read < 0) break;
            result.append(buf, 0, read);
        }
        return result.toString();
    }

    public static void writeToFile(String fileName, String content) throws IOException {
        File file = new File(fileName);
        // fileName needs a directory part, because getParentFile returns null for a bare name. An
        // existing file is overwritten, not appended to.
        if(!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileWriter fw = new FileWriter(fileName);
        fw.write(content);
        fw.close();
    }

    /**
     * Meant to run once per launch. It counts launches, records the first remind date and shows
     * the rate dialog when every condition holds. For example, on launch 10 with the remind date 4
     * days back, versionCode 5 and nothing stored for the last rating (0), every check passes.
     */
    public static void app_launched() {
        // Once the don't-show-again flag is true, launches are not even counted.
        if(sSharedPrefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) { return ; }

        // Increment launch counter
        SharedPreferences.Editor editor = sSharedPrefs.edit();
        long now = System.currentTimeMillis();
        int versionCode = getPackageInfo().versionCode;
        long launch_count = sSharedPrefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        editor.putLong(KEY_LAUNCH_COUNT, launch_count);

        // Get date of first launch and record it
        long last_remind_date = sSharedPrefs.getLong(KEY_LAST_REMIND_DATE, 0);
        // A stored 0 means no date yet, so the first launch starts the waiting period at now.
        if(last_remind_date == 0) {
            editor.putLong(KEY_LAST_REMIND_DATE, now);
            last_remind_date = now;
        }
        // The count and date are committed before the checks, so they persist whether or not the
        // dialog shows.
        editor.commit();

        // Wait at least n days before opening
        long last_rate_date = sSharedPrefs.getLong(KEY_LAST_RATE_DATE, 0);
        int last_rate_version = sSharedPrefs.getInt(KEY_LAST_RATE_VERSION, 0);
        if(launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // The day term uses int arithmetic: 3 days is 259,200,000 ms, which fits in an int.
            // The 30-day term needs 30L, because 2,592,000,000 ms would overflow an int.
            if(now > last_remind_date + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000 &&
               versionCode > last_rate_version &&
               now > last_rate_date + 30L * 24 * 60 * 60 * 1000  //30 days have elapsed since the last rating.
               ) {
                showRateDialog();
            }
        }
    }

    public static void callRate() {
        try {
            sContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + sContext.getPackageName())));

            // save current date in shared preferences
            SharedPreferences.Editor editor = sSharedPrefs.edit();
            editor.putLong(KEY_LAST_RATE_DATE, System.currentTimeMillis());
            editor.putInt(KEY_LAST_RATE_VERSION, getPackageInfo().versionCode);
            editor.commit();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ACRA.getErrorReporter().handleSilentException(e);
        }
    }

    public static void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(sContext);
        builder.setTitle(getString(R.string.rate_title).replace("${APP_TITLE}", APP_TITLE));
        builder.setMessage(getString(R.string.rate_content).replace("${APP_TITLE}", APP_TITLE));
        builder.setPositiveButton(getString(R.string.btn_rate), new RateClickListener());
        builder.setNeutralButton(R.string.btn_remind, new RemindLaterClickListener());
        builder.setNegativeButton(R.string.btn_never, new NeverShowClickListener());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void shareWithFriends() {
        final Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content));
        sContext.startActivity(Intent.createChooser(share, getString(R.string.share_title)));
    }

    public static void sendFeedback() {
        final Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("message/rfc822");
        share.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
        // ${APP_VERSION} becomes the version name, with the code in brackets in the body.
        // ${OS_VERSION} becomes the Android release and SDK level, ${LOCALE} the three-letter
        // language and country codes, and ${DEVICE} the brand and model.
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject).replace("${APP_VERSION}", getPackageInfo().versionName));
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_content).replace("${APP_VERSION}", getPackageInfo().versionName + "  [" + getPackageInfo().versionCode + "]")
                                                     .replace("${OS_VERSION}", Build.VERSION.RELEASE + "  [" + Build.VERSION.SDK_INT + "]")
                                                     .replace("${LOCALE}", Locale.getDefault().getISO3Language() + "_" + Locale.getDefault().getISO3Country())
                                                     .replace("${DEVICE}", Build.BRAND + " - " + Build.MODEL));
        sContext.startActivity(Intent.createChooser(share, getString(R.string.feedback_menu_item_title)));
    }
}
