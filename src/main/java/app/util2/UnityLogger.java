/*
 * Writes verbose messages to the Android log under a changeable tag and drops debug messages.
 */
package app.util2;

import android.util.Log;

public class UnityLogger {

    public static String logTag = "Unity";

    public static void logVerbose(final String msg) {
        Log.v(logTag, msg);
    }

    // Intentionally does nothing
    public static void logDebug(final String msg) {
    }
}
