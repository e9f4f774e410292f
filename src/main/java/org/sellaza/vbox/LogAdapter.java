/*
 * Supplies a ViewPager with one page per LogInfo in a shared list. getItem only creates an empty
 * LogFragment. instantiateItem binds that fragment to the log's location each time a page is
 * shown, and getPageTitle gives the log's title.
 */
package org.sellaza.vbox;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import java.util.List;

import org.sellaza.vbox.core.LogInfo;

public class LogAdapter extends FragmentPagerAdapter {
    private static final String TAG = "LogAdapter";

    // the store of the logs
    private List<LogInfo> mLogs;

    public LogAdapter(FragmentManager fm, List<LogInfo> logsList) {
        super(fm);

        // link to the list
        setList(logsList);
    }

    @Override
    public Fragment getItem(int ndx) {
        // display the log-information
        Log.i(TAG, "\t getItem(" + ndx + ")");

        return new LogFragment();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.i(TAG, "\t instantiateItem(" + container + ", " + position + ")");

        // The FragmentManager may hand back an existing fragment here instead of calling getItem,
        // so the location is set again afterwards on every call.
        Object fragment = super.instantiateItem(container, position);

        try {
            ((LogFragment) fragment).setLocation(
                    mLogs.get(position).location);
        } catch (ClassCastException e) {
            Log.e(TAG, fragment + " is not a 'LogFragment' object!");
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // the number of logs in the list
        return mLogs != null ? mLogs.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        Log.i(TAG, "\t getItemPosition(" + object + ") = "
                + POSITION_NONE);

        // Always answering POSITION_NONE makes notifyDataSetChanged discard and re-instantiate
        // every page.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int ndx) {
        return mLogs.get(ndx).title;
    }

    /**
     * Only the reference is stored, so later edits to the caller's list need notifyDataSetChanged.
     */
    public void setList(List<LogInfo> lst) {
        mLogs = lst;
    }
}
