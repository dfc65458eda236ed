/*
 * Logs an exception at error level, with its toString as the message and its stack trace attached.
 */
package com.galmeren.stereorast.utils;

public class Log {
    /**
     * Writes the exception and its stack trace to android.util.Log at error level.
     */
    public static void e(String tag, Exception e) {
        android.util.Log.e(tag, String.valueOf(e), e);
    }
}
