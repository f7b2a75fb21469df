/*
 * Sends debug lines both to Logcat and to the log file's writer queue.
 */
package com.jalnodex.cdzmerchant.utils.log;

import android.util.Log;

public class HLog {

    /**
     * Logs the line and queues it for the app's log file.
     */
    public static void debug(String tag, String message) {
        // String.valueOf keeps a null message from reaching Log.d as null.
        Log.d(tag, String.valueOf(message));
        HLogToFileQueue.getInstance().add(tag + ": " + message);
    }
}
