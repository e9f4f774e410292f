package org.sellaza.vbox;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

import org.sellaza.vbox.core.DbDataSource;
import org.sellaza.vbox.core.Host;
import org.sellaza.vbox.core.Utils;

/**
 * Picks one of two layouts from the has_two_panes resource. Two-pane mode has a HostListFragment
 * plus a GuestListFragment added on each selection; otherwise a ViewPager shows one
 * GuestListFragment page per host.
 */
public class HostListActivity extends ActionBarActivity implements EditHostFragment.OnPositiveButtonClickedListener, HostListFragment.Callbacks, OnErrorListener, OnTaskExecuteListener {	
	private static final String TAG = "HostList";
	
	private static final int REQUEST_ADD_HOST = 1;
	private static final int REQUEST_EDIT_HOST = 2;
	
	private List<Host> mHosts;
	DbDataSource mDataSource;
	
	// Wide-screen layout support.
	private boolean mTwoPane = false;
	private HostListFragment mListFragment = null; // fragment for the first pane 
	
	// Adaptive-screen layout support.
	ViewPager mViewPager;
	private HostPagerAdapter mAdapter; // firstly created with an empty list.
	private PagerTabStrip mPagerStrip;
	private TextView mErrorText;
	
	/**
	 * Number of running tasks. Every onBegin needs a matching onFinished, or the progress spinner
	 * stays on.
	 */
	private int mPending = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature must be requested before setContentView; requesting it afterwards
		// throws. The spinner is then hidden until a task begins.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_host_list);
		setSupportProgressBarIndeterminateVisibility(false);

		// Init Utilities
		Utils.init(this);
		Utils.app_launched();

		// Database data source interface for management the list of hosts.
		mDataSource = new DbDataSource(getBaseContext());

		// wide screen & adaptive screen layout decision
		mTwoPane = getResources().getBoolean(R.bool.has_two_panes);
		
		// Dual-pane is controlled by the resources.
		if (mTwoPane) {
			mListFragment = (HostListFragment)getSupportFragmentManager().findFragmentById(R.id.hnd_drawer_container);
			// setActivateOnItemClick calls getListView, so the layout fragment's view must already
			// exist here.
			mListFragment.setActivateOnItemClick(true);
			// Fragments will be add in reaction to the onItemSelected event of the HostListFragment (callback).
		} else {
			// Firstly initializing a HostPagerAdapter with a empty list.
			mAdapter = new HostPagerAdapter(getSupportFragmentManager(), null);
			mViewPager = (ViewPager) findViewById(R.id.guest_pager);
			mViewPager.setAdapter(mAdapter);
			// Show a stripe for highlighting the current fragment.
			mPagerStrip = (PagerTabStrip) findViewById(R.id.pager_strip);
			mPagerStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
			mPagerStrip.setTabIndicatorColorResource(R.color.indicator);
		}
		
		// Also show an text to display the error messages.
		mErrorText = (TextView) findViewById(R.id.list_error);
		mErrorText.setVisibility(View.GONE);
		mErrorText.setOnClickListener(new HostListErrorClickListener(this));
		
		// Reset the title.
		setTitle("");
		
		// Initializing the list of hosts from database.
		updateDataSet();
		
		// For the 1st time you run application, show a dialog pop-out automatically to require a initialization of host configuration.
		if ( mHosts.isEmpty() ) {
			// Type 1 is add and 2 is edit, matching the switch in onPositiveButtonClicked.
			EditHostFragment.create(1, null).show(getSupportFragmentManager(), TAG + " => Add Host");
		}
		
		Timing.end("load_application");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Google Analytics activity start
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Google Analytics activity finish
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	protected void onDestroy() {
		mDataSource.close();
		
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.host_list_menu, menu);

		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Relies on mHosts, which updateDataSet in onCreate has loaded from the database.
		boolean has_hosts = mHosts.size() > 0 ;
		
