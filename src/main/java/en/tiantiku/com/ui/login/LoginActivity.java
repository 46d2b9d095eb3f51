/*
 * Shows the phone and password login form under a navigation bar whose right-hand action opens
 * RegisterActivity. Tapping login trims both fields, checks that each is non-empty and then opens
 * MainActivity. The forgot-password link opens ForgetPassActivity.
 */
package en.tiantiku.com.ui.login;

import android.view.View;
import android.widget.TextView;

import com.eltavel.library.base.BaseActivity;
import com.eltavel.library.ioc.OnClick;
import com.eltavel.library.ioc.ViewById;
import com.eltavel.library.tool.DoubleClick;
import com.eltavel.library.tool.ToastTool;
import com.eltavel.library.view.ClearEditText;

import en.tiantiku.com.R;
import en.tiantiku.com.base.DefaultNavigationBar;
import en.tiantiku.com.ui.MainActivity;

public class LoginActivity extends BaseActivity {

    @ViewById(R.id.login_phone)
    private ClearEditText mLoginPhone;
    @ViewById(R.id.login_password)
    private ClearEditText mLoginPassword;

    private String mPhone;
    private String mPassword;

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("登录")
                .setRightText("注册")
                .hideLeftIcon()
                .setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(RegisterActivity.class);
                    }
                })
                .builder();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_login);
    }

    /**
     * The fast-double-click guard drops repeated taps. Because of &&, the password is checked only
     * after the phone passes, so at most one prompt appears per tap.
     */
    @OnClick({R.id.login})
    private void loginClick(TextView login) {
        if (!DoubleClick.isFastDoubleClick()) {
            mPhone = mLoginPhone.getEditableText().toString().trim();
            mPassword = mLoginPassword.getEditableText().toString().trim();

            if (!ToastTool.checkStrEmpty(this, mPhone, "请输入手机号") && !ToastTool.checkStrEmpty(this, mPassword, "请输入密码")) {
                login();
            }
        }
    }

    /**
     * Opens MainActivity directly; the trimmed phone and password stay in fields and are not sent
     * anywhere here.
     */
    private void login() {
        startActivity(MainActivity.class);

    }

    @OnClick({R.id.login_forget_password})
    private void loginForgetPasswordClick(TextView loginForgetPassword) {
        startActivity(ForgetPassActivity.class);

    }
}
