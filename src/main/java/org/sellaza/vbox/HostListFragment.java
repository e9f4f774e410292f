package org.sellaza.vbox;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import org.sellaza.vbox.core.Host;

//
//  A fragment representing a list of host cards.
// 
public class HostListFragment extends ListFragment {
	//
	//  A callback interface that all activities containing this fragment must implement. 
	//	This mechanism allows parent block notified when the current host is selected.
	//
	public interface Callbacks {
		public void onItemSelected(int position);
	}

	private Callbacks mCallbacks;
	private List<Host> mHosts;
	
	/**
	 * Defaults to 0, so the first host is selected when a non-empty list arrives.
	 */
	private int mActivatedPosition;
	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// mHosts is still null unless setHosts ran earlier, so the adapter starts empty.
		updateDataSet();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.host_list_fragment, null);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Fails fast: setActivatedPosition always calls back into the activity.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();

		mCallbacks = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition( savedInstanceState.getInt(STATE_ACTIVATED_POSITION) );
		}
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);

		setActivatedPosition(position);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// INVALID_POSITION is not saved, so a restore keeps the field's current value.
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
	}

	//
	//  Turns on activate-on-click mode. When this mode is on, list items will be given the 'activated' state when touched.
	//
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// When setting CHOICE_MODE_SINGLE, ListView will automatically give items the 'activated' state when touched.
		ListView list = getListView();
		list.setChoiceMode( activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE );
	}

	private void setActivatedPosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			// Unchecks the old position before the field is overwritten; reversing the order would
			// lose it.
			getListView().setItemChecked(mActivatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		mActivatedPosition = position;
		// Every change notifies the activity, including restores and data reloads. In two-pane
		// mode, each call builds a new guest fragment.
		mCallbacks.onItemSelected(mActivatedPosition);
	}
	
	public int getActivatedPosition() {
		return mActivatedPosition;
	}
	
	public void setHosts(List<Host> hosts) {
		mHosts = hosts;
		updateDataSet();
	}
	
	private void updateDataSet() {
		setListAdapter(new HostListAdapter(getActivity(), mHosts));
		// Reselects only for a non-empty list, so the activity is never called back with nothing
		// to show. A position past the end of a shorter list falls back to the first host.
		if (mHosts != null && mHosts.size() > 0) {
			setActivatedPosition(mActivatedPosition < mHosts.size() ? mActivatedPosition : 0);
		}
	}
}