		MenuItem item;
		item = menu.findItem(R.id.action_host_edit);
		if (item != null) {
			item.setVisible( has_hosts );
		}
		item = menu.findItem(R.id.action_host_delete);
		if (item != null) {
			item.setVisible( has_hosts );
		}
		item = menu.findItem(R.id.action_guest_refresh);
		if (item != null) {
			// Refresh is hidden while any task runs; onBegin and onFinished invalidate the menu so
			// this is checked again.
			item.setVisible( has_hosts && !isPending() );
		}
		item = menu.findItem(R.id.action_log);
		if (item != null) {
			item.setVisible( has_hosts );
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		
		switch (item.getItemId()) {
		case R.id.action_host_add: // Add Host
			EditHostFragment.create(1, null).show(getSupportFragmentManager(), TAG + " => Add Host");
			ret = true;
			break;
		case R.id.action_host_edit: // Edit Host
			if (mHosts.size() > 0) {
				EditHostFragment.create(2, getCurrentHost()).show(getSupportFragmentManager(), TAG + " => Edit Host");
				ret = true;
			} else {
				onError( getText(R.string.host_error) );
			}
			break;
		case R.id.action_host_delete: // Delete Host
			if (mHosts.size() > 0) {
				Host target = getCurrentHost();
				// create alert dialog and wait for the user confirm.
				String message = getString(R.string.host_delete_dialog_message).replace("${HOSTNAME}", target.hostname).replace("${ADDRESS}", target.address).replace("${USERNAME}", target.username);
				AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
				confirmDialog.setTitle(R.string.host_delete_dialog_title).setMessage(message)
				.setPositiveButton(android.R.string.ok, new HostDeleteClickListener(this))
				.setNegativeButton(android.R.string.cancel, null);
				confirmDialog.create().show();
				ret = true;
			} else {
				onError( getText(R.string.host_error) );
			}
			break;
		case R.id.action_guest_refresh: // Refresh Guest
			// In two-pane mode, selecting the same position again builds a fresh guest fragment.
			// In pager mode, POSITION_NONE from HostPagerAdapter makes every page rebuild.
			if (mTwoPane) {
				int position = getCurrentItem();
				if (position >= 0) {
					onItemSelected(position);
				}
			} else {
				mAdapter.notifyDataSetChanged();
			}
			ret = true;
			break;
		case R.id.action_log: { // Show Logs
			GuestListFragment page = getCurrentGuestsFragment();
			// A page exists only if one is shown. The log screen still opens, with the host's
			// saved bundle and log list.
			if (page != null) {
				page.retrieveLog();
			}
			Host host = getCurrentHost();
			
			Intent intent = new Intent(this, LogActivity.class);
			intent.putExtra("host", host.save(new Bundle()));
			intent.putExtra("logs", host.getLogList());
			startActivity(intent);
			ret = true;
			break;
		}
		case R.id.action_settings_launch: // Settings
			startActivity( new Intent(this, SettingsActivity.class) );
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		
		return ret;
	}
	
	//
	//  When the host list changes, call this function to update dataset and redraw UI.
	//
	final void updateDataSet() {
		// Reloads from the database and hands the list to whichever layout is active. An empty
		// list shows host_error to prompt adding a host.
		mHosts = mDataSource.getAllHosts();
		if (mTwoPane) {
			mListFragment.setHosts(mHosts);
		} else {
			mAdapter.setHosts(mHosts);
		}
		
		supportInvalidateOptionsMenu();
		if ( mHosts.isEmpty() ) {
			onError( getText(R.string.host_error) ); // notice user to create a host. 
		}
	}
	
	//
	//  These 3 functions maintain a counter of pending tasks to manage the progress
	//
	@Override
	public boolean isPending() {
		return mPending > 0;
	}

	@Override
	public synchronized void onBegin() {
		// synchronized serializes changes to the counter.
		mPending++;
		setSupportProgressBarIndeterminateVisibility(true);
		supportInvalidateOptionsMenu();
	}

	@Override
	public synchronized void onFinished() {
		mPending--;
		// The spinner is hidden and the menu refreshed only when the last pending task finishes.
		if (!isPending()) {
			setSupportProgressBarIndeterminateVisibility(false);
			supportInvalidateOptionsMenu();
		}
	}
	
	@Override
	public void onPositiveButtonClicked(EditHostFragment fragment) {
		Host host = fragment.getEditedHost();
		switch (fragment.getType()) {
		case 1: // add host event.
			mDataSource.addHost(host); // add to database
			// A null error hides the error banner.
			onError(null); // clean error message
			break;
		case 2: // update host event.
			mDataSource.updateHost(host); // update database
			break;
		default:
			// An unknown type returns without reloading the list.
			return; // something wrong here
		}
		
		updateDataSet();
	}

	@Override
	public void onError(CharSequence error) {
		if (error != null && error.length() > 0) {
			mErrorText.setText(error);
			mErrorText.setVisibility(View.VISIBLE);
			if (getBaseContext() != null) {
				Animation anim = AnimationUtils.loadAnimation(getBaseContext(), android.R.anim.fade_in);
				mErrorText.startAnimation(anim);
			}
		} else {
			if (getBaseContext() != null) {
				Animation anim = AnimationUtils.loadAnimation(getBaseContext(), android.R.anim.fade_out);
				mErrorText.startAnimation(anim);
			}
			mErrorText.setVisibility(View.GONE);
		}
	}

	/**
	 * Two-pane mode uses the list's activated position and pager mode the current page. The result
	 * can fall outside mHosts, so callers check the range.
	 */
	private int getCurrentItem() {
		int position = -1;
		if (mTwoPane) {
			position = mListFragment.getActivatedPosition();
		} else {
			position = mViewPager.getCurrentItem();
		}
		return position;
	}
	
	/**
	 * Returns null when the position is outside mHosts, for example when there are no hosts.
	 */
	final Host getCurrentHost() {
		Host host = null;
		int position = getCurrentItem();
		if (position >= 0 && position < mHosts.size()) {
			host = mHosts.get(position);
		}
		return host;
	}
	
	private GuestListFragment getCurrentGuestsFragment() {
		GuestListFragment page;
		if (mTwoPane) {
			page = mCurrentGuestsFragment;
		} else {
			// Goes through HostPagerAdapter.instantiateItem, which returns the existing page bound
			// to its host, or null when there are no hosts.
			page = (GuestListFragment) mAdapter.instantiateItem(mViewPager, getCurrentItem());
		}
		return page;
	}

	//
	//  Callbacks from fragment
	//
	private GuestListFragment mCurrentGuestsFragment = null;
	@Override
	public void onItemSelected(int position) {
		if (mTwoPane) {
			// Each selection builds a new fragment. A position past the end falls back to the
			// first host. With no hosts, the fragment gets no host and builds nothing in onStart.
			mCurrentGuestsFragment = new GuestListFragment(); 
			if (mHosts.size() > 0) {
				if (position < mHosts.size()) {
					mCurrentGuestsFragment.setHost( mHosts.get(position) );
				} else {
					mCurrentGuestsFragment.setHost( mHosts.get(0) );
				}
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.guest_container, mCurrentGuestsFragment).commit();
		}
	}
}
