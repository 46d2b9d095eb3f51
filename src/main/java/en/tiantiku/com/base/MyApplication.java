/*
 * Initializes logging and the JPush push service once at app startup, with debug output switched
 * on for both.
 */
package en.tiantiku.com.base;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.eltavel.library.log.LogUtils;

public class MyApplication extends Application {
    public static  String Tag="user_reflect";
    @Override
    public void onCreate() {
        super.onCreate();
        boolean isDebug = true;
        LogUtils.initParam(isDebug);
        JPushInterface.setDebugMode(isDebug);
        JPushInterface.init(this);
    }
}
