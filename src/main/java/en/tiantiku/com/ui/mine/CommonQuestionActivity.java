/*
 * Shows the common-questions screen: a titled navigation bar and a WebView that loads the Q&A page
 * when initView runs. It makes no request of its own.
 */
package en.tiantiku.com.ui.mine;

import android.webkit.WebView;

import com.eltavel.library.base.BaseActivity;
import com.eltavel.library.ioc.ViewById;

import en.tiantiku.com.R;
import en.tiantiku.com.base.DefaultNavigationBar;

public class CommonQuestionActivity extends BaseActivity {

    @ViewById(R.id.feedback_webview)
    private WebView mFeedbackWebview;

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("常见问题")
                .builder();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // The page is loaded by URL each time the view is set up.
        mFeedbackWebview.loadUrl("http://web.quizapp.example/html/qa");
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_common_question);
    }
}
