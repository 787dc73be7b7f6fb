/*
 * Holds process-wide static state: SplashScreen sets registeredLocally, and UserHistory reads
 * email.
 */
package com.fenrovex.wad;

public class value {

	static int registeredLocally = 0;
	static int prefillForm = 0;
	static int birthyear = 0;
	static String name = null;
	static String email = null;
	static String gender = null;
	static String logintype = null;
	
}
