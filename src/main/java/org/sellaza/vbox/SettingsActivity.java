/*
 * Loads the preference screen from XML and makes this activity the click handler of the share and
 * feedback entries.
 */
package org.sellaza.vbox;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import org.sellaza.vbox.core.Utils;

/**
 * The preferences that the app reads, and the share and feedback entries.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Utils.init runs before the entries are set up, because their clicks call into Utils.
		Utils.init(this);
		addPreferencesFromResource(R.xml.preferences);
		findPreference("share_with_friends").setOnPreferenceClickListener(this);
		findPreference("send_feedback").setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Only the two entries registered in onCreate reach here, so any key other than
		// share_with_friends means feedback; returning true marks the click as handled.
		if ("share_with_friends".equals(preference.getKey())) {
			Utils.shareWithFriends();
		} else {
			Utils.sendFeedback();
		}
		return true;
	}
}
