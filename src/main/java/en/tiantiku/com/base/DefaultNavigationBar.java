/*
 * Builds a title bar from the shared title_layout. The nested Builder fills a
 * DefaultNavigationParams holder through chained setters, and builder() hands that holder to a new
 * bar. applyView then copies each stored text, icon, listener and visibility onto the matching
 * view by id. The params object is the only state the bar reads.
 */
package en.tiantiku.com.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.eltavel.library.navigationbar.AbsNavigationBar;

import en.tiantiku.com.R;

public class DefaultNavigationBar extends AbsNavigationBar<DefaultNavigationBar.Builder.DefaultNavigationParams> {

    public DefaultNavigationBar(DefaultNavigationBar.Builder.DefaultNavigationParams params) {
        super(params);
    }

    @Override
    public int bindLayoutId() {
        return R.layout.title_layout;
    }

    @Override
    public void applyView() {
        // 绑定效果
        setText(R.id.right_text_, getParams().mRightText);
        setText(R.id.title_center, getParams().mTitle);
        setText(R.id.right_text_delete, getParams().right_text_delete);
        setOnClickListener(R.id.right_text_delete, getParams().mRightDeleteClickListener);
        // The right text and the right image share one listener, so whichever of them is shown
        // triggers the same action.
        setOnClickListener(R.id.right_text_, getParams().mRightClickListener);
        setOnClickListener(R.id.right_image_, getParams().mRightClickListener);
        setOnClickListener(R.id.left_image, getParams().mLeftClickListener);
        setImageRes(R.id.right_image_, getParams().mRightRes);
        setImageRes(R.id.left_image, getParams().mLeftRes);
        // The left icon is visible by default and only hideLeftIcon changes it; the delete text
        // stays hidden unless showRightDelete was called.
        setVisibility(R.id.left_image, getParams().mLeftVisible);
        setVisibility(R.id.right_text_delete, getParams().mRightVisible);
    }

    public static class Builder extends AbsNavigationBar.Builder {
        DefaultNavigationParams P;

        public Builder(Context context, ViewGroup parent) {
            super(context, parent);
            // Each Builder owns one params object; every setter writes into it and returns this
            // for chaining.
            P = new DefaultNavigationParams(context, parent);
        }

        public Builder(Context mcontext) {
            // This form passes a null parent through to both the base builder and the params.
            super(mcontext, null);
            P = new DefaultNavigationParams(mcontext, null);
        }

        @Override
        public DefaultNavigationBar builder() {
            DefaultNavigationBar  navigationBar = new DefaultNavigationBar(P);
            return navigationBar;
        }

        //设置标题
        public Builder setTitle(String title) {
            P.mTitle = title;
            return this;
        }

        //隐藏左面图标
        public Builder hideLeftIcon() {
            // INVISIBLE hides the icon but keeps its space in the layout, unlike GONE.
            P.mLeftVisible = View.INVISIBLE;
            return this;
        }

        //设置字符串
        public Builder setRightText(String rightText) {
            P.mRightText = rightText;
            return this;
        }

        //设置左面图标
        public Builder setLeftIcon(int leftRes) {
            P.mLeftRes = leftRes;
            return this;
        }

        //设置右面图标
        public Builder setRightIcon(int rightRes) {
            P.mRightRes = rightRes;
            return this;
        }

        //设置右面点击监听
        public Builder setRightListener(View.OnClickListener rightListener) {
            P.mRightClickListener = rightListener;
            return this;
        }

        //设置左面点击监听
        public Builder setLeftListener(View.OnClickListener leftListener) {
            P.mLeftClickListener = leftListener;
            return this;
        }

        //设置右面删除的点击监听
        public Builder setRightDeleteListener(View.OnClickListener rightDeleteListener) {
            P.mRightDeleteClickListener = rightDeleteListener;
            return this;
        }

        //显示右面删除
        public Builder showRightDelete() {
            // This is the only way to reveal the delete text, whose visibility defaults to GONE.
            P.mRightVisible = View.VISIBLE;
            return this;
        }

        public static class DefaultNavigationParams extends AbsNavigationBar.Builder.AbsNavigationParams {
            public String mTitle;
            public String mRightText;
            public String right_text_delete;
            public int mLeftRes;
            public int mRightRes;
            /**
             * GONE by default, so the delete text takes no space until showRightDelete sets it to
             * VISIBLE.
             */
            public int mRightVisible = View.GONE;
            public int mLeftVisible = View.VISIBLE;
            public View.OnClickListener mRightClickListener;
            public View.OnClickListener mRightDeleteClickListener;
            // 直接给返回一个默认事件
            public View.OnClickListener mLeftClickListener = new View.OnClickListener() {
                // The default back action finishes the host by casting mContext to Activity, so a
                // builder made with a non-Activity context needs setLeftListener, or the click
                // throws ClassCastException.
                @Override
                public void onClick(View v) {
                    ((Activity) mContext).finish();
                }
            };

            DefaultNavigationParams(Context context, ViewGroup parent) {
                super(context, parent);
            }

        }
    }

}
