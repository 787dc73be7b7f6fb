/*
 * Static fields shared across the app: SplashScreen sets registeredLocally to 1 when its server
 * request fails, and UserHistory reads email.
 */
package com.elvetor.wad;

public class value {
	static String name = null;
	static String email = null;
	static String gender = null;
	static int birthyear;
	static String logintype = null;
	static int registeredLocally = 0;
	static int prefillForm = 0;
}
