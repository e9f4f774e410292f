// Stand-in for the ad service (see the README): it shows no ad.
package org.sellaza.vbox;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad and hides the ad's place.
 */
public final class Ads {
	public static void showAds(Activity activity, ViewGroup container) {
		container.setVisibility(View.GONE);
	}
}
