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

/**
 * Channel grid; all five lists are read at the same position and must be at least as long as
 * channelNumber, which sets the count.
 */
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
	      return channelNumber.size();
	   }

	   @Override
	   public String getItem(int position) {
	      return channelNumber.get(position);
	   }

	   @Override
	   public long getItemId(int position) {
	      // Every item reports id 0, so ids can't tell items apart.
	      return 0;
	   }

	   public String getItemChName(int position) {
		   return channelName.get(position);
	   }
	
	   @Override
	   public View getView(int position, View convertView, ViewGroup parent) {

	      LayoutInflater inflator = activity.getLayoutInflater();

	      ViewHolder view;
	      
	      	// Inflate and look up child views only for a new row; recycled rows reuse the holder
	      	// stored in their tag.
	      	if (convertView == null) {
	         view = new ViewHolder();
	         convertView = inflator.inflate(R.layout.gridview_row, null);

	         view.channelName = (TextView) convertView.findViewById(R.id.textView2);
	         view.channelNumber = (TextView) convertView.findViewById(R.id.textView1);
	         view.channelPicture = (ImageView) convertView.findViewById(R.id.imageView1);
	         view.level_left = (VolumeLevelView) convertView.findViewById(R.id.view01Left);
	         view.level_right = (VolumeLevelView) convertView.findViewById(R.id.view01Right);
	         view.rel = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);

	         convertView.setTag(view);
	      } else {
	         view = (ViewHolder) convertView.getTag();
	      }
	      
	      String tmpName = channelName.get(position);
	      
	      // a name of the form "number|name" carries its own channel number
	      if (tmpName != null) {
	    	    // Split at the first "|": "12|News" shows number "12" and name "News", "a|b|c"
	    	    // gives "a" and "b|c"; with no "|", the number comes from channelNumber.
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
	    	    
	    	    view.channelName.setText(strChName);
		    	view.channelNumber.setText(strChNum);
	   	  }
	   	else {
	   			view.channelName.setText(channelName.get(position));
		    	view.channelNumber.setText(channelNumber.get(position));   		
	   	}
	      
	   	// Recycled rows keep their old background, so every row must set one: the highlight for
	   	// currentChannel, the plain border otherwise.
	   	if(MainActivity.currentChannel == position) {
	   		view.rel.setBackgroundResource(R.drawable.border3);
	   	}
	   	else {
	   		view.rel.setBackgroundResource(R.drawable.border);
	   	}
	   	
		 	view.channelPicture.setImageResource(channelPicture.get(position).intValue());
		 	// A TextView set to marquee scrolls only while selected.
		 	view.channelName.setSelected(true);
		 	view.level_left.setLevel(channelleftLevel.get(position));
		 	view.level_right.setLevel(channelrightLevel.get(position));
			
	   	return convertView;
	   }
	   
	   /**
	    * Caches a row's child views so recycled rows skip findViewById.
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
