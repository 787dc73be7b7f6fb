/*
 * Supplies channel grid cells from five parallel lists indexed by position: name, number, picture
 * resource, and left and right level. getView reuses each row's ViewHolder through the view tag.
 * It splits a "number|name" entry into its parts, highlights the cell whose position equals
 * MainActivity.currentChannel and sets both VolumeLevelView levels. The lists are kept by
 * reference, not copied.
 */
package com.fenrovex.wad;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class GridviewAdapter extends BaseAdapter {

	   private Activity activity;
	   private ArrayList<String> channelName;
	   private ArrayList<String> channelNumber;
	   private ArrayList<Integer> channelPicture;
	   private ArrayList<Integer>  channelleftLevel;
	   private ArrayList<Integer>  channelrightLevel;

	   public GridviewAdapter(Activity activity, ArrayList<String> channelName, ArrayList<String> channelNumber, ArrayList<Integer> channelPicture,ArrayList<Integer> channelleftLevel,ArrayList<Integer> channelrightLevel) {
	      super();
	      this.channelName = channelName;
	      this.channelNumber = channelNumber;
	      this.channelPicture = channelPicture;
	      this.channelleftLevel = channelleftLevel;
	      this.channelrightLevel = channelrightLevel;
	      this.activity = activity;
	   }

	   @Override
	   public int getCount() {
	      // The count comes from the number list, so every other list needs at least this many
	      // entries or getView throws IndexOutOfBoundsException.
	      return channelNumber.size();
	   }

	   @Override
	   public String getItem(int position) {
	      return channelNumber.get(position);
	   }

	   @Override
	   public long getItemId(int position) {
	      // Every item reports id 0, so ids cannot tell cells apart.
	      return 0;
	   }

	   public String getItemChName(int position) {
		   return channelName.get(position);
	   }
	
	   @Override
	   public View getView(int position, View convertView, ViewGroup parent) {

	      LayoutInflater inflater = activity.getLayoutInflater();

	      ViewHolder holder;
	      
	      	// A row is inflated only when there is none to recycle. Its holder is stored as the
	      	// tag so later calls skip the findViewById lookups.
	      	if (convertView == null) {
	         holder = new ViewHolder();
	         convertView = inflater.inflate(R.layout.gridview_row, null);

	         holder.channelName = (TextView) convertView.findViewById(R.id.textView2);
	         holder.channelNumber = (TextView) convertView.findViewById(R.id.textView1);
	         holder.channelPicture = (ImageView) convertView.findViewById(R.id.imageView1);
	         holder.level_left = (VolumeLevelView) convertView.findViewById(R.id.view01Left);
	         holder.level_right = (VolumeLevelView) convertView.findViewById(R.id.view01Right);
	         holder.rel = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);

	         convertView.setTag(holder);
	      } else {
	         holder = (ViewHolder) convertView.getTag();
	      }
	      
	      String tmpName = channelName.get(position);
	      
	      // a name of the form "number|name" carries its own channel number
	      if (tmpName != null) {
	    	    // For "7|News", n is 1, giving number "7" and name "News". A name without a bar
	    	    // keeps the whole string and takes its number from the number list.
	    	    int n = tmpName.indexOf( "|" );
	    	    
	    	    String strChNum, strChName;
	    	    
	    	    if (n >= 0) {
	    		  strChNum = tmpName.substring( 0,n );
	    		  strChName = tmpName.substring( n + 1 );
	    	    }
	    	    else {
	    		  strChName = tmpName;
	    		  strChNum = channelNumber.get(position);
	    	    }
	    	    
	    	    holder.channelName.setText(strChName);
		    	holder.channelNumber.setText(strChNum);
	   	  }
	   	else {
	   			// Reached only for a null name. The number still comes from the number list.
	   			holder.channelName.setText(channelName.get(position));
		    	holder.channelNumber.setText(channelNumber.get(position));   		
	   	}
	      
	   	// The highlight follows the static current channel, so the grid must redraw for a change
	   	// to show.
	   	if(MainActivity.currentChannel == position) {
	   		holder.rel.setBackgroundResource(R.drawable.border3);
	   	}
	   	else {
	   		holder.rel.setBackgroundResource(R.drawable.border);
	   	}
	   	
		 	holder.channelPicture.setImageResource(channelPicture.get(position));
		 	holder.channelName.setSelected(true);
		 	// Levels are set on every call, because a recycled row still shows the previous
		 	// position's levels.
		 	holder.level_left.setLevel(channelleftLevel.get(position));
		 	holder.level_right.setLevel(channelrightLevel.get(position));
			
	   	return convertView;
	   }
	   
	   /**
	    * Caches one row's child views. It is stored as the row's tag and reused when the row is
	    * recycled.
	    */
	   public static class ViewHolder
	   {
	      public TextView   	channelName;
	      public TextView   	channelNumber;
	      public ImageView  	channelPicture;
	      public RelativeLayout rel;
	      public VolumeLevelView level_left;
	      public VolumeLevelView level_right;
	   }

}
