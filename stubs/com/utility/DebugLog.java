// Stand-in for the maker's logging library (not served): writes to android.util.Log under the calling class's name.
package com.utility;

import android.util.Log;

public class DebugLog {

    public static void loge(Object message) {
        Log.e(tag(), message instanceof Throwable ? Log.getStackTraceString((Throwable) message) : String.valueOf(message));
    }

    public static void logd(Object message) {
        Log.d(tag(), String.valueOf(message));
    }

    private static String tag() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        String name = trace.length > 2 ? trace[2].getClassName() : "DebugLog";
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
