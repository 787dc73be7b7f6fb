/*
 * Downloads a page on a background AsyncTask and hands back its HTML. getHTML waits on the task,
 * so the calling thread blocks until the fetch ends.
 */
package com.elvetor.utils;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ParseHTML {
	
	public String[] parseAdList(String url) {
		
		return null;

	}
	
	public String getHTML(String url) throws IOException, InterruptedException, ExecutionException {
		// get() returns what doInBackground produced; when Jsoup throws an IOException, the
		// literal "Failed" comes back in place of HTML.
		return new getURLData().execute(url).get();
		

	}

	private class getURLData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String html;
			try {
				Document doc = Jsoup.connect(params[0]).get();
				html = doc.toString();
			} catch (IOException e) {
				e.printStackTrace();
				html = "Failed";
			}
			return html;
		}

		@Override
		protected void onPostExecute(String result) {

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

	}

}
