/*
 * Abstract base activity that runs a fixed setup order and offers two loading indicators. onCreate
 * sets the layout, registers with ActivityCollector, injects via ViewUtils, styles the status bar,
 * calls initTitle, builds the loading dialog, then calls initView and initData. The indicators are
 * the dialog dg and an overlay view added to the window below the title bar. onDestroy removes
 * both and unregisters.
 */
package com.eltavel.library.base;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.eltavel.library.ioc.ViewUtils;
import com.eltavel.library.permission.EasyPermission;
import com.eltavel.library.tool.FullSreenTool;
import com.eltavel.library.tool.StatusBar;
import com.eltavel.library.util.ScreenUtils;
import com.eltavel.library.view.LoadView;
import com.romantic.honey.baselibrary.R;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * 基类 各类引用必须继承基类
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * 等待进度条dg loadingView
     */
    protected Dialog dg;
    /**
     * Set by addLoadView and null whenever no overlay is attached, which dismissLoadView relies
     * on.
     */
    private View mLoadingView;
    private WindowManager.LayoutParams mLoadingParams;
    private SwipeBackLayout mSwipeBackLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes in first so injection and the init hooks can find its views.
        setRootView();
        ActivityCollector.addActivity(this);
        ViewUtils.inject(this);
        StatusBar.status(this);
        initTitle();
        // The dialog is built before initView and initData, so those hooks may already call
        // showDiaLog.
        dg = FullSreenTool.createLoadingDialog(this);
        initView();
        initData();



    }



    //   设置布局
    protected abstract void setRootView();

    //   初始化布局     findViewById()
    protected abstract void initView();

    //    设置title
    protected abstract void initTitle();

    //    初始化数据
    protected abstract void initData();



    //    替换findviewById()
    protected <T extends View> T $(int resId) {
        // Unchecked cast: a wrong T shows up as a ClassCastException at the caller.
        return (T) super.findViewById(resId);
    }


    /**
     * 添加view
     * 添加在window 固定view位置，高度为屏幕减去状态栏和标题栏
     */
    protected void addLoadView() {
        WindowManager mWM = getWindowManager();
        mLoadingParams = new WindowManager.LayoutParams();
        int statusBarHeight = ScreenUtils.getStatusHeight(BaseActivity.this);
        int titleBarHeight = (int) getResources().getDimension(R.dimen.title_height);
        // Fills the screen below the title bar, e.g. a 1920 screen minus 72 status minus 144 title
        // gives 1704 px, anchored by BOTTOM gravity.
        mLoadingParams.height = ScreenUtils.getScreenHeight(BaseActivity.this) - statusBarHeight - titleBarHeight;
        mLoadingParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The overlay takes no key focus, and touches outside it go to the windows behind.
        mLoadingParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mLoadingParams.format = PixelFormat.RGBA_8888;
        mLoadingParams.gravity = Gravity.BOTTOM;
        mLoadingView = new LoadView(BaseActivity.this);
        // Each call adds a new view but keeps only the latest in mLoadingView, so pair every call
        // with dismissLoadView.
        mWM.addView(mLoadingView, mLoadingParams);
    }


    /**
     * view 移除
     */

    protected final void dismissLoadView() {
        // The null check lets this run when nothing was added, as onDestroy does each time.
        if (mLoadingView != null) {
            WindowManager mWM = getWindowManager();
            mWM.removeView(mLoadingView);
            mLoadingView = null;
            mLoadingParams = null;
        }

    }


    //dg展示
    protected void showDiaLog() {
        if ((dg != null) && !dg.isShowing()) {
            dg.show();
        }


    }

    //dg消失
    protected void cancelDialog() {
        if ((dg != null) && dg.isShowing()) {
            dg.dismiss();
        }

    }


    //    activity跳转
    protected void startActivity(Class<?> clazz) {
        Intent intent = new Intent(BaseActivity.this, clazz);
        startActivity(intent);

    }

    //   findviewById
    protected <T extends View> T viewById(int viewId) {
        return (T) findViewById(viewId);

    }


    @Override
    public  void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The overlay is attached to the window manager, not the layout, so it has to be removed
        // here.
        dismissLoadView();
        cancelDialog();
        ActivityCollector.removeActivity(this);

    }
}
