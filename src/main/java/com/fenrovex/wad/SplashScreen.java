/*
 * Shows a splash layout for three seconds and then chooses the next screen from flags held by
 * DatabaseHandler. onCreate logs the signing-certificate hashes, initialises the SDK and, unless
 * the activity was launched with the "Exit me" extra, calls startSplash. startSplash's background
 * thread sleeps and then posts doFinish to the UI thread. When usrRegOnServer returns true,
 * doFinish starts a second thread that posts the stored user details to the registration endpoint,
 * records the server's success flag, re-sends the terms acceptance if it was already given, and
 * then opens the next activity. The isRunning field is shared between the timer thread and
 * doFinish and decides whether any database checks run.
 */
package com.fenrovex.wad;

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
	
	public final static String EXTRA_MESSAGE = "com.fenrovex.wad.MESSAGE";
	
	/**
	 * Set to true only after the full three-second sleep finishes; doFinish reads and clears it,
	 * so an interrupted sleep sends the user straight to MainActivity without any database checks.
	 */
	private boolean isRunning;
	
	private static final String TAG_MESSAGE = "message";
	private static final String TAG_SUCCESS = "success";
	/**
	 * The registration thread in doFinish POSTs name, email, gender, birth year, address and imei
	 * to this endpoint.
	 */
	private final String USER_REG = "https://www.service-host.example/userregestration.php";
	private SharedPreferences sp_login;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
	
		super.onCreate(savedInstanceState);

		// Log the hash of each signing certificate
		 try {
			   // Each signature's SHA-1 digest is Base64-encoded and written to the debug log; a
			   // missing package or digest algorithm is only logged, and startup continues.
			   PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),

			                      PackageManager.GET_SIGNATURES);

			   for (Signature signature : info.signatures) {

			    MessageDigest md = MessageDigest.getInstance("SHA");

			    md.update(signature.toByteArray());

			    Log.d("KeyHash:",  Base64.encodeToString(md.digest(), Base64.DEFAULT));

			   }
			  } catch (PackageManager.NameNotFoundException e) {

			  	Log.e("name not found", e.toString());

			  } catch (NoSuchAlgorithmException e) {

				    Log.e("no such an algorithm", e.toString());

			  }

		
	
		FacebookSdk.sdkInitialize(getApplicationContext());
		
		setContentView(R.layout.splash);
		
		
			
		// A caller can pass the boolean extra "Exit me" to close this activity at once instead of
		// running the splash timer.
		if ((this.getIntent().getBooleanExtra("Exit me", false))){
			finish();
		}else {
			isRunning = false;					
			startSplash();
			
		}

	}
	
	
	private void startSplash() {
		
		// The finally block posts doFinish to the UI thread whether or not the sleep completed, so
		// a routing decision is always made; only isRunning records whether the full 3000 ms
		// elapsed.
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				try {
					sleep(3000);
					isRunning = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					SplashScreen.this.runOnUiThread(new Runnable() {
						public void run() {
							doFinish();
						}
					});
				}
			}
		};
			splashThread.start();
	}
	
	
	/**
	 * Runs on the UI thread. Not logged in on the mobile opens MainActivity. Logged in with
	 * usrRegOnServer true registers in the background before routing. Logged in with it false
	 * routes by acceptedTerms alone. isRunning false opens MainActivity with CLEAR_TOP.
	 */
	private synchronized void doFinish() {
		if (isRunning) {
			isRunning = false;
			sp_login = getSharedPreferences("sp_login", MODE_PRIVATE);
			
			DatabaseHandler db = new DatabaseHandler(this);
			Boolean loggedIn = db.loginOnMobile();
			System.out.println("printing type1 :"+loggedIn);
			if (!loggedIn) 
			{
				System.out.println("printing type1 :"+loggedIn);
				Intent intent = new Intent(SplashScreen.this, MainActivity.class);
				startActivity(intent);
			} 
			else 
			{
				Boolean regOnServer = db.usrRegOnServer();
				System.out.println("printing type2 :"+regOnServer);
				if (regOnServer) 
				{ 
					regOnServer = db.usrRegOnServer();
					System.out.println("printing type2 :"+regOnServer);
					// Send the user's details to the server off the UI thread
					Thread registerThread = new Thread(){
						@Override
						public void run(){
						           Cursor details = null;
						           try {
						        	details = db.usrDetails();
						        	
						        	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						        	
						        	// Cursor columns 1 to 6 are read as name, email, gender, birth
						        	// year (an int sent as text), address and imei; an empty
						        	// cursor leaves the list empty, and the request is still sent.
						        	if (details.moveToFirst()) 
						    		{
						        		nameValuePairs.add(new BasicNameValuePair("name", details.getString(1)));
						                nameValuePairs.add(new BasicNameValuePair("email", details.getString(2)));
						                nameValuePairs.add(new BasicNameValuePair("gender", details.getString(3)));
						                nameValuePairs.add(new BasicNameValuePair("birthyear", details.getInt(4) + ""));
						                nameValuePairs.add(new BasicNameValuePair("address", details.getString(5)));
						                nameValuePairs.add(new BasicNameValuePair("imei", details.getString(6)));
						    		}
						        	Log.d("request!", "starting");
						        	// Any exception from here on, including a null response or a
						        	// missing success or message key, goes to the catch block,
						        	// which routes without the server result.
						        	JSONObject json = JSONParser.makeHttpRequest(USER_REG, "POST", nameValuePairs);
						    		System.out.println("Login attempt" + json.toString());
						    		
						    		int success = json.getInt(TAG_SUCCESS);
						    		String message = json.getString(TAG_MESSAGE);
						    		System.out.println(" success in user check" + message);
						    		
						    		System.out.println("here regs" + db.usrRegOnServer());
						    		// The email is read again after the request; with an empty
						    		// cursor this throws, and the catch block does the routing.
						    		String email = details.getString(2);
						    		// Only a success value of 1 marks the email as registered on
						    		// the server; any other value leaves the stored flag as it is,
						    		// and routing continues.
						    		if (success == 1) {											
										db.updateRegOnServer(email, 1);											
										System.out.println("here regs" + db.usrRegOnServer());
						    		} 
						    		
						    		// If terms were already accepted locally, the acceptance is
						    		// sent to the terms endpoint before MainActivity opens;
						    		// otherwise the terms screen opens so the user can accept.
						    		if (db.acceptedTerms()) {
						    			final String USER_TERMS = "http://www.service-host.example/update_termsacceptance.php";
						    			final List<NameValuePair> params = new ArrayList<NameValuePair>();
						    			params.add(new BasicNameValuePair("email", email));
						    			params.add(new BasicNameValuePair("terms", "1"));
						    			JSONObject json_t = JSONParser.makeHttpRequest(USER_TERMS, "POST", params);
										System.out.println("Login attempt" + json_t.toString());
						    			Intent intent = new Intent(SplashScreen.this,
												MainActivity.class);		
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
										startActivity(intent);
						    		} else {
						    			Intent intent = new Intent(SplashScreen.this, terms.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										
						    		}
						            }
						            
						            catch(Exception e){
						              System.out.println(e);
						              // On any failure the static value.registeredLocally is set
						              // to 1, and routing falls back to the acceptedTerms check
						              // alone.
						              value.registeredLocally = 1;
						              if (db.acceptedTerms()) {
						    			Intent intent = new Intent(SplashScreen.this, MainActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
						    		} else {
						    			Intent intent = new Intent(SplashScreen.this, terms.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
						    		}
						            }
						            finally {
						              // The cursor is closed on every path, success or failure,
						              // once the requests are done.
						              if (details != null)
						                details.close();
						            }
						}
					};
					
				registerThread.start();
				} else {
				
					// This is the same terms-based routing as the registration thread, but with no
					// network calls.
					if (db.acceptedTerms()) {
			    			Intent intent = new Intent(SplashScreen.this, MainActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
			    		} else {
			    			Intent intent = new Intent(SplashScreen.this, terms.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
			    		}
					
				}
				
			}
			
		} else {
				Intent intent = new Intent(SplashScreen.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
		}
	
	}
}
