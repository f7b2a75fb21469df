/*
 * Lazily created singleton that owns one Volley request queue built from the application context.
 * It tags requests, attaches callbacks to them and cancels them on that queue.
 */
package com.jalnodex.cdzmerchant.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.jalnodex.cdzmerchant.app.HSDApplication;
import com.jalnodex.cdzmerchant.utils.StringUtil;

public class HVolley {

    private RequestQueue requestQueue;
    private static HVolley instance;

    private HVolley() {
        if (requestQueue == null) {
            // Static field shared by every DefaultRetryPolicy, raised to 30000 ms before the queue
            // is created.
            DefaultRetryPolicy.DEFAULT_TIMEOUT_MS = 30000;
            requestQueue = Volley.newRequestQueue(HSDApplication.getInstance()
                    .getApplicationContext());
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot build two queues.
     */
    public static synchronized HVolley getInstance() {
        if (instance == null) {
            instance = new HVolley();
        }
        return instance;
    }

    public <T> void addRequest(Request<T> request, String action, String tag,
                               INetRequest callback) {

        // requests without an explicit tag share the default "HVolley" tag
        request.setTag(StringUtil.isEmpty(tag) ? "HVolley" : tag);
        // The callback and the action are attached together only when a callback is given; without
        // one the request still runs.
        if (null != callback) {
            request.setmNetCallBack(callback);
            request.setmAction(action);
        }
        if (null != requestQueue) {
            requestQueue.add(request);
        }

    }

    public void cancelRequests(String tag) {
        if (null != requestQueue) {
            // Uses the same default as addRequest, so an empty tag cancels every request that was
            // added without a tag.
            requestQueue.cancelAll(StringUtil.isEmpty(tag) ? "HVolley" : tag);
        }

    }
}
