/*
 * Collects a user's name, email, gender and birth year and registers them with a remote user API.
 * The form is prefilled, and for some login types locked, from static fields of value set before
 * launch. register validates the input, then either runs email_auth on a worker thread, which
 * creates or fetches the account and starts a thread polling its activation state, or calls
 * register_server directly, as LoginActivity.write_reg decides. On success both paths save the
 * account to the "values" preferences and the local database, then open terms. The volatile
 * waitingForConfirmation flag, cleared by cancel, back key or destruction, ends the polling.
 */
package com.elvetor.wad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity{
	private RadioButton radio_m, radio_f;
	private EditText fullname = null;
	private EditText useremailid = null;
	private Spinner birthyear_spinner = null;
	ProgressDialog dialog=null;
	/**
	 * Written by UI-thread callbacks and read by the polling thread, so it is volatile for the
	 * loop to see the change; nothing in this class sets it back to true once cleared.
	 */
	private volatile boolean waitingForConfirmation = true;
	private boolean manualLogin = true;
	private boolean global_success = false;
	private final String fbuser_check_URL = "http://www.legacy-host.example/fbuser_check.php";
	private final String FBinsert_URL = "http://www.legacy-host.example/FBinsert.php";
	DatabaseHandler db ;
	private final String USER_REG = "http://www.legacy-host.example/userregestration.php";
	/**
	 * Both registration paths use this endpoint: POST with the full user object creates an
	 * account, GET with only the email fetches an existing one.
	 */
	private final String USER_REG2 = "https://www.api-host.example/api/users/";
	/**
	 * Queried with the email-only object; a reply whose "activated" field is 1 ends the
	 * confirmation wait.
	 */
	private final String USER_CHECK_EMAIL = "https://www.api-host.example/api/users/activestate/";


	/**
	 * Holds only the email; built in email_auth and reused by every poll of check_email_confirmed.
	 */
	JSONObject objmail;
	/**
	 * These user* fields carry the account from email_auth to check_email_confirmed; they are
	 * written before the poll thread is started, so Thread.start makes them visible to it.
	 */
	private int userId = 0;
	private String userEmail = "";
	private String userPass = "";
	private String userFullname = "";
	private String userGender = "";
	private int userBirthyear = 0;
	private String userImei = "";

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MESSAGE = "message";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db=new DatabaseHandler(this);
		getIntent();
		setContentView(R.layout.activity_register);
		fullname = (EditText) findViewById(R.id.fullname);
		useremailid = (EditText) findViewById(R.id.useremailid);
		radio_m = (RadioButton) findViewById(R.id.gender_radioM);
		radio_f = (RadioButton) findViewById(R.id.gender_radioF);

		birthyear_spinner = (Spinner) findViewById(R.id.birthyearvalue);
		// Spinner Drop down elements
		List<String> list = new ArrayList<String>();
		for(int k=1900;k<=2015;k++)
		{
			list.add(""+k);
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		birthyear_spinner.setAdapter(dataAdapter);
		// For login types "1000" and "2000" the name and email can't be edited, so they keep the
		// values prefilled below.
		if(value.logintype.equals("1000") || value.logintype.equals("2000"))
		{	
			fullname.setFocusable(false);
			fullname.setClickable(false);
			useremailid.setFocusable(false);
			useremailid.setClickable(false);
		}
		// prefillForm is reset to 0 at the end of onCreate, so the prefill applies to this launch
		// only unless it is set again.
		if(value.prefillForm==1)
		{
			fullname.setText(value.name);
			useremailid.setText(value.email);

			// A gender other than "M" or "F" leaves both radio buttons unchecked.
			if(value.gender.equals("M"))
				radio_m.setChecked(true);
			else if(value.gender.equals("F"))
				radio_f.setChecked(true);
		}
		// value.birthyear has to lie between 1900 and 2015 for this position to name a listed
		// year.
		birthyear_spinner.setSelection(value.birthyear-1900);
		value.prefillForm=0;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void register(View view) {
		String name = fullname.getText().toString();
		String emailid = useremailid.getText().toString();
		int birthyear=value.birthyear;
		if (radio_m.isChecked()) 
		{
		}
		if (radio_f.isChecked()) 
		{
		}
		// Spinner items are the year strings built in onCreate, so this parse gets a plain
		// four-digit number.
		birthyear=Integer.parseInt(birthyear_spinner.getSelectedItem()+"");

		boolean invalid = false;
		// Checks stop at the first problem, so at most one toast is shown per tap.
		if(name.equals(""))
		{
			invalid = true;
			Toast.makeText(getApplicationContext(), "Enter your Name",Toast.LENGTH_SHORT).show();
		}
		else if(emailid.equals(""))
		{
			Toast.makeText(getApplicationContext(), "Enter email id",Toast.LENGTH_SHORT).show();
			invalid = true;   
		}
		else
		{
			Pattern pat = Pattern.compile("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+");
			Matcher m = pat.matcher(emailid);
			boolean valid = m.matches();
			if (!valid) 
			{
				Toast.makeText(getApplicationContext(), "Enter valid email id",Toast.LENGTH_SHORT).show();
				invalid = true;
			}
		}
		System.out.println("invalid "+invalid);
		if(!invalid)
		{
			// write_reg true waits for the user to confirm by email; false registers with the
			// server straight away.
			if(LoginActivity.write_reg)
			{
				dialog = new ProgressDialog(this);
				dialog.setTitle("Waiting for confirmation email");
				dialog.setMessage("please confirm your email");
				dialog.show();
				// Touching outside can't dismiss the dialog; only a cancel does, which stops
				// polling and closes the activity.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(true);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dlg) 
					{
						waitingForConfirmation = false;
						finish();
					}						
				});
				// email_auth makes network calls, so it runs off the UI thread; any throwable
				// escaping it is dropped here.
				final Thread myThread = new Thread(new Runnable() 
				{
					public void run() {
						try 
						{
							email_auth();
						}
						catch (Throwable t) {            
						}
					}});
				myThread.start();
			}
			else
			{
				register_server();
			}
		}
	}

	private void register_server()
	{
		// Stays "Male" when neither radio button is checked.
		String gender="Male";
		String name = fullname.getText().toString();
		String emailid = useremailid.getText().toString();
		int birthyear=value.birthyear;
		if (radio_m.isChecked()) 
		{
			gender="Male";
		}
		if (radio_f.isChecked()) 
		{
			gender="Female";
		}
		birthyear=Integer.parseInt(birthyear_spinner.getSelectedItem()+"");
		String imei=getDeviceIdUnique(this);
		String regmethod=value.logintype;
		// usrinfo is the full registration body; usrmail carries only the email for the lookup GET
		// used when the account already exists.
		JSONObject usrinfo = new JSONObject();
		JSONObject usrmail = new JSONObject();
		try 
		{
			usrinfo.put("fullname", name);
			usrmail.put("email", emailid);
			usrinfo.put("email", emailid);
			usrinfo.put("gender", gender);
			usrinfo.put("birthyear", ""+birthyear);
			usrinfo.put("address", "address");
			usrinfo.put("imei", ""+imei);
			usrinfo.put("regmethod", regmethod);

			Log.d("request!", "starting");
			JSONObject json = JSONParser.makeHttpRequest2(USER_REG2, "POST",usrinfo);

			// the response carries the user's password, so it is not printed
			System.out.println("Login attempt");
			String message=json.toString();
			// The outcome is chosen by substring of the whole reply text: "User created
			// successfully" means a new account, "already" leads to fetching the existing one,
			// anything else only shows a toast.
			if (message.contains("User created successfully"))
			{  
				// "data" is read as a string and parsed again into the user object; here the id is
				// read as a string, while the lookup path below reads it as an int.
				String data = json.getString("data");					
				JSONObject user = new JSONObject(data);
				String id=user.getString("id");
				String pass=user.getString("pass");
				Toast.makeText(getApplicationContext(), "You have been sucessfully registered to our datbase", Toast.LENGTH_SHORT).show();
				// The flag after imei is 1 on both paths where the server returned the account and
				// 0 on the two local-only fallbacks below.
				db.addUser(name,emailid,gender,birthyear,"address",imei,1,1,0);
				System.out.println("user abc "+db.usrRegOnServer()+" "+db.loginOnMobile());
				SharedPreferences settings = getSharedPreferences("values", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("name",name);
				editor.putString("email",emailid);
				editor.putString("gender",gender);
				editor.putInt("birthyear",birthyear);
				editor.putString("pass",pass);
				editor.putString("id",id);
				editor.putBoolean("val", true);
				// commit writes synchronously, so the preferences are stored before terms starts.
				editor.commit();
				Intent intent = new Intent(RegisterActivity.this,terms.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			else if(message.contains("already"))
			{
				try 
				{
					// The email-only body fetches the stored account, whose values then replace
					// the ones typed in the form.
					JSONObject jsonGet = JSONParser.makeHttpRequest2(USER_REG2, "GET",usrmail);
					String data = jsonGet.getString("data");					
					JSONObject user = new JSONObject(data);
					String id="" + user.getInt("id");
					String pass=user.getString("pass");
					name= user.getString("fullname");
					emailid=user.getString("email");
					gender=user.getString("gender");
					birthyear=user.getInt("birthyear");
					SharedPreferences settings = getSharedPreferences("values", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("name",name);
					editor.putString("email",emailid);
					editor.putString("gender",gender);
					editor.putInt("birthyear",birthyear);
					editor.putString("pass",pass);
					editor.putString("id",id);
					editor.putBoolean("val", true);
					editor.commit();
					db.addUser(name,emailid,gender,birthyear,"address",imei,1,1,0);
					System.out.println("user abc "+db.usrRegOnServer()+" "+db.loginOnMobile());
					Intent intent = new Intent(RegisterActivity.this,terms.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					System.out.println("Login attempt");
				}
				catch(Exception e)
				{
					// Lookup failed: the user is saved locally without pass or id,
					// registeredLocally is set and MainActivity opens instead of terms.
					db.addUser(name,emailid,gender,birthyear,"address",imei,0,1,0);
					SharedPreferences settings = getSharedPreferences("values", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("name",name);
					editor.putString("email",emailid);
					editor.putString("gender",gender);
					editor.putInt("birthyear",birthyear);
					editor.putBoolean("val", true);
					editor.commit();
					value.registeredLocally=1;
					Intent intent = new Intent(RegisterActivity.this,MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Some problem occured , can you try once again", Toast.LENGTH_SHORT).show();
			}
			System.out.println(" success in user check");
		}
		catch(Exception  e)
		{
			// Any exception from the request or from parsing the reply lands here and gets the
			// same local-only fallback as a failed lookup.
			System.out.println("here in exception");
			db.addUser(name,emailid,gender,birthyear,"address",imei,0,1,0);
			SharedPreferences settings = getSharedPreferences("values", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("name",name);
			editor.putString("email",emailid);
			editor.putString("gender",gender);
			editor.putInt("birthyear",birthyear);
			editor.putBoolean("val", true);
			editor.commit();
			value.registeredLocally=1;
			Intent intent = new Intent(RegisterActivity.this,MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	public void back(View view) {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.register, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Posts an empty parameter list to the check URL; a reply with success 1 shows a
	 * duplicate-name toast from the UI thread, any other value chains an Insert.
	 */
	class Check extends AsyncTask<String, String, String> 
	{
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			try 
			{
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				Log.d("request!", "starting");

				JSONObject json = JSONParser.makeHttpRequest(fbuser_check_URL, "POST",params);

				System.out.println("Login attempt"+json.toString());

				// json success element
				int success = json.getInt(TAG_SUCCESS);
				System.out.println(" success in user check" +success);
				if (success == 1) 
				{
					runOnUiThread(new Runnable() 
					{
						public void run()
						{
							Toast.makeText(getApplicationContext(), "Username already exists. Please, change username.", Toast.LENGTH_SHORT).show();
						}
					});
				}
				else 
				{
					new Insert().execute();
				}
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) 
		{

		}
	}

	/**
	 * Posts an empty parameter list to the insert URL; on success 1 it shows a toast from the UI
	 * thread and opens LoginActivity, otherwise it only logs.
	 */
	class Insert extends AsyncTask<String, String, String> 
	{
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			try 
			{
				Calendar c = Calendar.getInstance(); 
				SimpleDateFormat sdf = new SimpleDateFormat("dd:MMMM:yyyy HH:mm:ss a");
				sdf.format(c.getTime());
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				Log.d("request!", "starting");
				JSONObject json = JSONParser.makeHttpRequest(FBinsert_URL,"POST", params);


				System.out.println("Login attempt"+json.toString());
				int success = json.getInt(TAG_SUCCESS);
				System.out.println(" success" +success);

				if (success == 1) 
				{ 
					runOnUiThread(new Runnable() 
					{

						public void run() 
						{
							Toast.makeText(getApplicationContext(), "Registration successful. Please try your login.", Toast.LENGTH_SHORT).show();
						}
					});
					Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else 
				{

					System.out.println("Insertion failure");

				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			if(result != null)
			{
				Toast.makeText(RegisterActivity.this, result, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Returns the first usable of three ids: the telephony id unless empty or all zeros, then the
	 * Android ID unless empty or equal to the one excluded value, then the pseudo id, else "". Any
	 * exception also gives "".
	 */
	public static String getDeviceIdUnique(Context context) 
	{
		String combination;        
		try 
		{
			String deviceidtm = getDeviceIdTm(context);
			String deviceidandroid = getDeviceIdAndroid(context);
			String deviceidpseudo = getDeviceIdPseudo(context);
			// Removing every "0" and checking the rest rejects an all-zero id, e.g.
			// "000000000000000" becomes "" and falls through to the Android ID.
			if( deviceidtm != null && deviceidtm.length() >0 && deviceidtm.replace("0", "").length() > 0 )
			{
				combination = deviceidtm;
			}
			else if ( deviceidandroid != null && deviceidandroid.length() >0  && !deviceidandroid.equals("9774d56d682e549c")) 
			{
				combination = deviceidandroid;
			}    
			else if ( deviceidpseudo != null && deviceidpseudo.length() >0) 
			{
				combination = deviceidpseudo;
			}
			else
			{
				combination = "";
			}
		}
		catch (Exception e) 
		{
			combination ="";
		}
		return  combination;
	}

	public static String getDeviceIdTm(Context context) 
	{
		TelephonyManager tm;
		// Returns null when reading the id is refused, so getDeviceIdUnique moves on to the next
		// id.
		tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Without the right to read it, the other ids are tried instead.
		try {
			return  tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}
	public static String getDeviceIdAndroid(Context context) 
	{
		return android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);

	}

	/**
	 * Only above FROYO is anything built: the serial, "::", then seven digits, each a field's
	 * length mod 10; e.g. a MODEL of length 7 adds "7". On older versions "" is returned.
	 */
	public static String getDeviceIdPseudo(Context context) 
	{
		String m_szDevIDShort = "";
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) 
		{
			m_szDevIDShort += Build.SERIAL;
			m_szDevIDShort +=  "::" +
					Build.PRODUCT.length() % 10 +
					Build.BOARD.length() % 10 +
					Build.BRAND.length() % 10 +
					Build.CPU_ABI.length() % 10 +
					Build.DEVICE.length() % 10 +
					Build.MANUFACTURER.length() % 10 +
					Build.MODEL.length() % 10;
		}
		return m_szDevIDShort;
	}

	/**
	 * Runs on the worker thread; it follows the same create-or-fetch decision as register_server
	 * but keeps the account in fields, and preferences are written only once the email is
	 * confirmed.
	 */
	private void email_auth()
	{
		String name = fullname.getText().toString();
		String emailid = useremailid.getText().toString();
		String imei=getDeviceIdUnique(this);
		userImei = imei;
		// Stays empty when neither radio is checked, unlike register_server, which sends "Male".
		String gender = "";
		if (radio_m.isChecked()) 
		{
			gender="Male";
		}
		if (radio_f.isChecked()) 
		{
			gender="Female";
		}

		int birthyear = Integer.parseInt(birthyear_spinner.getSelectedItem()+"");
		String year = String.valueOf(birthyear);

		JSONObject usrmail_auth = new JSONObject();
		objmail = new JSONObject();
		try 
		{

			usrmail_auth.put("email", emailid);
			usrmail_auth.put("fullname", name);
			usrmail_auth.put("gender", gender);
			usrmail_auth.put("birthyear", year);
			usrmail_auth.put("address", "address");
			usrmail_auth.put("imei", imei);
			usrmail_auth.put("regmethod", value.logintype);
			// objmail is shared with the poll thread started below.
			objmail.put("email", emailid); 

			JSONObject json = JSONParser.makeHttpRequest2(USER_REG2, "POST",usrmail_auth);
			String message=json.toString();

			if (message.contains("User created successfully"))
			{  
				String data = json.getString("data");					
				JSONObject user = new JSONObject(data);
				userId= user.getInt("id");
				userPass= user.getString("pass");
				userFullname= name;
				userEmail= emailid;
				userGender= gender;
				userBirthyear= birthyear;
			}
			else if(message.contains("already"))
			{
				try 
				{

					JSONObject jsonGetusr = JSONParser.makeHttpRequest2(USER_REG2, "GET",objmail);
					String data = jsonGetusr.getString("data");					
					JSONObject user = new JSONObject(data);
					userId= user.getInt("id");
					userPass= user.getString("pass");
					userFullname= user.getString("fullname");
					userEmail= user.getString("email");
					userGender= user.getString("gender");
					userBirthyear=user.getInt("birthyear");
				}
				catch(Exception e)
				{
					// no account to store: the outer catch tells the user instead of polling
					throw e;
				}
			}
			else
				throw new JSONException(message);
			// poll the activation state every 3 seconds until confirmed or cancelled
			Thread pollThread = new Thread(new Runnable() 
			{
				// Each pass checks and then sleeps; exceptions are swallowed so a failed check
				// just retries. Clearing the flag ends the loop at most about 3 seconds later,
				// after the current sleep.
				public void run() {
					while(waitingForConfirmation)
					{
						try 
						{
							check_email_confirmed(objmail);
							Thread.sleep(3000);
						}
						catch (Throwable t) {            
						}
					}
				}});
			pollThread.start();
		}
		catch(Exception  e)
		{
			// no reply, or no account in it: stop waiting and tell the user
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					// The dialog and the toast are touched from the UI thread, hence
					// runOnUiThread.
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "Some problem occured , can you try once again", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}


	/**
	 * Called from the poll thread; a reply without "activated" throws and is ignored, so polling
	 * goes on. On 1 the flag is cleared first so the loop stops, then the stored fields are saved
	 * to preferences and the database and terms opens.
	 */
	private void check_email_confirmed(JSONObject jsonauth) 
	{
		try {
			JSONObject jsonGet1 = JSONParser.makeHttpRequest2(USER_CHECK_EMAIL, "GET",jsonauth);
			int status = jsonGet1.getInt("activated");
			if(status == 1)
			{	
				waitingForConfirmation = false;
				dialog.dismiss();
				String id = String.valueOf(userId);
				SharedPreferences settings = getSharedPreferences("values", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("name",userFullname);
				editor.putString("email",userEmail);
				editor.putString("gender",userGender);
				editor.putInt("birthyear",userBirthyear);
				editor.putString("pass",userPass);
				editor.putString("id",id);
				editor.putBoolean("val", true);
				editor.commit();
				db.addUser(userFullname,userEmail,userGender,userBirthyear,"address",userImei,1,1,0);
				System.out.println("user abc "+db.usrRegOnServer()+" "+db.loginOnMobile());
				Intent intent = new Intent(RegisterActivity.this,terms.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}													
		}
		catch (Exception e) 
		{
		}					
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Clearing the flag before finish stops the polling thread as the screen closes; the event
		// is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			waitingForConfirmation = false;

			finish();
		}
		return super.onKeyDown(keyCode, event);      
	}

	@Override
	protected void onDestroy() {
		// ends the polling thread with the activity
		waitingForConfirmation = false;
		super.onDestroy();
	}


}
