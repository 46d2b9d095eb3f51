/*
 * One static timestamp is shared by all callers. A call within 500 ms of the last accepted one
 * returns true without resetting the timestamp: clicks at 0, 300 and 600 ms give false, true and
 * false.
 */
package com.eltavel.library.tool;

/**
 * 防止快速重复点击
 */
public class DoubleClick {

    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
