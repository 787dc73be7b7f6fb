/*
 * Joins url, then serverName twice, each followed by a slash, and adds the current minute as
 * yyyy-MM-dd-HH-mm in the default time zone. For example, url "u" and name "s" give "u/s/s/"
 * followed by the stamp.
 */
package com.fenrovex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class URLBuilder {
    public static String urlServerTimeCombine(String url, String serverName) {
        String buffer = "";

        buffer += url + "/";
        buffer += serverName + "/" + serverName + "/";

        Date dNow = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd-HH-mm");

        buffer += ft.format(dNow);
        return buffer;
    }
}
