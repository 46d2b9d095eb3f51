/*
 * Shows the forgot-password screen: a titled navigation bar over the activity_forget_pass layout,
 * with the data and view setup hooks left empty.
 */
package en.tiantiku.com.ui.login;

import com.eltavel.library.base.BaseActivity;

import en.tiantiku.com.R;
import en.tiantiku.com.base.DefaultNavigationBar;

public class ForgetPassActivity extends BaseActivity {



    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("忘记密码")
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
        setContentView(R.layout.activity_forget_pass);
    }
}
