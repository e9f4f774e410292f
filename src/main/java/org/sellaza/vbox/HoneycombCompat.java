package org.sellaza.vbox;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Platform calls that differ from Honeycomb on.
 */
public final class HoneycombCompat {
	/**
	 * Runs the task in parallel with others where the platform allows it.
	 */
	@TargetApi(11)
	public static void execute(AsyncTask task) {
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
		} else {
			task.execute((Object[]) null);
		}
	}

	/**
	 * The public Download directory, made if it doesn't exist.
	 */
	public static File getExternalDirectory() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		return dir;
	}
}
