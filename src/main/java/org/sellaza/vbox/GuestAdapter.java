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

import org.sellaza.vbox.core.VirtualMachine;

/**
 * Binds VirtualMachine entries to guest_list_item rows. The power and screenshot controls carry
 * their VM as the view tag, so listeners can find it.
 */
public class GuestAdapter extends BaseAdapter {
	private static final String TAG = "GuestAdapter";
	Context mContext;
	private LayoutInflater mInflater;
	private List mList;
	OnControlListener mControl;
	OnTaskExecuteListener mTaskListener = null;
	
	public GuestAdapter(Context context, List list, OnControlListener control) {
		this.mContext = context;
		// The task listener is set only when the context implements OnTaskExecuteListener;
		// otherwise it stays null.
		if (mContext instanceof OnTaskExecuteListener) {
			mTaskListener = (OnTaskExecuteListener)mContext;
		}
		this.mList = list;
		this.mControl = control;
		this.mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids do not stay the same when setGuests replaces the list.
		return mList != null ? position : 0 ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (convertView == null) {
			v = mInflater.inflate(R.layout.guest_list_item, null);
		}
		// Assumes mList is non-null; when it is null, getCount returns 0 and no row is requested.
		VirtualMachine vm = (VirtualMachine)mList.get(position);
		
		TextView text = (TextView)v.findViewById(R.id.guest_text);
		text.setText(vm.name);
		
		int ResId = getOsResId(vm.os_type, vm.os_family); 
		ImageView image = (ImageView)v.findViewById(R.id.guest_image);
		// 0 means neither switch matched. INVISIBLE keeps the icon's space in the row, unlike
		// GONE.
		if (ResId == 0) {
			image.setVisibility(View.INVISIBLE);
		} else {
			image.setVisibility(View.VISIBLE);
			image.setImageResource(ResId);			
		}
		
		CompoundButton button = (CompoundButton)v.findViewById(R.id.guest_power);
		button.setTag(vm);
		button.setChecked(vm.isRunning);
		// A recycled convertView keeps its old tag and listener, so both are set again on every
		// bind.
		button.setOnCheckedChangeListener(new PowerToggleListener(this));
		
		// The screenshot button is only touched on API level 8 and later; on older levels it keeps
		// its layout state.
		if (android.os.Build.VERSION.SDK_INT >= 8) {
			View button_screenshot = v.findViewById(R.id.guest_screenshot_button);
			button_screenshot.setVisibility(vm.isRunning ? View.VISIBLE : View.INVISIBLE);
			button_screenshot.setTag(vm);
			button_screenshot.setOnClickListener(new ScreenshotClickListener(this));
		}
		
		return v;
	}

	public void setGuests(List guests) {
		mList = guests;
		notifyDataSetChanged();
	}

	/**
	 * The family picks a generic icon and a matching type replaces it. Unknown family and type
	 * give 0, meaning no icon.
	 */
	private int getOsResId(int type, int family) {
		int ResId = 0 ;

		// generic icon by OS family
		switch (family) {
			case 1: ResId = 2130837653; break;
			case 2: ResId = 2130837638; break;
			case 3: ResId = 2130837649; break;
			case 4: ResId = 2130837592; break;
			case 5: ResId = 2130837645; break;
			case 6: ResId = 2130837641; break;
		}
		
		// a specific icon by OS type overrides the family icon
		switch (type) {
			case 206:
			case 207: ResId = 2130837591; break;
			
			case 208:
			case 209: ResId = 2130837619; break;
			
			case 211:
			case 212: ResId = 2130837650; break;
			
			case 213:
			case 214: ResId = 2130837621; break;
			
			case 215:
			case 216: ResId = 2130837623; break;
			
			case 219:
			case 220: ResId = 2130837647; break;
			
			case 223:
			case 224: ResId = 2130837651; break;
			
			case 303:
			case 304: ResId = 2130837644; break;
			
			case 401:
			case 402: ResId = 2130837622; break;
			
			case 405:
			case 406: ResId = 2130837643; break;
			
			case 1001: ResId = 2130837642; break;
		}
		
		return ResId;
	}
}
