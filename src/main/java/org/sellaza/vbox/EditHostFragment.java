/*
 * The dialog's arguments carry its type and, for an edit, the host saved into a bundle.
 * onCreateDialog inflates the fields, fills them from that host and keeps its id. OK builds a new
 * Host from the trimmed fields with that id and hands the fragment to the activity, which must
 * implement OnPositiveButtonClickedListener and reads getEditedHost.
 */
package org.sellaza.vbox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import org.sellaza.vbox.core.Host;

/**
 * The Add Host (type 1) and Edit Host (type 2) dialog. An edit starts with the host's fields and
 * gives back the same host, database id included.
 */
public class EditHostFragment extends DialogFragment implements DialogInterface.OnClickListener {
	public interface OnPositiveButtonClickedListener {
		public void onPositiveButtonClicked(EditHostFragment fragment);
	}

	private View mView;
	/**
	 * The loaded host's id; it stays 0 for an add, because no host is given then.
	 */
	private long mId;
	/**
	 * Null until OK has been pressed.
	 */
	private Host mHost;

	public static EditHostFragment create(int type, Host host) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		if (host != null) {
			args.putBundle("host", host.save(new Bundle()));
		}
		EditHostFragment fragment = new EditHostFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public int getType() {
		return getArguments().getInt("type");
	}

	/**
	 * The host from the fields; named apart from Fragment.getHost(), which is final.
	 */
	public Host getEditedHost() {
		return mHost;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mView = getActivity().getLayoutInflater().inflate(R.layout.edit_host, null);
		// Null for an add: create put no host bundle, and Host.load returns null for a missing
		// bundle.
		Host host = Host.load(getArguments().getBundle("host"));
		if (host != null) {
			mId = host.id;
			setText(R.id.edit_hostname, host.hostname);
			setText(R.id.edit_address, host.address);
			setText(R.id.edit_port, String.valueOf(host.port));
			setText(R.id.edit_username, host.username);
			setText(R.id.edit_password, host.password);
		}
		// Type 1 gives the Add title; any other type gives the Edit title.
		return new AlertDialog.Builder(getActivity())
				.setTitle(getType() == 1 ? R.string.host_add : R.string.host_edit)
				.setView(mView)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// readField trims each field before the port is parsed, so " 5900 " becomes 5900; the new
		// Host also starts its own background resolver as it is built.
		mHost = new Host(mId, readField(R.id.edit_hostname), readField(R.id.edit_address),
				Integer.parseInt(readField(R.id.edit_port)), readField(R.id.edit_username), readField(R.id.edit_password));
		((OnPositiveButtonClickedListener) getActivity()).onPositiveButtonClicked(this);
	}

	private void setText(int id, String text) {
		((EditText) mView.findViewById(id)).setText(text);
	}

	private String readField(int id) {
		return ((EditText) mView.findViewById(id)).getText().toString().trim();
	}
}
