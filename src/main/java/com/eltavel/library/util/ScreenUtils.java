/*
 * Reads the status bar height and the display height in pixels from the context's resources.
 */
package com.eltavel.library.util;

import android.content.Context;

/**
 * 屏幕相关
 */
public class ScreenUtils {

    // 状态栏高度
    public static int getStatusHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name, and falls back to 0 when
        // the platform has none.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
