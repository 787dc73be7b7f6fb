/*
 * Feeds a grid of channel tiles from five parallel lists indexed by position: number, name,
 * picture resource, and left and right level values. The number list sets the item count, so the
 * other lists need at least as many entries. getView recycles rows through a ViewHolder tag and
 * splits a "number|name" label into its parts. It shows the two level bars only on the tile whose
 * position equals MainActivity.currentChannel.
 */
package com.elvetor.wad;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

//baseadapter
public class GridviewAdapter extends BaseAdapter {
	private ArrayList<String> channelNumber;
	private ArrayList<String> channelName;
	private ArrayList<Integer> channelPicture; 
	private ArrayList<Integer> channelleftLevel;
	private ArrayList<Integer> channelrightLevel;
	private Activity activity;

	public GridviewAdapter(Activity activity, ArrayList<String> channelName, ArrayList<String> channelNumber,
			ArrayList<Integer> channelPicture, ArrayList<Integer> channelleftLevel, ArrayList<Integer> channelrightLevel) {
		this.channelName = channelName;
		this.channelNumber = channelNumber;
		this.channelPicture = channelPicture;
		this.channelleftLevel = channelleftLevel;
		this.channelrightLevel = channelrightLevel;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return channelNumber.size();
	}

	@Override
	public String getItem(int position) {
		return channelNumber.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}
	
	public String getItemChName(int position){
		return channelName.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		//ViewHolder pattern
		ViewHolder holder;

		LayoutInflater inflater = activity.getLayoutInflater();

		// A new row is inflated only when no recycled view is given; its child views are cached in
		// a holder stored as the view's tag, and reused rows read them back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gridview_row, null);

			holder.channelName = (TextView) convertView.findViewById(R.id.textView2);
			holder.channelNumber = (TextView) convertView.findViewById(R.id.textView1);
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

		String tmpName = channelName.get(position);

		// a name of the form "number|name" carries its own channel number
		if (tmpName != null) {    
			int n = tmpName.indexOf("|");
			String strChNum, strChName;
			// Only the first "|" splits the label: "5|News" shows "Channel 5" and "News", while
			// "5|A|B" shows the name "A|B".
			if (n>=0){					
				strChNum = "Channel "+ tmpName.substring(0,n);
				strChName = tmpName.substring(n+1);							
			} else {
				strChNum = channelNumber.get(position);	
				strChName = tmpName;
			}
			
			holder.channelName.setText(strChName);
			holder.channelNumber.setText(strChNum);			
		} else {
			// A null name is passed straight to the views, alongside the list's number.
			holder.channelName.setText(channelName.get(position));
			holder.channelNumber.setText(channelNumber.get(position));
		}
		// Bars on other tiles are made invisible rather than gone, so they keep their space in the
		// tile.
		if (MainActivity.currentChannel == position) {
			holder.level_left.setVisibility(android.view.View.VISIBLE);
			holder.level_right.setVisibility(android.view.View.VISIBLE);
		} else {
			holder.level_left.setVisibility(android.view.View.INVISIBLE);
			holder.level_right.setVisibility(android.view.View.INVISIBLE);
		}

		holder.channelPicture.setImageResource(channelPicture.get(position));
		holder.channelName.setSelected(true);
		// Levels are set on every row, whether its bars are visible or not, from the parallel
		// level lists.
		holder.level_left.setLevel(channelleftLevel.get(position));
		holder.level_right.setLevel(channelrightLevel.get(position));

		return convertView;
	}

	public static class ViewHolder {
		public TextView channelName;
		public TextView channelNumber;
		public ImageView channelPicture;
		public VolumeLevelView level_left;
		public VolumeLevelView level_right;
	}

}
