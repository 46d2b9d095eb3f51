// Stand-in for the JPush Android SDK (push service), which no registry serves: keeps the debug flag
// and logs the init call; no push connection is made.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        Log.d("JPushInterface", "init (stand-in), debug=" + debugMode);
    }
}
