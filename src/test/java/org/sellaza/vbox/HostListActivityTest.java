package org.sellaza.vbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostListActivityTest {
	@Test
	public void firstRunShowsHostErrorAndAddDialog() {
		HostListActivity activity = Robolectric.setupActivity(HostListActivity.class);
		TextView error = (TextView) activity.findViewById(R.id.list_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(activity.getString(R.string.host_error), error.getText().toString());
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("HostList => Add Host"));
	}
}
