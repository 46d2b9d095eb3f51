/*
 * A dialog whose content comes from a layout resource, configured and shown in one go by the
 * nested Builder. The builder collects the layout id, gravity, full-width and animation choices;
 * show() creates the dialog with a light no-action-bar device theme, sets the layout, adjusts the
 * window and shows it. After that, getView and setText reach into the inflated layout, caching
 * each looked-up view by its id.
 */
package com.eltavel.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 自定义布局的弹框
 */
public class AlertDialog extends Dialog {

    /**
     * Cache from view id to view, filled lazily by getView.
     */
    private SparseArray<View> mViews = new SparseArray<>();

    AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Checks the cache first and only calls findViewById on a miss. A missing id is stored as
     * null, and a null is read back as a miss, so that id is searched again on every call.
     */
    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    /**
     * Casts without a check, so the id must name a TextView (or a subclass) that exists in the
     * layout; otherwise this throws ClassCastException or NullPointerException.
     */
    public void setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public static class Builder {
        private Context mContext;
        private int mLayoutId;
        /**
         * Stays centered unless fromBottom switches it to the bottom.
         */
        private int mGravity = Gravity.CENTER;
        private boolean mFullWidth;
        private boolean mAnimation;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setContentView(int layoutId) {
            this.mLayoutId = layoutId;
            return this;
        }

        public Builder showInCenter(boolean center) {
            mGravity = Gravity.CENTER;
            return this;
        }

        public Builder fullWidth() {
            mFullWidth = true;
            return this;
        }

        // 从底部弹出
        public Builder fromBottom(boolean isAnimation) {
            mGravity = Gravity.BOTTOM;
            mAnimation = isAnimation;
            return this;
        }

        /**
         * The window's gravity, animation and size are all set before dialog.show(), so the dialog
         * first appears with them.
         */
        public AlertDialog show() {
            AlertDialog dialog = new AlertDialog(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            dialog.setContentView(mLayoutId);
            Window window = dialog.getWindow();
            window.setGravity(mGravity);
            if (mAnimation) {
                // Set only when fromBottom was called with true.
                window.setWindowAnimations(android.R.style.Animation_InputMethod);
            }
            if (mFullWidth) {
                // Spans the full screen width; the height wraps the content.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            dialog.show();
            return dialog;
        }
    }
}
