/*
 * Builds url/serverName/serverName/ followed by the current local time as yyyy-MM-dd-HH-mm, so two
 * calls within the same minute give the same string.
 */
package com.elvetor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class URLBuilder{

	public static String urlServerTimeCombine(String url, String serverName){
		String buffer = "";

		buffer = buffer + url + "/";
		buffer = buffer + serverName + "/" + serverName + "/";

		// append the current time
		Date dNow = new Date();
		SimpleDateFormat ft =
				new SimpleDateFormat ("yyyy-MM-dd-HH-mm");
		buffer = buffer + ft.format(dNow);
		return buffer;
		
	}
}
