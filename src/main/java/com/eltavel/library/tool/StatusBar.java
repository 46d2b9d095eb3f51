/*
 * Sets a fixed status bar color on Lollipop and later; older versions are left unchanged.
 */
package com.eltavel.library.tool;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色
 */
public class StatusBar {

    private static final int STATUS_COLOR = 0xFF2196F3;

    public static void status(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flag is cleared and system bar background drawing enabled, since
            // setStatusBarColor has no effect without both.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(STATUS_COLOR);
        }
    }
}
