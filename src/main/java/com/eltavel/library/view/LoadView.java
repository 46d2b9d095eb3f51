/*
 * A white frame with a platform progress spinner centered in it, used as a loading placeholder; it
 * has only a code constructor, so it is created in code rather than from layout XML.
 */
package com.eltavel.library.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 加载中的 view 白底 居中进度条
 */
public class LoadView extends FrameLayout {

    public LoadView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
