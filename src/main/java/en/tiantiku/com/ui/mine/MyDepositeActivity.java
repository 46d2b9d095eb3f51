/*
 * Shows the VIP record of the logged-in user. initData sends two independent POST requests: one
 * for the membership record, rendered by setView, and one for answer statistics, rendered by
 * setAnswerCounts. setView branches on the membership type, Y, B or H, each titled by the text set
 * in its branch. For the timed types it computes the remaining days from the pay time. Both
 * callbacks can write the note text, so the order in which they arrive decides what is shown. The
 * renew button leads to VipActivity, and the refund button posts a refund request guarded against
 * repeated taps.
 */
package en.tiantiku.com.ui.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import en.tiantiku.com.entry.CommonEntry;
import en.tiantiku.com.entry.NoteEntry;
import en.tiantiku.com.entry.VipMessageEntry;
import en.tiantiku.com.event.AnswerNoteEvent;
import en.tiantiku.com.ui.login.RegisterActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyDepositeActivity extends BaseActivity {

    @ViewById(R.id.vip_start_time)
    private TextView mVipStartTime;

    @ViewById(R.id.vip_end)
    private TextView mVipEnd;

    @ViewById(R.id.vip_question_total)
    private TextView mVipQuestionTotal;

    @ViewById(R.id.vip_question_right)
    private TextView mVipQuestionRight;

    @ViewById(R.id.vip_question_wrong)
    private TextView mVipQuestionWrong;

    @ViewById(R.id.vip_question_score)
    private TextView mVipQuestionScore;

    @ViewById(R.id.vip_price)
    private TextView mVipPrice;

    @ViewById(R.id.vip_note)
    private TextView mVipNote;

    @ViewById(R.id.title_vip_note)
    private TextView mTitleVipNote;

    @ViewById(R.id.give_back)
    private TextView mGiveBack;

    @ViewById(R.id.ll_total_question)
    private LinearLayout ll_total_question;
    @ViewById(R.id.ll_vip_year)
    private LinearLayout ll_vip_year;

    @ViewById(R.id.confirm_to_renew)
    private TextView confirm_to_renew;


    @ViewById(R.id.vip_type)
    private TextView vip_type;
    @ViewById(R.id.vip_type_price)
    private TextView vip_type_price;

    private String type;

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("VIP记录")
                .builder();
    }

    @Override
    protected void initData() {
        // A 209 code clears the stored user data and opens RegisterActivity with from set to 1,
        // but this screen itself is not finished. Other non-200 codes are ignored.
        HttpUtils
                .with(this)
                .post()
                .url("http://api.quizapp.example/en/budget")
                .execute(new HttpCallBack<VipMessageEntry>() {
                    @Override
                    public void onError(Exception e, String result) {
                        ToastTool.toastByTag(MyDepositeActivity.this, "服务器异常");
                    }

                    @Override
                    public void onSuccess(VipMessageEntry result) {
                        if (result.getCode() == 200) {
                            setView(result.getData());
                        } else if (result.getCode() == 209) {
                            ToastTool.toastByTag(MyDepositeActivity.this, "请重新登录");
                            PreferencesUtil.getInstance(getApplicationContext()).deleteUserData();
                            startActivity(new Intent(MyDepositeActivity.this, RegisterActivity.class).putExtra("from","1"));
                        }
                    }
                });

        HttpUtils
                .with(this)
                .post()
                .url("http://api.quizapp.example/en/count")
                .execute(new HttpCallBack<NoteEntry>() {
                    @Override
                    public void onSuccess(NoteEntry result) {
                        // The remaining count is 3000 minus the answered total; for example, a
                        // total of 1200 gives 1800. It is written only while the note is still
                        // empty. For Y and H, whose setView sets the note, it shows only if this
                        // response arrives first, and setView then replaces it. For B, setView
                        // leaves the note alone, so this text stays.
                        if (result.getCode() == 200) {
                            //设置题数的剩余题数的提示
                            int total = Integer.parseInt(result.getData().getTotal());
                            int residue = 3000 - total;
                            if (TextUtils.isEmpty(mVipNote.getText())) {
                                mVipNote.setText("继续回答" + residue + "题即可退还押金");
                            }
                            setAnswerCounts(result.getData());
                        }
                    }

                    @Override
                    public void onError(Exception e, String result) {

                    }
                });
    }

    /**
     * String.valueOf turns the wrong count and the score into text, because a plain int passed to
     * setText would be taken as a resource id. The total and right counts are passed in as
     * returned.
     */
    private void setAnswerCounts(AnswerNoteEvent data) {
        //设置答题信息
        mVipQuestionTotal.setText(data.getTotal());
        mVipQuestionRight.setText(data.getRtotal());
        mVipQuestionWrong.setText(String.valueOf(data.getWtotal()));
        mVipQuestionScore.setText(String.valueOf(data.getScore()));
    }

    private void setView(VipMessageEntry.VipNoteBean data) {
        // The pay time arrives with dashes and is displayed with slashes. payDate is also the
        // start point for counting elapsed days in the Y and H branches.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String payTime = data.getPay_time();
        Date payDate = null;
        try {
            payDate = format.parse(payTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //设置开始时间
        mVipStartTime.setText(format2.format(payDate));

        type = data.getType();
        switch (type) {
            case "Y":
                mGiveBack.setVisibility(View.GONE);
                ll_total_question.setVisibility(View.GONE);
                //查看价格
                mVipPrice.setText(data.getPaid());

                //计算到期时间
                Date nd = new Date(System.currentTimeMillis());
                Long diff = nd.getTime() - payDate.getTime();
                // Elapsed whole days are the millisecond difference divided by the milliseconds in
                // a day, truncated, so 23 hours still counts as 0. A payment 400 days ago gives
                // 365 - 400 = -35 and takes the expired branch; one 100 days ago leaves 265 days.
                Long day = diff / (24 * 60 * 60 * 1000);
                int haveDate = Integer.parseInt(String.valueOf(day));
                int endDate = 365 - haveDate;
                //设置标题提示
                mTitleVipNote.setText("年费制VIP");
                // At zero or fewer days left, the renewal row appears with the plan name and
                // price. Otherwise it is hidden and the note counts the days remaining.
                if (endDate <= 0) {
                    ll_vip_year.setVisibility(View.VISIBLE);
                    vip_type.setText("年费制");
                    vip_type_price.setText("¥" + data.getPaid());
                    mVipNote.setText("您的会员已到期");
                } else {
                    ll_vip_year.setVisibility(View.GONE);
                    //设置提示信息
                    mVipNote.setText("您的会员还有" + endDate + "天到期");
                }
                break;
            // This type has no expiry. The refund button and the answer-total row are shown, the
            // renewal row is hidden, and the target is fixed at 3000 questions, the same number
            // the count callback subtracts from.
            case "B":
                //设置是否显示退还押金
                mGiveBack.setVisibility(View.VISIBLE);
                ll_vip_year.setVisibility(View.GONE);
                ll_total_question.setVisibility(View.VISIBLE);
                //设置合计总题数
                mVipEnd.setText("3000题");
                //设置标题提示
                mTitleVipNote.setText("押金制VIP");
                //查看价格
                mVipPrice.setText(data.getPaid());
                break;
            case "H":
                //设置会员信息
                mGiveBack.setVisibility(View.GONE);
                ll_total_question.setVisibility(View.GONE);

                //查看价格
                mVipPrice.setText(data.getPaid());
                //计算到期时间
                Date nd3 = new Date(System.currentTimeMillis());
                Long diff3 = nd3.getTime() - payDate.getTime();
                Long day3 = diff3 / (24 * 60 * 60 * 1000);
                int haveDate3 = Integer.parseInt(String.valueOf(day3));
                // Same day count as the Y case but against 183 days; for example, a payment 100
                // days ago leaves 83.
                int endDate3 = 183 - haveDate3;
                //设置标题提示
                mTitleVipNote.setText("半年制VIP");
                if (endDate3 <= 0) {
                    ll_vip_year.setVisibility(View.VISIBLE);
                    vip_type.setText("半年制");
                    vip_type_price.setText("¥" + data.getPaid());
                    mVipNote.setText("您的会员已到期");
                } else {
                    ll_vip_year.setVisibility(View.GONE);
                    //设置提示信息
                    mVipNote.setText("您的会员还有" + endDate3 + "天到期");
                }
                break;
        }
    }


    @Override
    protected void initView() {

    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_mydeposite);
    }

    @OnClick(R.id.confirm_to_renew)
    private void goToRenew(TextView renew) {
        // finish closes this record page once VipActivity is started.
        startActivity(VipActivity.class);
        finish();
    }

    /**
     * The request is sent only when DoubleClick does not report a fast repeated tap, so a burst of
     * taps yields one refund call.
     */
    @OnClick(R.id.give_back)
    private void giveBackClick(TextView giveBack) {
        //忽略快速重复点击
        if (!DoubleClick.isFastDoubleClick()) {
            // The progress dialog opened here is closed first in both onSuccess and onError,
            // before any toast.
            showDiaLog();

            HttpUtils
                    .with(this)
                    .post()
                    .url("http://api.quizapp.example/en/refund")
                    .execute(new HttpCallBack<CommonEntry>() {
                        @Override
                        public void onSuccess(CommonEntry result) {
                            cancelDialog();
                            if (result.getCode() == 200) {
                                // The server message is shown when it is non-empty, with a default
                                // text otherwise. Only code 200 closes the page; any other code
                                // leaves it open for another try.
                                ToastTool.toastByTag(MyDepositeActivity.this, TextUtils.isEmpty(result.getMessage()) ? "申请成功" : result.getMessage());
                                finish();
                            } else {
                                ToastTool.toastByTag(MyDepositeActivity.this, TextUtils.isEmpty(result.getMessage()) ? "申请失败" : result.getMessage());
                            }
                        }

                        @Override
                        public void onError(Exception e, String result) {
                            cancelDialog();
                            ToastTool.toastByTag(MyDepositeActivity.this, "服务器异常");
                        }
                    });
        }
    }
}
