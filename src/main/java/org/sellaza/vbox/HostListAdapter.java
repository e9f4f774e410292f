/*
 * Turns a list of Host objects into host_list_item rows showing hostname, username, and address
 * with port; a null list gives zero rows.
 */
package org.sellaza.vbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.sellaza.vbox.core.Host;

//
//  The data adapter from hosts list to host list items
//
public class HostListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Host> mHosts;

	public HostListAdapter(Context context, List<Host> hosts) {
		mContext = context;
		mHosts = hosts;
	}

	@Override
	public int getCount() {
		return mHosts != null ? mHosts.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {
		return mHosts != null ? mHosts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused as is, since all three texts are overwritten below.
		if (convertView == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.host_list_item, null);
		}
		
		Host host = mHosts.get(position);
		
		TextView text;
		text = (TextView)v.findViewById(R.id.host_hostname);
		text.setText(host.hostname);
		
		text = (TextView)v.findViewById(R.id.host_username);
		text.setText(host.username);
		
		text = (TextView)v.findViewById(R.id.host_address);
        String address = host.address; 
        // When the address is not a valid IP and a resolved ip is known, getIpAddress() and the
        // port go on a second line in parentheses. Otherwise the port is appended directly:
        // address "nas" with port 22 and no resolved ip shows "nas:22".
        if (!host.isAddressValidIp() && host.ip != null) {
        	address += "\n("+ host.getIpAddress() +":"+ host.port +")";
        } else {
        	address += ":" + host.port;
        }
        text.setText(address);

		return v;
	}
}
