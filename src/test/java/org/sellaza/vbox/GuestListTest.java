package org.sellaza.vbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.sellaza.vbox.AppDriver.*;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuestListTest {
	private HostListActivity mActivity;
	private GuestListFragment mList;

	private void open(String password, String... guests) throws Exception {
		int port = host(guests);
		mActivity = Robolectric.setupActivity(HostListActivity.class);
		fillHostDialog(mActivity, "lab", "127.0.0.1", port, USER, password);
		waitUntil(() -> !mActivity.isPending());
		mList = guestList(mActivity);
	}

	private View row(int position) {
		ListView list = mList.getListView();
		return mList.mAdapter.getView(position, null, list);
	}

	@Test
	public void listsTheHostsGuestsSortedByName() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("guests_sort_by", "2").commit();
		open(PASSWORD, WIN7 + "\tWin7\tWindows 7 (64 bit)\t0", UBUNTU + "\tubuntu-server\tUbuntu (64 bit)\t1");
		assertEquals(2, mList.mAdapter.getCount());
		View ubuntu = row(0);
		assertEquals("ubuntu-server", ((TextView) ubuntu.findViewById(R.id.guest_text)).getText().toString());
		assertEquals(2130837651, shadowOf(((ImageView) ubuntu.findViewById(R.id.guest_image)).getDrawable()).getCreatedFromResId());
		assertTrue(((CompoundButton) ubuntu.findViewById(R.id.guest_power)).isChecked());
		View win7 = row(1);
		assertEquals("Win7", ((TextView) win7.findViewById(R.id.guest_text)).getText().toString());
		assertFalse(((CompoundButton) win7.findViewById(R.id.guest_power)).isChecked());
	}
}
