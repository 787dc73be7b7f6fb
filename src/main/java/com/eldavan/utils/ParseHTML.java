/*
 * Fetches a page with Jsoup on an AsyncTask worker and returns its HTML synchronously. getHTML
 * starts the task, then blocks in get() until doInBackground ends.
 */
package com.eldavan.utils;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ParseHTML {

	public ParseHTML() {
		super();
	}

	private class getURLData extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute(){
			
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			try {
			Document doc = Jsoup.connect(params[0]).get();
			
			return doc.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// On an IOException the caller gets the string "Failed" instead of an exception.
			return "Failed";
		}
		
		@Override
		protected void onProgressUpdate(Void... values){
			
		}
		
		
		@Override
		protected void onPostExecute(String result){
			
		}
		
	}
	
	public String getHTML(String url) throws IOException, InterruptedException, ExecutionException {
        
        return new getURLData().execute(url).get();
        
    }

	public String[] parseAdList(String url){
		return null;
	}
	
}
