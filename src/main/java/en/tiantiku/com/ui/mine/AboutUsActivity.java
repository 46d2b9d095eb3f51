/*
 * Shows the about screen: a navigation bar titled 关于我们 and, once initView runs, the app's version
 * name in the version text view.
 */
package en.tiantiku.com.ui.mine;

import android.widget.TextView;

import com.eltavel.library.base.BaseActivity;
import com.eltavel.library.ioc.ViewById;

import en.tiantiku.com.R;
import en.tiantiku.com.base.DefaultNavigationBar;
import en.tiantiku.com.tool.AppTool;

public class AboutUsActivity extends BaseActivity {

    @ViewById(R.id.version)
    private TextView mVersion;

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("关于我们")
                .builder();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // The version name gets a "V " prefix, so a version name such as 1.0 shows as "V 1.0".
        mVersion.setText("V " + AppTool.getVersionName(this));
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_about_us);
    }
}
