/*
 * Base for navigation bars that are inflated from a subclass's layout and inserted as the first
 * child of a parent view group. The constructor stores the params, picks the parent (the given
 * one, or the activity's layout root when none is given), inflates bindLayoutId into it, and then
 * calls applyView. In applyView, subclasses fill in texts, images and listeners through the helper
 * setters, which search only inside the inflated bar.
 */
package com.eltavel.library.navigationbar;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 导航栏基类 没有指定父布局时加在 activity 布局根的最上面
 */
public abstract class AbsNavigationBar<P extends AbsNavigationBar.Builder.AbsNavigationParams> {

    private P mParams;
    private View mNavigationView;

    public AbsNavigationBar(P params) {
        this.mParams = params;
        // Runs inside the constructor, so bindLayoutId and applyView execute before any subclass
        // constructor body or field initializer; they can rely only on the params.
        createAndBindView();
    }

    public P getParams() {
        return mParams;
    }

    private void createAndBindView() {
        ViewGroup parent = mParams.mParent;
        if (parent == null) {
            // android.R.id.content 的第一个子 view 即 activity 自己的布局根
            ViewGroup content = (ViewGroup) ((Activity) mParams.mContext).findViewById(android.R.id.content);
            parent = (ViewGroup) content.getChildAt(0);
        }
        // Inflating against the parent lets layout attributes resolve against it; false keeps the
        // view from being appended at the end, so addView can place it at index 0, before the
        // existing children.
        mNavigationView = LayoutInflater.from(mParams.mContext).inflate(bindLayoutId(), parent, false);
        parent.addView(mNavigationView, 0);
        applyView();
    }

    public abstract int bindLayoutId();

    public abstract void applyView();

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException where the caller
     * assigns the result.
     */
    public <T extends View> T findViewById(int viewId) {
        return (T) mNavigationView.findViewById(viewId);
    }

    // 文本为空时不设置
    public void setText(int viewId, String text) {
        TextView tv = findViewById(viewId);
        // A null text is skipped as well, leaving the text set in the layout.
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
        }
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        findViewById(viewId).setOnClickListener(listener);
    }

    public void setImageRes(int viewId, int resId) {
        // Zero means no image, so the view keeps whatever its layout set.
        if (resId != 0) {
            ImageView iv = findViewById(viewId);
            iv.setImageResource(resId);
        }
    }

    public void setVisibility(int viewId, int visibility) {
        findViewById(viewId).setVisibility(visibility);
    }

    public abstract static class Builder {

        public Builder(Context context, ViewGroup parent) {
        }

        public abstract AbsNavigationBar builder();

        /**
         * Shared settings for a bar; a null mParent means the activity's layout root is used.
         */
        public static class AbsNavigationParams {
            public Context mContext;
            public ViewGroup mParent;

            public AbsNavigationParams(Context context, ViewGroup parent) {
                this.mContext = context;
                this.mParent = parent;
            }
        }
    }
}
