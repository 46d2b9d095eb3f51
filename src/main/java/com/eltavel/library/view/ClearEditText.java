/*
 * Edit text that shows a clear icon in its right compound drawable slot while it has focus and
 * holds text, and empties itself when a touch lifts over that icon. The icon is the right drawable
 * set in the layout, or else a 24dp platform default. Focus and text changes toggle it by swapping
 * only the right drawable and keeping the other three.
 */
package com.eltavel.library.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 带清除图标的输入框 获得焦点且有内容时显示
 */
public class ClearEditText extends AppCompatEditText {

    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 is the right drawable; it is read before being hidden below so an icon set in
        // the layout is kept.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
            // For example, 72 px square at density 3.0. Bounds are required because
            // setCompoundDrawables, unlike its WithIntrinsicBounds variant, does not size the
            // drawable.
            int size = (int) (24 * getResources().getDisplayMetrics().density);
            mClearDrawable.setBounds(0, 0, size, size);
        }
        // Hidden until the view has both focus and text.
        setClearIconVisible(false);
    }

    public void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Left, top and bottom drawables are passed back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (mClearDrawable != null) {
            setClearIconVisible(focused && length() > 0);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // 父类构造时 mClearDrawable 还没有赋值
        if (mClearDrawable != null) {
            setClearIconVisible(hasFocus() && text.length() > 0);
        }
    }

    // 抬起的位置在图标上时清空
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A non-null right drawable means the icon is currently shown.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            float x = event.getX();
            // Tests the icon's horizontal band, which lies between the width minus the total right
            // padding (drawable included) and the width minus the plain right padding. For
            // example, with width 500, padding 10 and a 72 px icon, x must fall between 418 and
            // 490.
            if (x > getWidth() - getTotalPaddingRight() && x < getWidth() - getPaddingRight()) {
                // Emptying the text fires onTextChanged, which hides the icon again.
                setText("");
            }
        }
        // The event still goes to the superclass, so focus and cursor handling proceed as usual.
        return super.onTouchEvent(event);
    }
}
