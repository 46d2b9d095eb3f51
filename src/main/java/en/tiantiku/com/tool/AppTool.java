/*
 * Reads the app's own version name from PackageManager.
 */
package en.tiantiku.com.tool;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppTool {

    /**
     * 当前应用的版本名，获取失败返回 ""
     */
    public static String getVersionName(Context context) {
        try {
            // Looks up the app's own package with flags 0, which is enough because versionName
            // needs no extra flag.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
