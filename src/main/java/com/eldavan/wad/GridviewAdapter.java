/*
 * Feeds a grid of channels from five parallel lists that share one index per channel. getCount
 * takes its size from the number list, so the other lists must be at least as long. getView reuses
 * recycled rows through a ViewHolder stored as the row's tag and splits a "number|name" entry into
 * its two labels. The two level meters show only on the row whose position equals
 * MainActivity.currentChannel.
 */
package com.eldavan.wad;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class GridviewAdapter extends BaseAdapter {

	private ArrayList<String> channelName;
	private ArrayList<String> channelNumber;
	private ArrayList<Integer> channelPicture;
	private ArrayList<Integer> channelleftLevel;
	private ArrayList<Integer> channelrightLevel;
	
	private Activity activity;
	
	public GridviewAdapter(Activity activity,
			ArrayList<String> channelName,
			ArrayList<String> channelNumber,
			ArrayList<Integer> channelPicture,
			ArrayList<Integer> channelleftLevel,
			ArrayList<Integer> channelrightLevel) {
		
		super();
		// The lists are stored as given, not copied, so changes the caller makes show up on the
		// next getView or notifyDataSetChanged.
		this.channelName = channelName;
		this.channelNumber = channelNumber;
		this.channelPicture = channelPicture;
		this.channelleftLevel = channelleftLevel;
		this.channelrightLevel = channelrightLevel;
		
		this.activity = activity;
	}

	public static class ViewHolder {
		public TextView channelName;
		public TextView channelNumber;
		public ImageView channelPicture;
		public VolumeLevelView level_left;
		public VolumeLevelView level_right;
	}

	public int getCount() {
		return this.channelNumber.size();
	}

	public String getItem(int position) {
		
		return this.channelNumber.get(position);
	}

	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}
	
	public String getItemChName(int position){
		return this.channelName.get(position); // may contain chnum|chname
	}

	// build the row view for each channel
	public View getView(final int position, View convertView, ViewGroup parent) {
		// holder pattern
		LayoutInflater inflater = activity.getLayoutInflater();

		ViewHolder holder;
		// A new row is inflated and its views are looked up once. A recycled row gets them back
		// from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gridview_row, null);

			holder.channelName = (TextView) convertView
					.findViewById(R.id.textView2);
			holder.channelNumber = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.channelPicture = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.level_left = (VolumeLevelView) convertView
					.findViewById(R.id.view01Left);
			holder.level_right = (VolumeLevelView) convertView
					.findViewById(R.id.view01Right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String strChNum;
		String strChName;
		
		String tmpName = channelName.get(position);
		if (tmpName != null){
			// For example, "3|News" shows "Channel 3" and "News". Without a '|', the number list
			// supplies the number and the whole entry becomes the name.
			int n = tmpName.indexOf("|");
			if (n>= 0){
				strChNum = "Channel " + tmpName.substring(0, n);
				strChName = tmpName.substring(n+1);
			} else {
				strChNum = this.channelNumber.get(position);
				strChName = tmpName;
			}
			holder.channelName.setText(strChName);
			holder.channelNumber.setText(strChNum);
		} else {
			holder.channelName.setText(channelName.get(position));
			holder.channelNumber.setText(channelNumber.get(position));
		}
		
		// Both branches set visibility because a recycled row may still show the meters from
		// another position.
		if (MainActivity.currentChannel == position){
			holder.level_left.setVisibility(View.VISIBLE);
			holder.level_right.setVisibility(View.VISIBLE);
		} else {
			holder.level_left.setVisibility(View.INVISIBLE);
			holder.level_right.setVisibility(View.INVISIBLE);
		}
		
		holder.channelPicture.setImageResource(channelPicture.get(position));
		
		holder.channelName.setSelected(true);
		// The levels come from the left and right lists at this position and are set even on
		// hidden meters.
		holder.level_left.setLevel(channelleftLevel.get(position));
		holder.level_right.setLevel(channelrightLevel.get(position));
		return convertView;
	}

}
