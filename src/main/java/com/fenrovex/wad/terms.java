/*
 * Shows the terms page from a bundled HTML asset, with a checkbox and a button. Pressing the
 * button with the box checked reads the stored user's email and posts a terms-accepted flag to the
 * terms endpoint on a background thread. Back on the UI thread, it marks terms accepted in
 * DatabaseHandler and opens MainActivity, whatever the server replied. Pressing it unchecked only
 * shows a toast asking for acceptance.
 */
package com.fenrovex.wad;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class terms extends Activity implements View.OnClickListener {

	private static final String TAG_MESSAGE = "message";
	private static final String TAG_SUCCESS = "success";
	private final String USER_TERMS = "http://www.service-host.example/update_termsacceptance.php";

	CheckBox cbox;
	Button popupButton;
	WebView wv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);
		init();
	}

	/**
	 * Must run after setContentView, because it looks up the button, checkbox and web view in
	 * activity_terms.
	 */
	public void init() {
		popupButton = (Button) findViewById(R.id.popupbutton);
		popupButton.setOnClickListener(this);
		cbox = (CheckBox) findViewById(R.id.checkBox);
		wv = (WebView) findViewById(R.id.text);
		wv.loadUrl("file:///android_asset/terms.html");
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.popupbutton) {
			if (cbox.isChecked() == true) {
				
				// db and result are final because the task below captures them; they stay open
				// until onPostExecute closes them.
				final DatabaseHandler db = new DatabaseHandler(this);
				final Cursor result = db.usrDetails();
				result.moveToFirst();
				// Column 2 of the first row is taken as the email; an empty cursor makes getString
				// throw here, on the UI thread.
				String email = result.getString(2);
				System.out.println("email here"+email);
				final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(); 
				nameValuePairs.add(new BasicNameValuePair("email", email));
				nameValuePairs.add(new BasicNameValuePair("terms", "1"));
				// The request runs off the UI thread; its result is handled back on the UI thread.
				new AsyncTask<Void, Void, JSONObject>() {
					@Override
					protected JSONObject doInBackground(Void... params) {
						try {
							return JSONParser.makeHttpRequest(USER_TERMS, "POST", nameValuePairs);
						} catch (Exception e) {
							// A failed request yields null, which makes json.toString() throw in
							// onPostExecute and so routes through its catch block.
							return null;
						}
					}

					@Override
					protected void onPostExecute(JSONObject json) {
						try {
							System.out.println("Login attempt" + json.toString());
							int success = json.getInt(TAG_SUCCESS);
							json.getString(TAG_MESSAGE);

							// The local acceptance flag is set to 1 on every path, whether the
							// request succeeds, fails or throws.
							db.updateTermsAccepted(result.getString(2), 1);
							// A success value of 1 only adds the confirmation toast; both branches
							// open MainActivity with CLEAR_TOP.
							if (success == 1) {

								Toast.makeText(getApplicationContext(),
										"Your acceptance of terms and conditions has been updated in server",
										Toast.LENGTH_SHORT).show();
						

								Intent intent = new Intent(terms.this,
										MainActivity.class);		
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
								startActivity(intent);

							} else {
								db.updateTermsAccepted(result.getString(2), 1);
								
								Intent intent = new Intent(terms.this,MainActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								
							}						
							
						} catch (Exception e) {
							db.updateTermsAccepted(result.getString(2), 1);
							Intent intent = new Intent(terms.this,MainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
						// The cursor and database are closed only after the response is handled,
						// because the handler still reads the email from the cursor.
						result.close();
						db.close();
					}
				}.execute();

			} else {
				Toast.makeText(getApplicationContext(),"If you like to use this app, Please accept terms and conditions",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
