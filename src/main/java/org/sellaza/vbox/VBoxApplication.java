package org.sellaza.vbox;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Starts crash reporting (no report is sent anywhere) and analytics, and the start-up timing that
 * HostListActivity ends.
 */
@ReportsCrashes(formKey = "")
public class VBoxApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
		Analytics.init(this);
		Timing.begin("load_application");
	}
}
