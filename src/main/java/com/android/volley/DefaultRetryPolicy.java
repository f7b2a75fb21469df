/*
 * Shared timeout that every Request applies to both connecting and reading.
 */
package com.android.volley;

public class DefaultRetryPolicy {
    /** Connect and read timeout of every request, in milliseconds. */
    public static int DEFAULT_TIMEOUT_MS = 2500;
}
