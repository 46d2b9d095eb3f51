/*
 * Signs a user up with a phone number and an SMS code, then marks them as logged in. onCreate
 * inflates the layout and injects the annotated views and click handlers. initView then adds a
 * focus jump and the clickable agreement text. The code button checks the number, starts a
 * 60-second countdown and requests an SMS. The register button checks both fields and the
 * agreement box before posting the signup, and a 200 reply stores login state, phone and device
 * id, opens MainActivity and finishes the collected activities.
 */
package en.tiantiku.com.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.eltavel.library.base.ActivityCollector;
import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.ioc.OnClick;
import com.eltavel.library.ioc.ViewById;
import com.eltavel.library.ioc.ViewUtils;
import com.eltavel.library.tool.ToastTool;
import com.eltavel.library.util.PreferencesUtil;
import com.eltavel.library.view.ClearEditText;

import en.tiantiku.com.R;
import en.tiantiku.com.call.HttpAbnormalCallBack;
import en.tiantiku.com.entry.CommonEntry;
import en.tiantiku.com.tool.MobileTool;
import en.tiantiku.com.tool.MyCount;
import en.tiantiku.com.ui.MainActivity;
import en.tiantiku.com.ui.WebActivity;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends Activity {


    @ViewById(R.id.register_phone)
    private ClearEditText mRegisterPhone;
    @ViewById(R.id.register_password)
    private ClearEditText mRegisterPassword;
    @ViewById(R.id.register_code)
    private ClearEditText mRegisterCode;
    @ViewById(R.id.register_code_button)
    private TextView mRegisterCodeButton;
    @ViewById(R.id.cb_protocol)
    private CheckBox mProtocolCheck;
    @ViewById(R.id.tv_protocol)
    private TextView mProtocolText;

    private String mPhone;
    private String mCode;
    private String mFrom;
    private int mExit;
    private String deviceId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Injection comes after setContentView because the annotated ids belong to that layout,
        // and initView then uses the injected fields.
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        // WrongAnsweredFragment passes "0" or "1"; in this activity the value is only logged.
        mFrom = getIntent().getStringExtra("from");
        Log.d("RegisterActivity", "mFrom: " + mFrom);
        mRegisterPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Once exactly 11 characters are present, focus moves to the code field; any later
                // edit that leaves 11 characters moves it again.
                if (charSequence.toString().length() == 11) {
                    mRegisterCode.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // 协议提示文字，用户协议和隐私政策可点击打开网页
        int userAgreementStart = "登录或注册即代表您同意用户协议和隐私政策".indexOf("用户协议");
        // Span bounds come from indexOf on the same sentence: the agreement label covers 11 to 15
        // and the privacy label 16 to 20, which is the sentence length.
        int privacyStart = "登录或注册即代表您同意用户协议和隐私政策".indexOf("隐私政策");

        SpannableString spannableString = new SpannableString("登录或注册即代表您同意用户协议和隐私政策");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(RegisterActivity.this, "用户协议", "http://api.quizbank.example/terms");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Overriding updateDrawState without calling super applies only the theme color,
                // so the link text is drawn without an underline.
                ds.setColor(getResources().getColor(R.color.theme_bg));
            }
        }, userAgreementStart, userAgreementStart + "用户协议".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(RegisterActivity.this, "隐私政策", "http://api.quizbank.example/site/privacy");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.theme_bg));
            }
        }, privacyStart, privacyStart + "隐私政策".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        mProtocolText.setText(spannableString);
        // LinkMovementMethod lets the ClickableSpans receive taps; the highlight color sets how a
        // pressed span is drawn.
        mProtocolText.setMovementMethod(LinkMovementMethod.getInstance());
        mProtocolText.setHighlightColor(Color.WHITE);

    }

    @OnClick({R.id.register_user_agreement})
    private void registerUserAgreementClick(TextView registerUserAgreement) {
        Intent intent = new Intent();
        intent.setClass(this, UserAgreementActivity.class);
        startActivity(intent);
    }

    @OnClick({R.id.register})
    private void registerClick(TextView register) {
        mCode = mRegisterCode.getEditableText().toString().trim();
        mPhone = mRegisterPhone.getEditableText().toString().trim();

        // Each check stops at the first empty field; the agreement checkbox is looked at only when
        // both fields hold text.
        if (!ToastTool.checkStrEmpty(this, mPhone, "请输入手机号") && !ToastTool.checkStrEmpty(this, mCode, "请输入验证码")) {
            if (!mProtocolCheck.isChecked()) {
                Toast.makeText(this, "请先同意用户协议和隐私政策", Toast.LENGTH_SHORT).show();
            } else {
                register();
            }
        }
    }

    private void register() {
        // Kept in a field so the success callback stores the same id that was sent.
        deviceId = MobileTool.getUniquePsuedoID();

        Map<String, Object> params = new HashMap<>();
        params.put("telephone", mPhone);
        params.put("device_no", deviceId);
        params.put("code", mCode);
        params.put("source","A");
        HttpUtils.with(this)
                .post()
                .addParams(params)
                .url("http://api.quizbank.example/signup")
                .execute(new HttpAbnormalCallBack<CommonEntry>() {

                    @Override
                    public void onSuccess(CommonEntry result) {
                        if (result.getCode() == 200) {
                            PreferencesUtil.getInstance(RegisterActivity.this)
                                    .setLogin(true);
                            PreferencesUtil.getInstance(RegisterActivity.this)
                                    .saveParam("phone", mPhone);
                            PreferencesUtil.getInstance(RegisterActivity.this)
                                    .saveParam("deviceId", deviceId);

                            Intent intent = new Intent();
                            intent.setClass(RegisterActivity.this, MainActivity.class);
                            startActivity(intent);


                            // MainActivity is started before the collected activities are
                            // finished, and this activity is finished explicitly as well.
                            ActivityCollector.finishAll();
                            finish();
                        } else {
                            ToastTool.toastByTag(RegisterActivity.this, result.getMessage());
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        ToastTool.toastByTag(RegisterActivity.this, "网络不可用");
                    }
                });
    }

    @OnClick({R.id.register_code_button})
    private void registerCodeButtonClick(TextView registerCodeButton) {
        mPhone = mRegisterPhone.getText().toString().trim();
        // Only the length is checked, so any 11-character input passes.
        if (mPhone.length() != 11) {
            Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else {
            // The countdown starts before the request and whatever its outcome: 60 000 ms in 1 000
            // ms ticks, with the button handed over for updates.
            MyCount mc = new MyCount(60 * 1000, 1000, mRegisterCodeButton);
            mc.start();
            getCode();
        }
    }

    private void getCode() {
        Map<String, Object> params = new HashMap<>();
        params.put("telephone", mPhone);
        HttpUtils.with(this)
                .post()
                .addParams(params)
                .url("http://api.quizbank.example/sms")
                .execute(new HttpAbnormalCallBack<CommonEntry>() {

                    @Override
                    public void onSuccess(CommonEntry result) {
                        // sent or refused, the server says which
                        ToastTool.toastByTag(RegisterActivity.this, result.getMessage());
                    }

                    @Override
                    public void onError(Exception e) {
                        ToastTool.toastByTag(RegisterActivity.this, "网络不可用");
                    }
                });
    }
}
