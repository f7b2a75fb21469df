/*
 * Runs one HTTP exchange on a RequestQueue worker and returns the outcome through the queue to the
 * main thread. run opens the connection, lets subclasses add headers in onConnect, sends any form
 * body, reads headers via onHeaders and parses the body with parse. The queue's finish then posts
 * deliver, which picks deliverResponse or deliverError unless cancel came first. Subclasses with a
 * non-JSON result must override parse and deliverResponse together, since the default delivery
 * casts to JSONObject.
 */
package com.android.volley;

import com.jalnodex.cdzmerchant.net.INetRequest;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One HTTP request, run by a RequestQueue off the main thread: a form POST when it has params,
 * else a GET. The outcome reaches the callback on the main thread, unless the request was
 * cancelled: the parsed JSON, the failing HTTP status, or no network when no connection was made.
 */
public class Request<T> implements Runnable {
    private final String url;
    private final Map<String, String> params;
    private final int requestCode;
    private Object tag;
    private INetRequest mNetCallBack;
    private String mAction;
    private volatile boolean canceled;
    /**
     * Set by RequestQueue.add; run uses it after the try block, so it must be set before run.
     */
    RequestQueue queue;

    public Request(String url, Map<String, String> params, int requestCode) {
        this.url = url;
        this.params = params;
        this.requestCode = requestCode;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setmNetCallBack(INetRequest callBack) {
        mNetCallBack = callBack;
    }

    public void setmAction(String action) {
        mAction = action;
    }

    public void cancel() {
        canceled = true;
    }

    /** Called before the request is sent, to add headers. */
    protected void onConnect(HttpURLConnection connection) {
    }

    /** Called with the answer's headers. */
    protected void onHeaders(HttpURLConnection connection) {
    }

    @SuppressWarnings("unchecked")
    protected T parse(byte[] data) throws Exception {
        // Invalid JSON throws JSONException, which run reports as an error carrying the status
        // already read.
        return (T) new JSONObject(new String(data, "UTF-8"));
    }

    protected void deliverResponse(T response) {
        if (mNetCallBack != null) {
            mNetCallBack.onResponse(requestCode, (JSONObject) response);
        }
    }

    protected void deliverError(VolleyError error) {
        if (mNetCallBack == null) {
            return;
        }
        // Status 0 means no response code was read, such as when the connection failed; any other
        // status, including 200 when parsing failed, goes to onFailure.
        if (error.statusCode == 0) {
            mNetCallBack.onNoNetwork(requestCode);
        } else {
            mNetCallBack.onFailure(requestCode, error.statusCode);
        }
    }

    @Override
    public void run() {
        T response = null;
        VolleyError error = null;
        int status = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS);
            connection.setReadTimeout(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS);
            // Runs before getOutputStream or getResponseCode, which send the request, so headers
            // added here still go out.
            onConnect(connection);
            // Any map, even an empty one, makes a POST, because setDoOutput switches
            // HttpURLConnection to POST.
            if (params != null) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Null values are skipped: {a=1, b=null, c=x y} gives a=1&c=x+y, in the map's
                    // iteration order.
                    if (param.getValue() != null) {
                        body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    }
                }
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            status = connection.getResponseCode();
            onHeaders(connection);
            // Checked before reading the body because getInputStream throws for error statuses.
            if (status >= 300) {
                error = new VolleyError(status, null);
            } else {
                response = parse(readAll(connection.getInputStream()));
            }
        } catch (Exception e) {
            error = new VolleyError(status, e);
        }
        queue.finish(this, response, error);
    }

    void deliver(T response, VolleyError error) {
        // Checked on the main thread when the posted delivery runs, so a cancel made any time
        // before then suppresses the callback.
        if (canceled) {
            return;
        }
        if (error == null) {
            deliverResponse(response);
        } else {
            deliverError(error);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
