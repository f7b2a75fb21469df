/*
 * Carries the HTTP status together with the optional underlying exception as cause.
 */
package com.android.volley;

/**
 * A request's failure: the HTTP status, or 0 when no connection was made.
 */
public class VolleyError extends Exception {
    public final int statusCode;

    public VolleyError(int statusCode, Throwable cause) {
        super(cause);
        this.statusCode = statusCode;
    }
}
