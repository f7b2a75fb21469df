/*
 * Static front end for the app's HTTP calls: post and get both go through send. send may rewrite
 * the URL's scheme and host, builds a Request whose hooks attach and capture the session cookie,
 * and hands it to HVolley with the request code as its tag. The cookie is one static value shared
 * by all requests.
 */
package com.jalnodex.cdzmerchant.net;

import com.android.volley.Request;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Sends the app's requests through HVolley and keeps the server's session cookie, which goes with
 * every request until setCookie(null) drops it.
 */
public class NetworkRequest {
    /** Setting: a scheme and host ("http://127.0.0.1:8080") that replace those of every URL. */
    public static final String SERVER_PROPERTY = "cdzmerchant.server";
    /**
     * Volatile because worker threads read and write it while other threads may clear it.
     */
    private static volatile String cookie;

    public static void setCookie(String sessionCookie) {
        cookie = sessionCookie;
    }

    public static void post(String url, Map<String, String> params, int requestCode, INetRequest callback) {
        send(url, params, requestCode, callback);
    }

    public static void get(String url, int requestCode, INetRequest callback) {
        send(url, null, requestCode, callback);
    }

    private static void send(String url, Map<String, String> params, int requestCode, INetRequest callback) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null) {
            // Only the leading scheme and host, with any port, are swapped; the path and query
            // after the first slash stay as they were.
            url = url.replaceFirst("^https?://[^/]+", server);
        }
        Request<JSONObject> request = new Request<JSONObject>(url, params, requestCode) {
            @Override
            protected void onConnect(HttpURLConnection connection) {
                String sessionCookie = cookie;
                if (sessionCookie != null) {
                    connection.setRequestProperty("Cookie", sessionCookie);
                }
            }

            @Override
            protected void onHeaders(HttpURLConnection connection) {
                String setCookie = connection.getHeaderField("Set-Cookie");
                if (setCookie != null) {
                    // Only the name=value pair before the first ';' is kept, so attributes such as
                    // Path are dropped; a later response's cookie overwrites it.
                    setCookie(setCookie.split(";")[0]);
                }
            }
        };
        HVolley.getInstance().addRequest(request, String.valueOf(requestCode), null, callback);
    }
}
