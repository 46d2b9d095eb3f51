// Stand-in for SVProgressHUD (a progress overlay), which no registry serves: a layer with a
// ProgressBar and an optional text laid over the activity's content view while shown.
package com.bigkoo.svprogresshud;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SVProgressHUD {
    public enum SVProgressHUDMaskType {
        Black
    }

    private final Context context;
    private final FrameLayout overlay;
    private final TextView textView;

    public SVProgressHUD(Context context) {
        this.context = context;
        overlay = new FrameLayout(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setVisibility(View.GONE);
        box.addView(textView);
        overlay.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void show() {
        if (overlay.getParent() != null) {
            return;
        }
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof Activity) {
            ViewGroup content = (ViewGroup) ((Activity) c).findViewById(android.R.id.content);
            if (content != null) {
                content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    public void showWithProgress(String text, SVProgressHUDMaskType maskType) {
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        overlay.setBackgroundColor(maskType == SVProgressHUDMaskType.Black ? 0x99000000 : Color.TRANSPARENT);
        show();
    }

    public void dismiss() {
        if (overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }
}
