/*
 * Gives the ViewPager one GuestListFragment page per host, titled with the hostname. getItem
 * creates each page without a host, and instantiateItem sets the host every time the pager asks
 * for a page.
 */
package org.sellaza.vbox;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import java.util.List;

import org.sellaza.vbox.core.Host;

//
//  The main data adapter from hosts list to host list pages
//
public class HostPagerAdapter extends FragmentPagerAdapter {
	private static final String TAG = "HostPagerAdapter";
	/**
	 * May be null, as when the adapter is first built; getCount then reports no pages.
	 */
	private List<Host> mHosts; // the real data set

	public HostPagerAdapter(FragmentManager fm, List<Host> hosts) {
		super(fm);
		setHosts(hosts);
	}

	@Override
	public Fragment getItem(int position) {
		Log.d(TAG, "\t getItem("+ position +")");
		return new GuestListFragment();
	}

	//
	//  This function bind a fragment to actual data existed. 
	//
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.d(TAG, "\t instantiateItem("+ position +")");
		
		// super returns the fragment the FragmentManager already holds for this position when
		// there is one, so the host is set here rather than in getItem.
		Object obj = super.instantiateItem(container, position);
		Object result = obj;
		try {
			GuestListFragment fragment = (GuestListFragment)obj;
			if (mHosts.size() > 0) {
				fragment.setHost( mHosts.get(position) );
			} else {
				// With an empty host list, null is returned in place of the page.
				result = null;
			}
		} catch (ClassCastException e) {
			// Any object that is not a GuestListFragment is logged and returned without a host.
			Log.e(TAG, ""+ obj +" is not a 'GuestListFragment' object!");
		}

		return result;
	}
	
	@Override
	public int getItemPosition(Object obj) {
		// Reporting every page as gone makes notifyDataSetChanged rebuild all pages, so each one
		// is bound again to the host now at its position.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return mHosts != null ? mHosts.size() : 0 ;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return mHosts != null ? mHosts.get(position).hostname : super.getPageTitle(position) ;
	}
	
	public void setHosts(List<Host> hosts) {
		mHosts = hosts;
		notifyDataSetChanged();
	}
}
