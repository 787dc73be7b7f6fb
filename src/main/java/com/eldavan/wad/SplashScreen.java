/*
 * Launch screen that logs the app's signing-key hashes, initializes the Facebook SDK, waits three
 * seconds on a worker thread and then routes the user from the UI thread. Routing in doFinish
 * reads local state through DatabaseHandler. Without a mobile login it opens MainActivity.
 * Otherwise, when usrRegOnServer() is true, it posts the stored user details to the registration
 * endpoint on a second thread. It then chooses MainActivity or the terms screen by
 * acceptedTerms(). The isRunning flag is shared between the timer thread and doFinish, and it
 * gates the database routing.
 */
package com.eldavan.wad;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SplashScreen extends Activity {
	public final static String EXTRA_MESSAGE = "com.eldavan.wad.MESSAGE";
	private final String USER_REG = "https://www.appserver.example/userregestration.php";
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MESSAGE = "message";
	

	/**
	 * Set true only after the full three-second sleep completes; doFinish clears it, so the
	 * database routing runs once for each time it is set.
	 */
	private boolean isRunning;
	private SharedPreferences sp_login;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Codes for checking Key Hash of the App
		try {
	        // GET_SIGNATURES fills info.signatures; each signing certificate's SHA digest is
	        // logged Base64-encoded under the tag KeyHash:.
	        PackageInfo info = getPackageManager().getPackageInfo( getPackageName(), PackageManager.GET_SIGNATURES);
		      for (Signature signature : info.signatures) {
		          MessageDigest md = MessageDigest.getInstance("SHA");
		          md.update(signature.toByteArray());
		          Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
		           }
		  } 
		catch (PackageManager.NameNotFoundException e) {
		 
		// Both failures are only logged; startup continues either way.
		Log.e("name not found", e.toString());
		  }
		catch (NoSuchAlgorithmException e) {
		Log.e("no such an algorithm", e.toString());
		   } 
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.splash);
		// An intent carrying the boolean extra Exit me closes this activity immediately and skips
		// the timer and all routing.
		if (getIntent().getBooleanExtra("Exit me", false)){
			finish();
			
		}else
		{
		isRunning = false;		//initialize it to false initially
		startSplash();		
	}}
	
	private void startSplash() {
		Thread splashThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// If the sleep is interrupted, isRunning stays false, yet the finally block
					// still posts doFinish, which then takes its outer else branch and opens
					// MainActivity directly.
					Thread.sleep(3000);
					isRunning = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// doFinish always runs on the UI thread, whatever happened to the sleep.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							                       doFinish();
						}
					});
				}
			}
		});
		
		splashThread.start();
	}
		/**
		 * Synchronized together with the check-and-clear of isRunning, so two calls cannot both
		 * see it true.
		 */
		private synchronized void doFinish() {
			if (isRunning) { // here checks isRunning to ensure that doFinish() will be called once
				isRunning = false; // once called doFinish(), set this boolean value to false
				
				
				sp_login = getSharedPreferences("sp_login", MODE_PRIVATE);
				final DatabaseHandler db = new DatabaseHandler(this);
				Boolean loggedIn = db.loginOnMobile();
				System.out.println("printing type1 :"+loggedIn);
				// No mobile login: go straight to MainActivity without any network call.
				if(!loggedIn){
					System.out.println("printing type1 :"+loggedIn);
					Intent i = new Intent(SplashScreen.this, MainActivity.class);
					startActivity(i);
				}
				else{
					Boolean regOnServer = db.usrRegOnServer();
					System.out.println("printing type2 :"+regOnServer);
					if(regOnServer){
					 	regOnServer=db.usrRegOnServer();
						System.out.println("printing type2 :"+regOnServer);
					 	// The request runs on its own thread because makeHttpRequest does network
					 	// I/O, which Android keeps off the UI thread.
					 	Thread registerThread = new Thread() {
						    public void run() {
						    	Cursor cursor = null;
						    	try {
						    	
						    	cursor = db.usrDetails();
						 		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						 		// Columns 1 to 6 of the first row become the form fields, with
						 		// birthyear read as an int and turned into text; with no row the
						 		// list stays empty, but the request is still sent.
						 		if(cursor .moveToFirst()){
						 		nameValuePairs.add(new BasicNameValuePair("name", cursor.getString(1)));
						 		nameValuePairs.add(new BasicNameValuePair("email", cursor.getString(2)));
						 		nameValuePairs.add(new BasicNameValuePair("gender", cursor.getString(3)));
								nameValuePairs.add(new BasicNameValuePair("birthyear",""+ cursor.getInt(4)));
								nameValuePairs.add(new BasicNameValuePair("address", cursor.getString(5)));
								nameValuePairs.add(new BasicNameValuePair("imei", cursor.getString(6)));
						 		}
						 		Log.d("request!", "starting");
								// register the user on the server
								JSONObject json = JSONParser.makeHttpRequest(
										USER_REG, "POST", nameValuePairs);
						 		 		
								System.out.println("Login attempt"+json.toString());
								int success = json.getInt(TAG_SUCCESS);
								String message = json.getString(TAG_MESSAGE);
								System.out.println(" success in user check" +message);
								System.out.println("here regs" +db.usrRegOnServer());
						 		String email = cursor.getString(2);
						 		// Only a success value of exactly 1 marks the row through
						 		// updateRegOnServer; any other value leaves it as is, and routing
						 		// continues either way.
						 		if (success == 1) {
									db.updateRegOnServer(email, 1);
									System.out.println("here regs" +db.usrRegOnServer());
								}
						 		
						 		// With terms accepted locally, the acceptance is also posted to
						 		// the server before MainActivity opens; otherwise the terms screen
						 		// is shown.
						 		if(db.acceptedTerms()){
						 			List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("email", email));
									params.add(new BasicNameValuePair("terms", "1"));
									JSONObject json_t = JSONParser.makeHttpRequest(
											"http://www.appserver.example/update_termsacceptance.php", "POST", params);
							 		 		
									System.out.println("Login attempt"+json_t.toString());
						 			Intent intent = new Intent(SplashScreen.this,
											MainActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						 			SplashScreen.this.startActivity(intent);
						 		}
						 		else{
						 			Intent intent = new Intent(SplashScreen.this, terms.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					 				SplashScreen.this.startActivity(intent);
						 			}
						    	}
						    	catch(Exception e){
						    		// A failure in the request, the JSON parsing or the cursor
						    		// reads lands here: the user is flagged in
						    		// value.registeredLocally and routed by acceptedTerms(), just
						    		// as on success.
						    		System.out.println(e);
						    		
						    		value.registeredLocally=1;
						    		if(db.acceptedTerms()){
							 			Intent intent = new Intent(SplashScreen.this,MainActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							 			SplashScreen.this.startActivity(intent);
							 		}
							 		else{
							 			Intent intent = new Intent(SplashScreen.this, terms.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						 				SplashScreen.this.startActivity(intent);
							 			}
				            }
						    	finally {
						    		// The cursor is closed on both paths; it stays null only if
						    		// usrDetails() itself failed.
						    		if (cursor != null)
						    			cursor.close();
						    	}
						    }};registerThread.start();	 
					 	}
					else{
						 // usrRegOnServer() is false: no request is made, and the terms check
						 // alone picks the next screen.
						 if(db.acceptedTerms()){
					 			Intent intent = new Intent(SplashScreen.this,MainActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					 			SplashScreen.this.startActivity(intent);
				 			}
					 else{
				 			Intent intent = new Intent(SplashScreen.this, terms.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 				SplashScreen.this.startActivity(intent);
				 			}
					}
							
					}
				
				
			}

			else {

				// Reached when isRunning was false, for example after an interrupted sleep, so the
				// user still leaves the splash.
				Intent intent = new Intent(SplashScreen.this,
						MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SplashScreen.this.startActivity(intent);
			}
			
		}
}
