/*
 * Feeds a list of VirtualMachine objects into rows built from guest_list_item, showing each
 * guest's name, an OS icon, a power toggle checked when the guest is running and, on API level 8
 * or later, a screenshot button shown only for running guests. Both buttons carry their
 * VirtualMachine as the view tag and get listeners built with this adapter, so a click handler can
 * get back to the guest and the adapter. setGuests swaps the backing list and redraws.
 */
package org.sellaza.vbox;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.sellaza.vbox.core.OSType;
import org.sellaza.vbox.core.VirtualMachine;

public class GuestAdapter extends BaseAdapter {
	private static final String TAG = "GuestAdapter";
	Context mContext;
	private LayoutInflater mInflater;
	private List<VirtualMachine> mList;
	OnControlListener mControl;
	/**
	 * Stays null unless the context passed to the constructor implements OnTaskExecuteListener.
	 */
	OnTaskExecuteListener mTaskListener = null;
	
	public GuestAdapter(Context context, List<VirtualMachine> list, OnControlListener control) {
		this.mContext = context;
		if (mContext instanceof OnTaskExecuteListener) {
			mTaskListener = (OnTaskExecuteListener)mContext;
		}
		this.mList = list;
		this.mControl = control;
		this.mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view never asks getView for a row.
		return mList != null ? mList.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they change whenever the list is replaced or reordered.
		return mList != null ? position : 0 ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Every field of the row, visibility included, is set below on each call, because a
		// recycled row still holds the values of the guest it showed before.
		if (convertView == null) {
			v = mInflater.inflate(R.layout.guest_list_item, null);
		}
		VirtualMachine vm = mList.get(position);
		
		TextView text = (TextView)v.findViewById(R.id.guest_text);
		text.setText(vm.name);
		
		int resId = getOsResId(vm.os_type, vm.os_family); 
		ImageView image = (ImageView)v.findViewById(R.id.guest_image);
		// Zero means no family or type case matched; INVISIBLE rather than GONE keeps the icon's
		// space in the row.
		if (resId == 0) {
			image.setVisibility(View.INVISIBLE);
		} else {
			image.setVisibility(View.VISIBLE);
			image.setImageResource(resId);			
		}
		
		CompoundButton button = (CompoundButton)v.findViewById(R.id.guest_power);
		button.setTag(vm);
		button.setChecked(vm.isRunning);
		button.setOnCheckedChangeListener(new PowerToggleListener(this));
		
		if (Build.VERSION.SDK_INT >= 8) {
			View button_screenshot = v.findViewById(R.id.guest_screenshot_button);
			button_screenshot.setVisibility(vm.isRunning ? View.VISIBLE : View.INVISIBLE);
			button_screenshot.setTag(vm);
			button_screenshot.setOnClickListener(new ScreenshotClickListener(this));
		}
		
		return v;
	}

	/**
	 * The list is used as given, not copied; notifyDataSetChanged makes the list view query
	 * getCount and getView again.
	 */
	public void setGuests(List<VirtualMachine> guests) {
		mList = guests;
		notifyDataSetChanged();
	}

	/**
	 * Picks the family icon first and lets a matching type replace it. For example, a 64-bit
	 * Ubuntu guest in the Linux family first gets os_linux, then os_ubuntu. A type with no case
	 * keeps the family icon, and an unknown family with an unlisted type returns 0.
	 */
	private int getOsResId(int type, int family) {
		int resId = 0 ;

		// generic icon by OS family
		switch (family) {
			case OSType.OS_WINDOWS: resId = R.drawable.os_windows; break;
			case OSType.OS_LINUX: resId = R.drawable.os_linux; break;
			case OSType.OS_SOLARIS: resId = R.drawable.os_solaris; break;
			case OSType.OS_BSD: resId = R.drawable.os_bsd; break;
			case OSType.OS_OS2: resId = R.drawable.os_os2; break;
			case OSType.OS_MACOS: resId = R.drawable.os_macos; break;
		}
		
		// a specific icon by OS type overrides the family icon
		switch (type) {
			case OSType.OS_LINUX_ARCH:
			case OSType.OS_LINUX_ARCH_64: resId = R.drawable.os_arch; break;
			
			case OSType.OS_LINUX_DEBIAN:
			case OSType.OS_LINUX_DEBIAN_64: resId = R.drawable.os_debian; break;
			
			case OSType.OS_LINUX_SUSE:
			case OSType.OS_LINUX_SUSE_64: resId = R.drawable.os_suse; break;
			
			case OSType.OS_LINUX_FEDORA:
			case OSType.OS_LINUX_FEDORA_64: resId = R.drawable.os_fedora; break;
			
			case OSType.OS_LINUX_GENTOO:
			case OSType.OS_LINUX_GENTOO_64: resId = R.drawable.os_gentoo; break;
			
			case OSType.OS_LINUX_REDHAT:
			case OSType.OS_LINUX_REDHAT_64: resId = R.drawable.os_redhat; break;
			
			case OSType.OS_LINUX_UBUNTU:
			case OSType.OS_LINUX_UBUNTU_64: resId = R.drawable.os_ubuntu; break;
			
			case OSType.OS_SOLARIS_OPEN:
			case OSType.OS_SOLARIS_OPEN_64: resId = R.drawable.os_opensolaris; break;
			
			case OSType.OS_BSD_FREEBSD:
			case OSType.OS_BSD_FREEBSD_64: resId = R.drawable.os_freebsd; break;
			
			case OSType.OS_BSD_NETBSD:
			case OSType.OS_BSD_NETBSD_64: resId = R.drawable.os_netbsd; break;
			
			case OSType.OS_OTHER_DOS: resId = R.drawable.os_dos; break;
		}
		
		return resId;
	}
}
