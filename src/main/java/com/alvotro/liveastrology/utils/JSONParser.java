/*
 * Blocking HTTP GET that reads the whole body as UTF-8 text and parses it; because it is
 * synchronous network code, it must run off the main thread.
 */
package com.alvotro.liveastrology.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class JSONParser {

    /**
     * Fetches the url with GET and parses the body as a JSON object; returns null when either
     * fails.
     */
    public JSONObject getJSONFromUrl(String url) {
        JSONObject jObj = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // HttpURLConnection throws from getInputStream on an error status, which lands in the
            // catch and yields null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder json = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                json.append(line).append('\n');
            }
            reader.close();
            // The body must be a JSON object; an array at the top level throws and yields null.
            jObj = new JSONObject(json.toString());
        } catch (Exception e) {
            Log.e("JSONParser", "getJSONFromUrl: " + e);
        }
        return jObj;
    }
}
