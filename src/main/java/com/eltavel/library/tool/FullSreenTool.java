/*
 * Builds, but does not show, an untitled dialog with a progress spinner next to a loading text;
 * the caller shows and dismisses it.
 */
package com.eltavel.library.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载等待框
 */
public class FullSreenTool {

    public static Dialog createLoadingDialog(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16dp in pixels; for example, 48 px at density 3.0.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView tv = new TextView(context);
        tv.setText("加载中...");
        tv.setPadding(padding, 0, 0, 0);
        layout.addView(tv);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Touching outside does not dismiss it, but the back key still can, because cancelable
        // keeps its default of true.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
