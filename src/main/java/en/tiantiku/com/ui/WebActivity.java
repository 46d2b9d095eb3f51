/*
 * Screen that shows a single web page. start passes the title and URL as extras, initTitle puts
 * the title in the navigation bar, and initData loads the URL into the WebView bound by @ViewById.
 */
package en.tiantiku.com.ui;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.eltavel.library.base.BaseActivity;
import com.eltavel.library.ioc.ViewById;

import en.tiantiku.com.R;
import en.tiantiku.com.base.DefaultNavigationBar;

/**
 * 显示网页（用户协议、隐私政策）
 */
public class WebActivity extends BaseActivity {

    @ViewById(R.id.web_view)
    private WebView mWebView;

    /**
     * The extras use the keys "title" and "url", so a caller that builds its own Intent must use
     * the same keys.
     */
    public static void start(Context context, String title, String url) {
        context.startActivity(new Intent(context, WebActivity.class)
                .putExtra("title", title)
                .putExtra("url", url));
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this).setTitle(getIntent().getStringExtra("title")).builder();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
