/*
 * Reports one viewing event (server name, channel name, timestamp) for the current user to the
 * history endpoint. updateUserHistory starts an AsyncHttpTask, which POSTs the static value.email
 * together with the three arguments on a background thread.
 */
package com.fenrovex.wad;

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
	
	/**
	 * params must hold at least three strings in the order server name, channel name, timestamp;
	 * with fewer, the exception is caught and printed. The result is always 1, whatever the
	 * response.
	 */
	public class AsyncHttpTask extends AsyncTask<String, Void, Integer> {        

        @Override
        protected Integer doInBackground(String... params) {
        	// The email is read when the task runs, not when updateUserHistory is called, so
        	// value.email must be set by then.
        	String email = value.email;
        	System.out.println("email id"+email);            
            try {
            	System.out.println("email here"+email+" "+params[0]+" "+params[1]+" "+params[2]);
            	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(); 
            	nameValuePairs.add(new BasicNameValuePair("email", email));
            	nameValuePairs.add(new BasicNameValuePair("servername", params[0]));
            	nameValuePairs.add(new BasicNameValuePair("channelName", params[1]));
            	nameValuePairs.add(new BasicNameValuePair("timeStamp", params[2]+ ""));
            	
            	JSONObject json = JSONParser.makeHttpRequest(USER_HISTORY, "POST", nameValuePairs);
        		System.out.println("Update attempt" + json.toString());
        		// A missing success or message key raises a JSONException, which the catch block
        		// below prints.
        		json.getInt(TAG_SUCCESS);
        		json.getString(TAG_MESSAGE);
            }  
            catch(Exception e){
                e.printStackTrace();
            }
            return 1;
        }
	}
    CheckBox cbox;
	Button popupButton;
	WebView wv;
	
	private static final String TAG_MESSAGE = "message";
	private static final String TAG_SUCCESS = "success";
	private final String USER_HISTORY = "http://www.service-host.example/update_userhistory.php";
	
	/**
	 * Returns at once; the POST runs on the AsyncTask's background thread.
	 */
	public void updateUserHistory(DatabaseHandler db, String serverName, String channelName, String timeStamp) {
		new AsyncHttpTask().execute(serverName, channelName, timeStamp);
	}

}
