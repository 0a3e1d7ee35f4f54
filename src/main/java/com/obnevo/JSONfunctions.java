package com.obnevo;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class JSONfunctions {

    /**
     * GETs the URL and returns its body as a JSON object; null when it can't.
     */
    public static JSONObject getJSONfromURL(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                return new JSONObject(IOUtils.toString(connection.getInputStream(), "UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
