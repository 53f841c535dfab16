// Stand-in for the Umeng social SDK's log helper: writes to the Android log.
package com.umeng.socialize.utils;

public class Log {

    private static final String TAG = "umeng";

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
