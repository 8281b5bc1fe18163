package com.lorneto.nxstreamplayer;

import android.util.Log;

/**
 * The app's logging, written to android.util.Log at debug level.
 */
public class AppLogger {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
