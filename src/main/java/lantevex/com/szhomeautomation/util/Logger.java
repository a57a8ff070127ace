/*
 * Each level passes the text "null" in place of a null message; the tag is passed through
 * unchanged.
 */
package lantevex.com.szhomeautomation.util;

import android.util.Log;

/** android.util.Log wrappers that accept a null message. */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
