/*
 * Stores the application Context statically and turns off StrictMode's thread checks so the main
 * thread may do network and disk I/O.
 */
package com.elvetor.wad;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

public class MyApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// RegisterActivity calls the web service on the main thread
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}

	/**
	 * Null before onCreate.
	 */
	public static Context getAppContext() {
		return context;
	}
}
