/*
 * Shows a list of feedback options fetched from the server and posts the chosen ones back. The
 * network callback appends parsed options into mDataList, the same list mAdapter was built over,
 * so both must exist before the reply arrives. Tapping submit joins the ids of selected options
 * with commas and, if any are selected, sends them with the stored user number. A success reply
 * closes the screen.
 */
package en.tiantiku.com.ui.mine;

import android.util.Log;
import android.widget.TextView;

import com.eltavel.library.base.BaseActivity;
import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.ioc.OnClick;
import com.eltavel.library.ioc.ViewById;
import com.eltavel.library.tool.ToastTool;
import com.eltavel.library.util.PreferencesUtil;

import en.tiantiku.com.R;
import en.tiantiku.com.base.DefaultNavigationBar;
import en.tiantiku.com.call.HttpCallBack;
import en.tiantiku.com.entry.CommonEntry;
import en.tiantiku.com.entry.OpinionEntry;
import en.tiantiku.com.ui.adapter.OpinionAdapter;
import en.tiantiku.com.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpinionCollectionActivity extends BaseActivity {

    @ViewById(R.id.opinionList)
    private MyListView datalist;
    private OpinionAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; getOpinionData fills it in place, and the adapter shows
     * the new items after notifyDataSetChanged.
     */
    private List<OpinionEntry> mDataList;
    private PreferencesUtil mPreference;

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_opinioncollection);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this).setTitle("支付取消").builder();
    }

    @Override
    protected void initView() {
        // A null divider removes the separator lines between rows.
        datalist.setDivider(null);
        mDataList = new ArrayList<>();
        mAdapter = new OpinionAdapter(mDataList, this);
        datalist.setAdapter(mAdapter);
        mPreference = PreferencesUtil.getInstance(this);
    }

    @Override
    protected void initData() {
        getOpinionData();
    }

    @OnClick(R.id.tv_summit)
    private void summitClick(TextView tv_summit) {
        // Only entries flagged selected contribute, and each adds its id plus a trailing comma;
        // for example, ids 1 and 3 give "1,3," before trimming.
        List<OpinionEntry> mData = mAdapter.getSelectList();
        String cause_id = "";
        for (OpinionEntry bean : mData) {
            if (bean.isSelect()) {
                cause_id += bean.getOpinion_id() + ",";
            }
        }
        //去除最后多余的逗号
        if (!cause_id.isEmpty()) {
            // The guard matters because on an empty string the end index would be -1 and substring
            // would throw.
            cause_id = cause_id.substring(0, cause_id.length() - 1);
        }
        // With nothing selected no request is made, and a toast prompts the user instead.
        if (!cause_id.isEmpty()) {
            summitOpinion(cause_id);
        } else {
            ToastTool.toastByTag(this, "您还没有选中意见项");
        }
    }

    /*获取后台给出的意见项*/
    private void getOpinionData() {
        HttpUtils.with(this)
                .post()
                .url("http://api.service.example/cause")
                .execute(new HttpCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject bean = null;
                        try {
                            bean = new JSONObject(result);
                            if (bean.getInt("code") == 200) {
                                JSONObject childer = bean.getJSONObject("data");
                                // Keys are read as "1", "2", … up to the object's size, and each
                                // key is reused as the option id sent back on submit. If a key in
                                // that range is absent, getString throws and no further items are
                                // added.
                                for (int i = 1; i <= childer.length(); i++) {
                                    String item_content = childer.getString("" + i);
                                    OpinionEntry mOpinion = new OpinionEntry();
                                    mOpinion.setOpinion_id("" + i);
                                    mOpinion.setSelect(false);
                                    mOpinion.setItem_opinion(item_content);
                                    mDataList.add(mOpinion);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This also runs after a parse failure, so any items added before the
                        // exception are still shown.
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Exception e, String result) {

                    }
                });
    }

    private void summitOpinion(String cause_id) {
        Map<String, Object> params = new HashMap<>();
        // The user number is read from preferences, with "" passed as the fallback.
        params.put("user_no", mPreference.getParam("user_number", ""));
        params.put("cause_id", cause_id);
        Log.i("参数", params.toString());
        HttpUtils.with(this)
                .post()
                .addParams(params)
                .url("http://api.service.example/cause_submit")
                .execute(new HttpCallBack<CommonEntry>() {
                    @Override
                    public void onSuccess(CommonEntry result) {
                        // Only code 200 gives feedback and closes the screen; other codes leave it
                        // open with no message.
                        if (result.getCode() == 200) {
                            ToastTool.toastByTag(OpinionCollectionActivity.this, "提交成功");
                            finish();
                        }
                    }

                    @Override
                    public void onError(Exception e, String result) {

                    }
                });
    }
}
