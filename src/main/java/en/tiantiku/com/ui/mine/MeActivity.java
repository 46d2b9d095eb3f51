/*
 * Builds the personal page. It reads the login flag from PreferencesUtil, refreshes the stored VIP
 * flag, and loads the user profile and a horizontal list of recommended apps, each through a POST
 * via HttpUtils. isLogin decides which screen each click opens, and the isVip preference written
 * by initIsVip is what meVipClick reads later. Tapping a recommended app launches it, opens a
 * market page, or downloads its package through AllenVersionChecker with a notification and a
 * custom dialog. When the edit screen comes back with the matching result code, initData runs
 * again to reload the header and the recommendations.
 */
package en.tiantiku.com.ui.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.NotificationBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.bumptech.glide.Glide;
import com.eltavel.library.base.BaseActivity;
import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.ioc.OnClick;
import com.eltavel.library.ioc.ViewById;
import com.eltavel.library.tool.ToastTool;
import com.eltavel.library.util.PreferencesUtil;
import com.google.gson.Gson;

import en.tiantiku.com.R;
import en.tiantiku.com.base.BaseDialog;
import en.tiantiku.com.base.DefaultNavigationBar;
import en.tiantiku.com.call.HttpCallBack;
import en.tiantiku.com.entry.MineEntry;
import en.tiantiku.com.entry.RecommendEntry;
import en.tiantiku.com.entry.VipMessageEntry;
import en.tiantiku.com.recycleradapter.BHBaseAdapter;
import en.tiantiku.com.tool.MarketTool;
import en.tiantiku.com.ui.adapter.RecommendAdapter;
import en.tiantiku.com.ui.login.RegisterActivity;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MeActivity extends BaseActivity {

    private Context mContext;
    private PreferencesUtil preferencesUtil;
    /**
     * Read once from preferences in initView and set to false only when the profile request
     * returns code 209. initData, meVipClick and meHeadImgClick all branch on it, so it must be
     * set before any of them runs.
     */
    private boolean isLogin;

    @ViewById(R.id.my_head)
    private ImageView mHead;

    @ViewById(R.id.my_name)
    private TextView mName;

    @ViewById(R.id.recommend_recyclerview)
    private RecyclerView mRecommend;

    @ViewById(R.id.my_about_us)
    private TextView about_us;

    @ViewById(R.id.my_feedback)
    private TextView feedback;

    @ViewById(R.id.my_common_question)
    private TextView common_question;

    @ViewById(R.id.my_data)
    private LinearLayout my_data;

    @ViewById(R.id.vip_note)
    private TextView vip_note;

    @ViewById(R.id.fr_qs)
    private TextView fr_qs;
    @ViewById(R.id.en_qs)
    private TextView en_qs;
    @ViewById(R.id.gx_qs)
    private TextView gx_qs;
    /**
     * Created in initView and filled by initRecommend's callback, so initView has to run before
     * initData reaches that callback.
     */
    private RecommendAdapter mRecommendAdapter;

    @Override
    protected void setRootView() {
        setContentView(R.layout.fragment_me);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("我的").builder();
    }

    @Override
    protected void initView() {
        mContext = this;
        preferencesUtil = PreferencesUtil.getInstance(mContext);
        // The VIP check runs only for a logged-in user, so for a guest the isVip preference keeps
        // its last value; meVipClick does not read it in that case.
        isLogin = preferencesUtil.isLogin();
        if (isLogin) {
            initIsVip();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        // Horizontal orientation lays the recommended apps out in one scrolling row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecommend.setLayoutManager(layoutManager);
        mRecommendAdapter = new RecommendAdapter(mContext, mRecommend);
        mRecommend.setAdapter(mRecommendAdapter);
        // Resolves a tapped app in this order. If its package is this app's own, only a toast is
        // shown. If it is installed, its launch intent starts. If it has no download URL,
        // goToMarket2 opens its market page. Otherwise goLoader downloads it directly. For
        // example, a bean whose package is not installed and whose a_download is empty ends in
        // goToMarket2.
        mRecommendAdapter.setOnItemClickListener(new BHBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BHBaseAdapter adapter, View view, int position) {
                RecommendEntry.RecommendBean bean = mRecommendAdapter.getData().get(position);
                // A null entry at the tapped position is ignored, so nothing opens.
                if (bean != null) {
                    if (TextUtils.equals(bean.getPname(), mContext.getPackageName())) {
                        ToastTool.toastByTag(mContext,"已是当前应用");
                    } else {
                        if (MarketTool.hasPackage(mContext, bean.getPname())) {
                            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(bean.getPname());
                            startActivity(intent);
                        } else {
                            if (TextUtils.isEmpty(bean.getA_download())) {
                                MarketTool.goToMarket2(mContext, bean.getPname());
                            } else {
                                goLoader(bean);
                            }
                        }
                    }
                }
            }
        });
    }


    @Override
    protected void initData() {
        // Relies on isLogin as set in initView. A guest gets a red prompt in place of the name and
        // no profile request, while recommendations load in both cases.
        if (isLogin) {
            initHead();
        } else {
            mName.setText("请先登录");
            mName.setTextColor(Color.RED);
        }
        initRecommend();
    }

    /**
     * The response is only logged; the outcome is reduced to a boolean isVip preference, true only
     * for code 200 and false for any other code. On a failed request onError does nothing, so the
     * previous value stays.
     */
    private void initIsVip() {
        HttpUtils
                .with(mContext)
                .post()
                .url("http://api.quizapp.example/en/budget")
                .execute(new HttpCallBack<VipMessageEntry>() {
                    @Override
                    public void onError(Exception e, String result) {

                    }

                    @Override
                    public void onSuccess(VipMessageEntry result) {
                        Log.i("test_vip", new Gson().toJson(result));
                        if (result.getCode() == 200) {
                            preferencesUtil.saveParam("isVip", true);
                        } else {
                            preferencesUtil.saveParam("isVip", false);
                        }
                    }
                });
    }

    private void initHead() {
        HttpUtils
                .with(mContext)
                .post()
                .url("http://api.quizapp.example/my")
                .execute(new HttpCallBack<MineEntry>() {
                    @Override
                    public void onError(Exception e, String result) {

                    }

                    @Override
                    public void onSuccess(MineEntry result) {
                        // Code 200 fills the header through setView. Code 209 clears the stored
                        // user data, sets isLogin to false and opens RegisterActivity with from
                        // set to 1. Any other code, or an error, leaves the header as it was.
                        if (result.getCode() == 200) {
                            setView(result.getData());
                        } else if (result.getCode() == 209) {
                            ToastTool.toastByTag(mContext, "请重新登录");
                            PreferencesUtil.getInstance(getApplicationContext()).deleteUserData();
                            isLogin = false;
                            startActivity(new Intent(mContext, RegisterActivity.class).putExtra("from", "1"));
                        }
                    }
                });
    }

    private void initRecommend() {
        HttpUtils
                .with(mContext)
                .post()
                .url("http://api.quizapp.example/recommand")
                .execute(new HttpCallBack<RecommendEntry>() {
                    @Override
                    public void onError(Exception e, String result) {

                    }

                    @Override
                    public void onSuccess(RecommendEntry result) {
                        if (result.getCode() == 200) {
                            // Clearing before adding makes each load replace the list instead of
                            // appending to it, so a rerun of initData from onActivityResult does
                            // not duplicate entries.
                            mRecommendAdapter.clearData();
                            mRecommendAdapter.addData(result.getData());
                        }
                    }
                });
    }

    @OnClick(R.id.my_vip_note)
    private void meVipClick(TextView meVIP) {
        if (isLogin) {
            // Only a logged-in user whose stored isVip flag is true reaches MyDepositeActivity;
            // guests and non-VIP users both go to VipActivity. The flag defaults to false when
            // nothing has been stored yet.
            boolean isVip = (boolean) preferencesUtil.getParam("isVip", false);
            if (isVip) {
                startActivity(new Intent(mContext, MyDepositeActivity.class));
            } else {
                startActivity(new Intent(mContext, VipActivity.class));
            }
        } else {
            startActivity(new Intent(mContext, VipActivity.class));
        }
    }

    @OnClick(R.id.my_about_us)
    private void meAboutUsClick(TextView meAbout) {
        startActivity(new Intent(mContext, AboutUsActivity.class));
    }

    @OnClick(R.id.my_feedback)
    private void meFeedbackClick(TextView meFeedback) {
        startActivity(new Intent(mContext, FeedbackActivity.class));
    }

    @OnClick(R.id.my_common_question)
    private void meCommonClick(TextView meCommon) {
        startActivity(new Intent(mContext, CommonQuestionActivity.class));
    }

    /**
     * This entry stands for the running app itself, so it only shows the same toast the
     * recommended list uses for its own package.
     */
    @OnClick(R.id.en_qs)
    private void meEn_qsClick(TextView meCommon) {
        ToastTool.toastByTag(mContext,"已是当前应用");
    }

    /**
     * Launches the package if it is installed, otherwise opens its market page through goToMarket
     * rather than the goToMarket2 the recommended list uses; the next handler does the same for
     * its own package.
     */
    @OnClick(R.id.fr_qs)
    private void meFr_qsClick(TextView meCommon) {
        if (MarketTool.hasPackage(mContext, "fr.tiantiku.com")) {
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("fr.tiantiku.com");
            startActivity(intent);
        } else {
            MarketTool.goToMarket(mContext, "fr.tiantiku.com");
        }
    }

    @OnClick(R.id.gx_qs)
    private void meGx_qsClick(TextView meCommon) {
        if (MarketTool.hasPackage(mContext, "ch.tiantiku.com")) {
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("ch.tiantiku.com");
            startActivity(intent);
        } else {
            MarketTool.goToMarket(mContext, "ch.tiantiku.com");
        }
    }

    /**
     * Logged-in users open AmendActivity with request code 0x111, which onActivityResult checks.
     * Guests go to RegisterActivity with from set to 0, using the push-right animations.
     */
    @OnClick(R.id.my_data)
    private void meHeadImgClick(LinearLayout headimg) {
        if (isLogin) {
            startActivityForResult(new Intent(mContext, AmendActivity.class), 0x111);
        } else {
            startActivity(new Intent(this, RegisterActivity.class).putExtra("from", "0"));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * Draws the avatar cropped to a circle, with the default head icon if loading fails. It then
     * writes the same avatar, username and id into preferences, overwriting earlier values on each
     * successful profile load.
     */
    private void setView(MineEntry.MineBean data) {
        Glide.with(mContext)
                .load(data.getAvatar())
                .bitmapTransform(new CropCircleTransformation(mContext))
                .error(R.mipmap.default_head_icon)
                .into(mHead);
        mName.setText(data.getUsername());
        preferencesUtil.saveParam("headImage", data.getAvatar());
        preferencesUtil.saveParam("userName", data.getUsername());
        preferencesUtil.saveParam("userId", data.getId());
    }

    /**
     * The version request only starts the library's flow. onRequestVersionSuccess ignores the
     * response text and builds the dialog data from the tapped bean, using its a_download URL as
     * the download source and its name as the content. Each call replaces the builder field with a
     * new DownloadBuilder.
     */
    private void goLoader(RecommendEntry.RecommendBean bean) {
        builder = AllenVersionChecker
                .getInstance()
                .requestVersion()
                .setRequestUrl("http://www.baidu.com")
                .request(new RequestVersionListener() {
                    @Nullable
                    @Override
                    public UIData onRequestVersionSuccess(String result) {
                        String url = bean.getA_download();
                        UIData uiData = UIData.create();
                        uiData.setTitle("");
                        uiData.setDownloadUrl(url);
                        uiData.setContent(bean.getName());
                        Log.d("-------", "onRequestVersionSuccess: "+url);
                        return uiData;
                    }

                    @Override
                    public void onRequestVersionFailure(String message) {
                        // A failed version request ends here with a toast, and no market fallback
                        // follows.
                        Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
        // These options go on the builder before excuteMission starts it: no forced redownload, no
        // in-app progress dialog, progress shown as a notification, a dialog on download failure,
        // and the dialog from createCustomDialogOne used in place of the default one.
        builder.setForceRedownload(false);
        builder.setShowDownloadingDialog(false);
        builder.setShowNotification(true);
        builder.setNotificationBuilder(createCustomNotificationOne(bean.getName()));
        builder.setShowDownloadFailDialog(true);
        builder.setCustomVersionDialogListener(createCustomDialogOne());
        builder.excuteMission(mContext);
    }

    /**
     * Ringtone is on, and the app name serves as both ticker and title, so each download
     * notification is labelled with the app being fetched.
     */
    private NotificationBuilder createCustomNotificationOne(String name) {
        return NotificationBuilder.create()
                .setRingtone(true)
                .setIcon(R.mipmap.app_icon)
                .setTicker(name)
                .setContentTitle(name)
                .setContentText("下载进度");
    }

    /**
     * The dialog's message is the UIData content, which goLoader set to the app name; touching
     * outside the dialog closes it.
     */
    private CustomVersionDialogListener createCustomDialogOne() {
        return new CustomVersionDialogListener() {
            @Override
            public Dialog getCustomVersionDialog(Context context, UIData versionBundle) {
                BaseDialog baseDialog = new BaseDialog(context, R.style.BaseDialog, R.layout.custom_dialog_one_layout);
                TextView textView = (TextView) baseDialog.findViewById(R.id.tv_msg);
                textView.setText(versionBundle.getContent());
                baseDialog.setCanceledOnTouchOutside(true);
                return baseDialog;
            }
        };
    }

    /**
     * Holds the download builder from the latest goLoader call; each new tap on a downloadable app
     * overwrites it.
     */
    private DownloadBuilder builder;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must equal 0x111. The request code ties this to the AmendActivity launch in
        // meHeadImgClick, and a matching result code reruns initData, which reloads the header for
        // a logged-in user and replaces the recommendation list.
        if (requestCode == 0x111 && resultCode == 0x111) {
            Log.d("执行了", "onActivityResult: ");
            initData();
        }
    }
}
