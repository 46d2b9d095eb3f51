/*
 * Checks whether a package is installed and opens an app's store page by package name. When no
 * store app handles the market scheme, one method falls back to a toast and the other to a web
 * page. Both open methods build their Intent through marketIntent.
 */
package en.tiantiku.com.tool;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

public class MarketTool {

    /**
     * 是否安装了该包名的应用
     */
    public static boolean hasPackage(Context context, String pkg) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // that becomes false here.
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开应用市场的详情页
     */
    public static void goToMarket(Context context, String pkg) {
        try {
            context.startActivity(marketIntent("market://details?id=" + pkg));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "未找到应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开应用市场的详情页，没有应用市场时打开网页版
     */
    public static void goToMarket2(Context context, String pkg) {
        try {
            context.startActivity(marketIntent("market://details?id=" + pkg));
        } catch (ActivityNotFoundException e) {
            // An ActivityNotFoundException thrown by this second attempt is not caught and reaches
            // the caller.
            context.startActivity(marketIntent("http://play.google.com/store/apps/details?id=" + pkg));
        }
    }

    private static Intent marketIntent(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // NEW_TASK lets a non-Activity Context, such as the application, start the view.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
