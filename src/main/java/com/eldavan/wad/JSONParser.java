/*
 * Turns parameters into a query or body string for request, which makes one HTTP exchange.
 * makeHttpRequest form-encodes name/value pairs, while makeHttpRequest2 sends a JSONObject as it
 * is on POST and flattens it to pairs otherwise. request retargets the URL, attaches the data,
 * reads the whole reply and parses it.
 */
package com.eldavan.wad;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Makes the web service requests. POST sends the values as the body (form-encoded, or the JSON
 * itself for makeHttpRequest2), GET as the query string. Returns the response body as a
 * JSONObject, or null when the request fails.
 * The system property "wad.service" (e.g. "http://127.0.0.1:8080"), when set, replaces the scheme
 * and host of every URL.
 */
public class JSONParser {

	public static JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		StringBuilder data = new StringBuilder();
		for (NameValuePair pair : params)
			append(data, pair.getName(), pair.getValue());
		return request(url, method, data.toString(), "application/x-www-form-urlencoded");
	}

	public static JSONObject makeHttpRequest2(String url, String method, JSONObject params) {
		if (method.equals("POST"))
			return request(url, method, params.toString(), "application/json");
		StringBuilder data = new StringBuilder();
		Iterator<String> keys = params.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			append(data, key, params.optString(key));
		}
		// No content type is needed here, because request sets one only for POST.
		return request(url, method, data.toString(), null);
	}

	private static void append(StringBuilder data, String name, String value) {
		try {
			if (data.length() > 0)
				data.append("&");
			data.append(URLEncoder.encode(name, "UTF-8")).append("=")
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (Exception e) {
			// An encoding failure is only logged, so that pair is dropped and the request is still
			// made.
			Log.e("JSON Parser", e.toString());
		}
	}

	private static JSONObject request(String url, String method, String data, String type) {
		try {
			String service = System.getProperty("wad.service");
			if (service != null)
				url = service.replaceFirst("/$", "") + url.substring(url.indexOf("/", url.indexOf("://") + 3));
			// For GET the data joins any existing query with "&"; methods other than GET and POST
			// send no data at all.
			if (method.equals("GET") && data.length() > 0)
				url = url + (url.contains("?") ? "&" : "?") + data;

			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (method.equals("POST")) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", type + "; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(data.getBytes("UTF-8"));
				out.close();
			}
			// Error statuses are read too, so a JSON error body is still parsed and returned.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
				body.append(line).append("\n");
			reader.close();
			conn.disconnect();
			// A body that is not JSON throws here and ends as null in the catch below.
			return new JSONObject(body.toString());
		} catch (Exception e) {
			Log.e("JSON Parser", "Error " + method + " " + url + ": " + e.toString());
			return null;
		}
	}
}
