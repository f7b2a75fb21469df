/*
 * Callback contract for request outcomes keyed by request code: a JSON response, a failure with a
 * status code, or no network.
 */
package com.jalnodex.cdzmerchant.net;

import org.json.JSONObject;

public interface INetRequest {

    void onResponse(int requestResult, JSONObject response);

    void onFailure(int requestCode, int statusCode);

    void onNoNetwork(int requestCode);
}
