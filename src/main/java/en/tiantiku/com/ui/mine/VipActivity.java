/*
 * Lets the user pick a VIP plan and pay for it through the Alipay SDK. initData loads plans and
 * notes into lists the adapter was built over, preselects the first plan and records its type in
 * toPayType, while row taps move the selection and update toPayType and the price label. The pay
 * button is guarded against double taps and requires login; it asks the server for an order
 * string, then runs PayTask.payV2 on a background thread and posts the result map to mHandler.
 * mHandler acts on the result status: it saves the VIP flag and closes on success, opens the
 * feedback screen on cancel, and toasts otherwise.
 */
package en.tiantiku.com.ui.mine;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.eltavel.library.base.BaseActivity;
import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.ioc.OnClick;
import com.eltavel.library.ioc.ViewById;
import com.eltavel.library.tool.DoubleClick;
import com.eltavel.library.tool.ToastTool;
import com.eltavel.library.util.PreferencesUtil;

import en.tiantiku.com.R;
import en.tiantiku.com.base.DefaultNavigationBar;
import en.tiantiku.com.call.HttpCallBack;
import en.tiantiku.com.entry.CateBean;
import en.tiantiku.com.entry.PayEntry;
import en.tiantiku.com.entry.PayResult;
import en.tiantiku.com.entry.VipEntry;
import en.tiantiku.com.ui.adapter.VipAdapter;
import en.tiantiku.com.ui.login.RegisterActivity;
import en.tiantiku.com.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*会员充值*/
public class VipActivity extends BaseActivity {
    /**
     * The what-code that ties the payment thread's message to the Handler branch that parses it.
     */
    private static final int SDK_PAY_FLAG = 1;
    @ViewById(R.id.category)
    private TextView category;
    @ViewById(R.id.vip_choice)
    private MyListView mVipChoice;

    private List<CateBean> mCateBeanList;
    private List<String> mStringList;
    private VipAdapter mVipAdapter;
    /**
     * Type of the currently selected plan, sent as "type" when ordering; it stays null until plans
     * load.
     */
    private String toPayType;
    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this).setTitle("VIP购买").builder();
    }

    @Override
    protected void initData() {

        HttpUtils.with(this).post().url("http://api.service.example/en/vip").execute(new HttpCallBack<VipEntry>() {
            @Override
            public void onError(Exception e, String result) {

            }

            @Override
            public void onSuccess(VipEntry result) {
                if (result.getCode()==200){
                    List<CateBean>  tempList=result.getData().getCate();
                    List<String> tempListNote=result.getData().getNote();
                    // An empty plan list skips everything, including the notes, and leaves
                    // toPayType unset.
                    if (tempList.size()>0){
                        // The first plan starts selected, so the label and toPayType match a
                        // highlighted row before any tap.
                        tempList.get(0).setSelect(true);
                        // Title and price are joined with two spaces and a yuan sign; for example,
                        // a plan titled "Year" priced 198 shows "Year  ¥198".
                        category.setText(tempList.get(0).getTitle()+ "  ¥" + tempList.get(0).getPrice());
                        mCateBeanList.addAll(tempList);
                        mStringList.addAll(tempListNote);
                        toPayType=mCateBeanList.get(0).getType();
                        mVipAdapter.notifyDataSetChanged();
                    }
                }

            }
        });

    }

    @Override
    protected void initView() {
        mCateBeanList = new ArrayList<>();
        mStringList=new ArrayList<>();
        mVipAdapter = new VipAdapter(this, mCateBeanList,mStringList);
        mVipChoice.setAdapter(mVipAdapter);
        mVipChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every flag is cleared first so that exactly one plan is selected after the tap.
                for (CateBean bean : mCateBeanList) {
                    bean.setSelect(false);
                }
                category.setText(mCateBeanList.get(position).getTitle() + "  ¥" + mCateBeanList.get(position).getPrice());
                toPayType=mCateBeanList.get(position).getType();
                mCateBeanList.get(position).setSelect(true);
                mVipAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_vip);
    }

    //阿里支付宝支付回调
    private Handler mHandler = new Handler() {
        // The Handler is created as an activity field with no Looper argument, so it runs on the
        // main thread, which lets these toasts and finish calls touch the UI.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by payV2, wrapped so its status can be compared.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(VipActivity.this, "订单支付成功", Toast.LENGTH_SHORT).show();
                        // Stores "isVip" as true in preferences before closing.
                        PreferencesUtil.getInstance(VipActivity.this).saveParam("isVip", true);
                        finish();
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        // This branch only shows a toast and leaves the screen open.
                        Toast.makeText(VipActivity.this, "订单支付失败", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // 用户点击支付取消
                        finish();
                        // On cancellation this screen closes and the feedback list opens to
                        // collect reasons.
                        startActivity(OpinionCollectionActivity.class);
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        // 网络连接出错
                        Toast.makeText(VipActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
                    } else {
                        // 其它支付错误
                        Toast.makeText(VipActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @OnClick(R.id.confirmToPay)
    private void confirmToPayClick(TextView confirmToPay) {
        // Login state is read before the double-tap check but is only used once a click passes
        // that check.
        boolean isLogin=PreferencesUtil.getInstance(this).isLogin();
        /**
         * 1.是否登录
         * 2.是否重复点击
         * 3.付款方式
         * **/

        if (!DoubleClick.isFastDoubleClick()) {
            if (isLogin) {
                // Both request callbacks dismiss this dialog.
                showDiaLog();
                Map<String,Object> params=new HashMap<>();
                // The plan type comes from the current selection; the payment method and source
                // are fixed values.
                params.put("type",toPayType);
                params.put("payType","alipay");
                params.put("source","A");
                HttpUtils.with(this).post().url("http://api.service.example/en/pay")
                        .addParams(params)
                        .execute(new HttpCallBack<PayEntry>() {
                            @Override
                            public void onError(Exception e, String result) {
                                cancelDialog();
                            }

                            @Override
                            public void onSuccess(PayEntry result) {
                                cancelDialog();
                                if (result.getCode()==200){
                                    // On 200 the data field is the order string handed to the SDK.
                                    toAlipayPay(result.getData());
                                } else  if (result.getCode()==209){
                                    ToastTool.toastByTag(VipActivity.this, "请重新登录");
                                    PreferencesUtil.getInstance(getApplicationContext()).deleteUserData();
                                    startActivity(new Intent(VipActivity.this, RegisterActivity.class).
                                            putExtra("from","1"));
                                }else  if (result.getCode()==202){
                                    ToastTool.toastByTag(VipActivity.this, result.getMessage());
                                }
                            }
                        });

            } else {
                ToastTool.toastByTag(this, "请先登录");
                // When the user is not logged in, this opens RegisterActivity with from "0" and a
                // slide animation.
                startActivity(new Intent(this, RegisterActivity.class).
                        putExtra("from","0"));
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        }
    }

    /**
     * 支付宝支付业务
     *
     */
    private void toAlipayPay(final String orderInfo){
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 is synchronous, which is why it runs here rather than on the main thread.
                PayTask alipay = new PayTask(VipActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                // The result goes back through mHandler because this thread must not touch views.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // A new thread is started for each payment; the Handler message is the only path by which
        // its result returns.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
