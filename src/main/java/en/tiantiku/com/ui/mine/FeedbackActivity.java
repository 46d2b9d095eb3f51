/*
 * Sends user feedback. A WebView shows the support page. Pressing commit posts the trimmed text,
 * with device details, to the feedback endpoint. The screen closes only when the server answers
 * with code 200.
 */
package en.tiantiku.com.ui.mine;

import android.webkit.WebView;
import android.widget.TextView;

import com.eltavel.library.base.BaseActivity;
import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.ioc.OnClick;
import com.eltavel.library.ioc.ViewById;
import com.eltavel.library.tool.ToastTool;
import com.eltavel.library.view.ClearEditText;

import en.tiantiku.com.R;
import en.tiantiku.com.base.DefaultNavigationBar;
import en.tiantiku.com.call.HttpCallBack;
import en.tiantiku.com.entry.CommonEntry;
import en.tiantiku.com.tool.MobileTool;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {

    @ViewById(R.id.feedback_edit)
    private ClearEditText mFeedbackEdit;
    @ViewById(R.id.wb_feedback)
    private WebView wb_feedback;

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("意见反馈")
                .builder();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // The WebView content is separate from the form below it; the submit step never reads it.
        wb_feedback.loadUrl("http://web.quizapp.example/html/kefu");
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_feedback);
    }

    @OnClick(R.id.feedback_commit)
    private void feedbackCommitClick(TextView commit) {
        // Trimmed, so input of only whitespace is treated as empty, and checkStrEmpty stops the
        // request.
        String feedbackContent = mFeedbackEdit.getEditableText().toString().trim();

        if (!ToastTool.checkStrEmpty(this, feedbackContent, "请输入反馈内容")) {

            Map<String, Object> params = new HashMap<>();
            params.put("content", feedbackContent);
            params.put("source", "A");
            // pcode carries the system version and ptype the device model, both from MobileTool.
            // source and type are fixed strings sent with every request.
            params.put("pcode", MobileTool.getSystemVersion());
            params.put("ptype", MobileTool.getSystemModel());
            params.put("type", "HL-EN");

            // The loading dialog opens before the request, and each callback closes it with
            // cancelDialog.
            showDiaLog();

            HttpUtils.with(this)
                    .post()
                    .url("http://api.quizapp.example/feedback")
                    .addParams(params)
                    .execute(new HttpCallBack<CommonEntry>() {
                        @Override
                        public void onError(Exception e, String result) {
                            cancelDialog();
                            ToastTool.toastByTag(FeedbackActivity.this, "服务器异常");
                        }

                        @Override
                        public void onSuccess(CommonEntry result) {
                            cancelDialog();
                            // On 200 the server's message is shown and the activity finishes. Any
                            // other code only closes the dialog, so the text stays in place to
                            // resend.
                            if (result.getCode() == 200) {
                                ToastTool.toastByTag(FeedbackActivity.this, result.getMessage());
                                finish();
                            }
                        }
                    });
        }
    }
}
