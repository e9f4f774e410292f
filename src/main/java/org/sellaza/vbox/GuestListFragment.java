/*
 * Shows the guests of one Host as a list and runs actions on them. The host comes from setHost or,
 * after recreation, from the saved instance state. onStart then builds an SshClient from the
 * host's address and credentials, wraps it in a VBoxManage, binds a GuestAdapter to the host's
 * guest list and starts a full refresh. Refresh, power control, log retrieval and screenshots each
 * run as a task object given this fragment, the activity as OnTaskExecuteListener, the host and
 * the VBoxManage. setList replaces the host's guest list after sorting it, and onError shows or
 * hides an error line.
 */
package org.sellaza.vbox;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.sellaza.vbox.core.Host;
import org.sellaza.vbox.core.SshClient;
import org.sellaza.vbox.core.Utils;
import org.sellaza.vbox.core.VBoxManage;
import org.sellaza.vbox.core.VirtualMachine;
import org.sellaza.vbox.task.LogTask;

public class GuestListFragment extends ListFragment implements OnControlListener, OnErrorListener {
	private static final String TAG = "GuestList";
	FragmentActivity mActivity;
	Host mHost; // init by activity
	VBoxManage mVBox; // init when started
	GuestAdapter mAdapter; // create when started
	private TextView mErrorText; // create with the view
	
	private static final Comparator<VirtualMachine> COMPARATOR_VM_BY_OS = new OsTypeComparator();
	private static final Comparator<VirtualMachine> COMPARATOR_VM_BY_NAME = new VirtualMachineNameComparator();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// restore Host from saved instance.
		if (savedInstanceState != null) {
			mHost = Host.load(savedInstanceState);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.guest_list_fragment, null);
		mErrorText = (TextView)root.findViewById(R.id.guest_error);
		mErrorText.setVisibility(View.GONE);
		mErrorText.setOnClickListener(new GuestListErrorClickListener(this));

		return root;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mActivity = getActivity();
		Utils.init(activity);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if (mHost != null) { // activity has init this fragment, we can create everything we need here safely.
			SshClient client = new SshClient(mHost.getIpAddress(), mHost.port, mHost.username, mHost.password);
			mHost.server_logs.ssh.createLogger();
			client.setLogger(mHost.server_logs.ssh.logger);
			
			mVBox = new VBoxManage(client);
			mAdapter = new GuestAdapter(mActivity, mHost.guests, this);
			setListAdapter(mAdapter);

			// The first refresh after start reloads the whole guest list.
			update(true);
		}

		// Ads are set up even when no host was given and nothing above ran.
		Ads.showAds( getActivity(), (ViewGroup)getView().findViewById(R.id.adsview) );
	}
	
	@Override
	public void onStop() {
		// The close task is started with execute, unlike the other tasks here, which are invoked
		// through run().
		new GuestListCloseTask(this).execute();
		
		super.onStop();
	}
	
	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (mHost != null) {
			// Saving the host lets onCreate restore it with Host.load when the fragment is
			// recreated without setHost being called again.
			mHost.save(outState);
		}
	}
	
	@Override
	public void update(boolean entirely) {
		// The activity must implement OnTaskExecuteListener, or this cast throws
		// ClassCastException; the same holds for the three action methods below.
		new GuestListUpdateTask(this, (OnTaskExecuteListener)mActivity, mHost, mVBox, entirely).run();
	}

	@Override
	public void control(VirtualMachine vm, int action) {
		new GuestListControlTask(this, (OnTaskExecuteListener)mActivity, mHost, mVBox, vm, action).run();
	}
	
	@Override
	public void retrieveLog() {
		new LogTask((OnTaskExecuteListener)mActivity, mHost, mVBox).run();
	}
	
	@Override
	public void getScreenshot(VirtualMachine vm) {
		new GuestListScreenshotTask(this, (OnTaskExecuteListener)mActivity, mHost, mVBox, vm).run();
	}
	
	public void setHost(Host host) {
		mHost = host;
	}
	
	/**
	 * Requires mHost to be set. The loggers of the guests being replaced are closed first; an
	 * IOException is printed and the loop moves on to the next guest. The new list is sorted in
	 * place, so the caller's list is reordered as well.
	 */
	protected void setList(List<VirtualMachine> list) {
		if (mHost.guests != null) {
			for (VirtualMachine vm : mHost.guests) {
				if (vm.log.logger != null) {
					try {
						vm.log.logger.close();
					} catch (IOException e) {
						e.printStackTrace();
					} 
				}
			}
		}
		
		// sort the list by the given sort type.
		if (list != null) {
			int type = 0;
			try {
				// The preference is stored as a string, and an unparsable value falls back to 0.
				// Type 1 sorts by OS and 2 by name, while 0 or any other number keeps the order
				// the list arrived in.
				type = Integer.parseInt( Utils.getSharedPreferences().getString("guests_sort_by", "0") );
			} catch (Exception e) {
				// wrong type, set it to the default
				type = 0;
			}
			switch (type) {
				case 1:
					Collections.sort( list, COMPARATOR_VM_BY_OS );
					break;
				case 2:
					Collections.sort( list, COMPARATOR_VM_BY_NAME );
					break;
			}
		}
		
		mHost.guests = list;
	}

	@Override
	public void onError(CharSequence error) {
		// A null or empty message hides the error line, and any other text shows it. The fade
		// animations are only started while the fragment has an activity.
		if (error != null && error.length() > 0) {
			mErrorText.setText(error);
			mErrorText.setVisibility(View.VISIBLE);
			
			if (mActivity != null) {
				Animation anim = AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in);
				mErrorText.startAnimation(anim);
			}
		} else {
			if (mActivity != null) {
				Animation anim = AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_out);
				mErrorText.startAnimation(anim);
			}
			mErrorText.setVisibility(View.GONE);
		}
	}
}
