/*
 * Wraps android.util.Log so every message goes out under the single tag "LogUtil", with the
 * caller's tag put in front of the text.
 */
package miberix.library.util;

import android.util.Log;

public class LogUtil {

    private static String tagName = "LogUtil";


    public static  void w (String Tag, String message){
        // For example, w("Main", "slow") logs "Main : slow" at warning level.
        Log.w(tagName, Tag+" : "+message);
    }

    public static  void d (String Tag, String message){
        Log.d(tagName, Tag+" : "+message);
    }

    public static  void e (String Tag, String message){
        Log.e(tagName, Tag+" : "+message);
    }

    public static  void e (String Tag, String message, Throwable e){
        Log.e(tagName, Tag+" : "+message, e);
    }

    public static  void i (String Tag, String message){
        Log.i(tagName, Tag+" : "+message);
    }

    public static  void v (String Tag, String message){
        Log.v(tagName, Tag+" : "+message);
    }

}
