/*
 * Info logging; String.valueOf turns a null message into the text "null".
 */
package com.milarix.log;

import android.util.Log;

public class Logger {
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
