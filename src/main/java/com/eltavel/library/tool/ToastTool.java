/*
 * Shows short toasts, and checks for an empty string, toasting a message when the string is empty.
 */
package com.eltavel.library.tool;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 吐司
 */
public class ToastTool {

    public static void toastByTag(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // 为空时提示 message 并返回 true
    public static boolean checkStrEmpty(Context context, String value, String message) {
        // null counts as empty too. For example, checkStrEmpty(ctx, "", msg) shows msg and returns
        // true, so callers can return early.
        if (TextUtils.isEmpty(value)) {
            toastByTag(context, message);
            return true;
        }
        return false;
    }
}
