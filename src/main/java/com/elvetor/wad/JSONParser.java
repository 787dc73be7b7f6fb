package com.elvetor.wad;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Makes the app's requests to its web service and returns the response body as a JSONObject, or
 * null when the request fails. The system property "wad.service" (e.g. "http://127.0.0.1:8080"),
 * when set, replaces the scheme and host of every request URL.
 */
public class JSONParser {

	/** POST sends the pairs form-encoded, GET as the query string. */
	public static JSONObject makeHttpRequest(String url, String method,
			List<NameValuePair> params) {
		StringBuilder query = new StringBuilder();
		try {
			for (NameValuePair pair : params)
				append(query, pair.getName(), pair.getValue());
		} catch (Exception e) {
			Log.e("JSONParser", e.toString());
			return null;
		}
		return request(url, method, query.toString(),
				"application/x-www-form-urlencoded");
	}

	/** POST sends the JSON as the body, GET its keys and values as the query string. */
	public static JSONObject makeHttpRequest2(String url, String method,
			JSONObject params) {
		if (method.equals("POST"))
			return request(url, method, params.toString(), "application/json");
		StringBuilder query = new StringBuilder();
		try {
			Iterator<String> keys = params.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				append(query, key, params.getString(key));
			}
		} catch (Exception e) {
			Log.e("JSONParser", e.toString());
			return null;
		}
		return request(url, method, query.toString(), null);
	}

	private static void append(StringBuilder query, String name, String value)
			throws Exception {
		if (query.length() > 0)
			query.append('&');
		query.append(URLEncoder.encode(name, "UTF-8")).append('=')
				.append(URLEncoder.encode(value, "UTF-8"));
	}

	private static JSONObject request(String url, String method, String data,
			String contentType) {
		try {
			String service = System.getProperty("wad.service");
			if (service != null && service.length() > 0) {
				int path = url.indexOf('/', url.indexOf("//") + 2);
				url = service + (path < 0 ? "" : url.substring(path));
			}
			boolean post = method.equals("POST");
			if (!post && data.length() > 0)
				url = url + "?" + data;
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod(method);
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			if (post) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
				OutputStream out = con.getOutputStream();
				out.write(data.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = con.getResponseCode() < 400 ? con.getInputStream()
					: con.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				body.write(buffer, 0, n);
			in.close();
			con.disconnect();
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("JSONParser", url + ": " + e.toString());
			return null;
		}
	}
}
