/*
 * Shows the user agreement screen: a titled navigation bar over the activity_user_agfreement
 * layout, with the data and view setup hooks left empty.
 */
package en.tiantiku.com.ui.login;

import com.eltavel.library.base.BaseActivity;

import en.tiantiku.com.R;
import en.tiantiku.com.base.DefaultNavigationBar;

public class UserAgreementActivity extends BaseActivity {



    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("用户协议")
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
        setContentView(R.layout.activity_user_agfreement);
    }
}
