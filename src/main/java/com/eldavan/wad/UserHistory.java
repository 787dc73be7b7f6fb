package com.eldavan.wad;

import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserHistory {
	 Button popupButton;
	 CheckBox cbox;
	 WebView wv;
	 private final String USER_HISTORY = "http://www.appserver.example/update_userhistory.php";
	 private static final String TAG_SUCCESS = "success";
	 private static final String TAG_MESSAGE = "message";
	
	public UserHistory(){
		
	}
	
	public void updateUserHistory(DatabaseHandler db, String serverName, String channelName, String timeStamp){
		new AsyncHttpTask().execute(serverName, channelName, timeStamp);
	}
	public class AsyncHttpTask extends AsyncTask<String, Void, Integer> {

	    @Override
	    protected Integer doInBackground(String... params) {
	    	String email = value.email;
			System.out.println("email id" + email);
	    	try {
	    	System.out.println("email here" + email +" "+params[0]+" "+params[1]+" "+params[2]);
	    	List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			params1.add(new BasicNameValuePair("email", email));
			params1.add(new BasicNameValuePair("servername", params[0]));
			params1.add(new BasicNameValuePair("channelName", params[1]));
			params1.add(new BasicNameValuePair("timeStamp", ""+params[2]));
	 		
			JSONObject json = JSONParser.makeHttpRequest(USER_HISTORY, "POST", params1);
			System.out.println("Update attempt"+json.toString());
				
			int value1 = json.getInt(TAG_SUCCESS);
			String message = json.getString(TAG_MESSAGE);
			return value1;
	 		 	} catch (Exception e) {
	 	            e.printStackTrace();
	 	        }
	 	        return 0;
	    }
	}
}
