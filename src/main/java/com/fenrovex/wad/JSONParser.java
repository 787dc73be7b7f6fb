package com.fenrovex.wad;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the app's requests to its web service and returns the response body as a JSONObject.
 * The system property "wad.service" (e.g. "http://127.0.0.1:8080"), when set, replaces the
 * scheme and host of each URL; an unreachable service throws an unchecked exception.
 */
public class JSONParser {

	/** POST sends the pairs form-encoded, GET as the query string. */
	public static JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) throws JSONException {
		StringBuilder query = new StringBuilder();
		try {
			for (NameValuePair pair : params) {
				if (query.length() > 0)
					query.append('&');
				query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return request(url, method, query.toString(), "application/x-www-form-urlencoded");
	}

	/** POST sends the JSON as the body, GET its keys and values as the query string. */
	public static JSONObject makeHttpRequest2(String url, String method, JSONObject params) throws JSONException {
		if (method.equals("POST"))
			return request(url, method, params.toString(), "application/json");
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Iterator<String> keys = params.keys(); keys.hasNext();) {
			String key = keys.next();
			pairs.add(new BasicNameValuePair(key, params.getString(key)));
		}
		return makeHttpRequest(url, method, pairs);
	}

	private static JSONObject request(String url, String method, String data, String type) throws JSONException {
		try {
			String service = System.getProperty("wad.service");
			if (service != null)
				url = service + new URL(url).getFile();
			if (method.equals("GET") && data.length() > 0)
				url = url + "?" + data;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod(method);
			if (method.equals("POST")) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", type + "; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(data.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			conn.disconnect();
			return new JSONObject(body.toString("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException("request failed: " + url, e);
		}
	}
}
