/*
 * Shows a splash layout for three seconds, then sends the user to MainActivity or the terms screen
 * based on local database state. onCreate logs a SHA key hash of each signing certificate and
 * initialises the Facebook SDK. Unless the intent carries a true "Exit me" extra, it then starts a
 * timer thread. That thread sets isRunning and posts doFinish to the UI thread, and doFinish reads
 * DatabaseHandler to pick the next screen. When usrRegOnServer returns true, a background thread
 * first posts the stored user details, and possibly terms acceptance, to the server before
 * navigating.
 */
package com.elvetor.wad;

import android.app.Activity;
import android.content.Context;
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

	/**
	 * Set true by the timer thread only when its sleep completes. doFinish reads it and clears it,
	 * so an interrupted sleep sends the user straight to MainActivity through the final else
	 * branch.
	 */
	private boolean isRunning;
	private SharedPreferences sp_login;
	public final static String EXTRA_MESSAGE = "com.eldavan.wad.MESSAGE";
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MESSAGE = "message";
	private final String USER_REG = "https://www.service.example/userregestration.php";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			// Each signing certificate is hashed separately and logged as Base64, so an app signed
			// with several keys logs several lines.
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("name not found", e.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("no such an algorithm", e.toString());
		}

		/** Initialize facebook sdk */
		FacebookSdk.sdkInitialize(getApplicationContext());

		setContentView(R.layout.splash);

		// A true "Exit me" extra closes the activity at once, and no navigation is scheduled.
		if (getIntent().getBooleanExtra("Exit me", false)) {
			finish();
		} else {
			isRunning = false;
			startSplash();
		}
	}

	private void startSplash() {
		new Thread(new Runnable() {
			public void run() {

				try {
					// Sleeps off the UI thread so the splash layout stays visible for three
					// seconds.
					Thread.sleep(3000);
					isRunning = true; // Successfully finished
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The finally block posts doFinish even after an exception; in that case
					// isRunning is still false.
					runOnUiThread(new Runnable() {
						public void run() {
							doFinish();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Not logged in leads to MainActivity without flags. Logged in with usrRegOnServer false leads
	 * to MainActivity or terms, depending on acceptedTerms. Logged in with usrRegOnServer true
	 * starts the network thread first. isRunning is reset inside this synchronized method, so a
	 * second call falls to the final else branch.
	 */
	private synchronized void doFinish() {
		if (isRunning) {
			isRunning = false;
			sp_login = getSharedPreferences("sp_login", Context.MODE_PRIVATE);
			final DatabaseHandler db = new DatabaseHandler(this);
			Boolean loggedIn = db.loginOnMobile();
			System.out.println("printing type1 :" + loggedIn);
			if (loggedIn == false) {

				System.out.println("printing type1 :" + loggedIn);

				Intent i = new Intent(this, MainActivity.class);
				startActivity(i);

			} else {
				Boolean regOnServer = db.usrRegOnServer();
				System.out.println("printing type2 :" + regOnServer);
				if (regOnServer) {
					regOnServer = db.usrRegOnServer();
					System.out.println("printing type2 :" + regOnServer);
					Thread registerThread = new Thread() {
						public void run() {
							Cursor cursor = null;
							try {

								cursor = db.usrDetails();
								ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

								// Columns 1 to 6 of the first row supply name, email, gender,
								// birth year, address and IMEI. Birth year is read as an int and
								// turned into a string with + "". If the cursor is empty, the list
								// stays empty and the request is still sent.
								if (cursor.moveToFirst()) {
									nameValuePairs.add(new BasicNameValuePair(
											"name", cursor.getString(1)));
									nameValuePairs
											.add(new BasicNameValuePair(
													"email",
													cursor.getString(2)));
									nameValuePairs
											.add(new BasicNameValuePair(
													"gender",
													cursor.getString(3)));
									nameValuePairs.add(new BasicNameValuePair(
											"birthyear", cursor.getInt(4) + ""));
									nameValuePairs
											.add(new BasicNameValuePair(
													"address",
													cursor.getString(5)));
									nameValuePairs
											.add(new BasicNameValuePair("imei",
													cursor.getString(6)));
								}

								Log.d("request!", "starting");
								JSONObject json = JSONParser.makeHttpRequest(
										USER_REG, "POST", nameValuePairs);

								System.out.println("Login attempt"
										+ json.toString());

								// json success tag
								int success = json.getInt(TAG_SUCCESS);
								String message = json.getString(TAG_MESSAGE);
								System.out.println(" success in user check"
										+ message);
								System.out.println("here regs"
										+ db.usrRegOnServer());

								// The email is read here because the terms update below needs it
								// whether or not registration succeeded.
								String email = cursor.getString(2);
								// A success value of 1 calls updateRegOnServer(email, 1). Any
								// other value leaves that record unchanged, and navigation
								// continues.
								if (success == 1) {
									db.updateRegOnServer(cursor.getString(2), 1);
									System.out.println("here regs"
											+ db.usrRegOnServer());
								}
								// With terms already accepted, acceptance is posted again to the
								// server before MainActivity opens; otherwise the terms screen is
								// opened to collect it.
								if (db.acceptedTerms()) {

									/** Updating acceptance on server */
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair(
											"email", email));
									params.add(new BasicNameValuePair(
											"terms", "1"));
									JSONObject json_t = JSONParser
											.makeHttpRequest(
													"http://www.service.example/update_termsacceptance.php",
													"POST", params);
									System.out.println("Login attempt"
											+ json_t.toString());
									Intent intent = new Intent(
											SplashScreen.this,
											MainActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								} else {

									Intent intent = new Intent(
											SplashScreen.this, terms.class);

									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							} catch (Exception e) {
								// Any failure in the request or JSON handling lands here, such as
								// a null reply or one without success or message.
								// value.registeredLocally is set to 1, and navigation follows
								// acceptedTerms without contacting the server.
								System.out.println(e);
							
							value.registeredLocally=1;

								if (db.acceptedTerms()) {
									Intent intent = new Intent(
											SplashScreen.this,
											MainActivity.class);

									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								} else {

									Intent intent = new Intent(
											SplashScreen.this, terms.class);

									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}

							} finally {
								// The cursor is read throughout the reply handling, so it is
								// closed here on every path.
								if (cursor != null)
									cursor.close();
							}
						}
					};
					registerThread.start();

				} else {

					if (db.acceptedTerms()) {
						Intent i = new Intent(this, MainActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					} else {
						Intent i = new Intent(this, terms.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				}

			}

		} else {
			Intent i = new Intent(this, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}
}
