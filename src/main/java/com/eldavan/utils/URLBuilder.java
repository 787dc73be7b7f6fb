/*
 * Appends a server name twice and the current local minute to a base URL.
 */
package com.eldavan.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class URLBuilder {

	/**
	 * For example, url "base" and serverName "S" give "base/S/S/" followed by the time as
	 * yyyy-MM-dd-HH-mm.
	 */
	public static String urlServerTimeCombine(String url, String serverName){
		String buffer = "";
		
		buffer += url + "/";
		buffer += serverName + "/" + serverName + "/";
		
		// append the current time in yyyy-MM-dd-HH-mm format
		Date dNow = new Date( );
		SimpleDateFormat ft = 
			      new SimpleDateFormat ("yyyy-MM-dd-HH-mm");
		buffer += ft.format(dNow);
		
		
		return buffer;
	}

}
