/*
 * Joins errorCode with the exception's message, logs it as a warning and returns the joined text.
 */
package app.listeners;

import android.util.Log;

public final class ErrorLogger {
    public static String logWarning(Exception e,String errorCode, String tag, String message) {
        String localMsg = errorCode + e.getMessage();
        Log.w(message, localMsg);
        return localMsg;
    }
}
