/*
 * Fetches a page's HTML with Jsoup on a background AsyncTask while the caller waits for the
 * result. Ad-list parsing returns null.
 */
package com.fenrovex.utils;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ParseHTML {

    public String[] parseAdList(String url) {
        return null;
    }

    public String getHTML(String url) throws IOException,
            InterruptedException, ExecutionException {
        // get() waits for doInBackground to finish and returns its string, so this call is
        // synchronous even though the fetch runs on the task's thread.
        return new getURLData().execute(url).get();
    }

    private class getURLData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String ret = "";
            Document doc;
            String url = params[0];

            try {
                doc = Jsoup.connect(url).get();
                ret = doc.toString();
            } catch (IOException e) {
                e.printStackTrace();
                // On an IOException the caller gets the literal "Failed" instead of an exception,
                // so callers must test for it.
                ret = "Failed";
            }

            return ret;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

}
