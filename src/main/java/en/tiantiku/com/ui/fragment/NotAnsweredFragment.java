/*
 * Shows a paged list of unanswered questions for one category, whose remark is stored in the
 * "User" shared preferences under "category". When the view is created, it loads the saved
 * category's questions if there is one. Pull-to-refresh reloads page 1, and load-more asks for the
 * next page; both wait one second first. The category list arrives only after a
 * CategoryInformationEvent on EventBus; choosing an entry in the dialog saves it, sets the title
 * and replaces the list. The loading listener and the network callbacks share isRefresh, nextPage
 * and canLoad.
 */
package en.tiantiku.com.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.tool.ToastTool;
import com.eltavel.library.util.PreferencesUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import en.tiantiku.com.R;
import en.tiantiku.com.call.HttpCallBack;
import en.tiantiku.com.entry.CategoryListEntry;
import en.tiantiku.com.entry.QuestionEntry;
import en.tiantiku.com.entry.QuestionListEntry;
import en.tiantiku.com.event.CategoryInformationEvent;
import en.tiantiku.com.event.CategoryTextViewEvent;
import en.tiantiku.com.recycleradapter.BHBaseAdapter;
import en.tiantiku.com.ui.adapter.CategoryAdapter;
import en.tiantiku.com.ui.adapter.NotAnsweredQuestionAdapter;
import en.tiantiku.com.ui.answer.AnswerActivity;
import en.tiantiku.com.ui.login.RegisterActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotAnsweredFragment extends Fragment {

    private View view;
    private XRecyclerView mXRecyclerView;
    private NotAnsweredQuestionAdapter mNotAnsweredQuestionAdapter;
    /**
     * When true, initData leaves the page parameter out of the URL, and the response clears the
     * adapter before adding; when false, results are appended.
     */
    private boolean isRefresh = false;
    /**
     * Set from whether the last question response held any items; load-more asks for another page
     * only while this is true.
     */
    private boolean canLoad = false;
    /**
     * Page sent on load-more; set back to 1 on refresh and after a category change, and
     * incremented before each load-more request.
     */
    private int nextPage = 1;
    private boolean isLogin;
    private Context mContext;
    private SVProgressHUD mSVP;
    private TextView tv_category_title;
    private TextView tv_category;
    private SharedPreferences sp;
    /**
     * Filled only by a successful category response; while it is empty, the category button shows
     * the failure toast instead of the picker.
     */
    private List<CategoryListEntry.CategoryEntry> categoryList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_not_answered, container, false);
        mXRecyclerView = (XRecyclerView) view.findViewById(R.id.not_answered_recyclerview);
        isLogin = PreferencesUtil.getInstance(mContext).isLogin();
        // Paired with the unregister in onDestroyView; until then both category events below reach
        // this fragment.
        EventBus.getDefault().register(this);
        tv_category_title = (TextView) view.findViewById(R.id.tv_category_title);
        tv_category = (TextView) view.findViewById(R.id.tv_category);
        mContext = getActivity();
        mSVP = new SVProgressHUD(mContext);
        // The HUD is shown before deciding whether to load; it is dismissed just below when there
        // is no saved category, otherwise in the response callbacks.
        mSVP.showWithProgress("努力加载中......", SVProgressHUD.SVProgressHUDMaskType.Black);
        sp = mContext.getSharedPreferences("User",Context.MODE_PRIVATE);
        String categoryRemark = sp.getString("category", "");
        // An empty saved remark means no category has been chosen yet, so no question request is
        // made until one is picked.
        if(!TextUtils.isEmpty(categoryRemark)){
            initData(categoryRemark);
        }else{
            mSVP.dismiss();
        }
        initView();
        return view;
    }

    private void initView() {
        categoryList = new ArrayList<>();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(layoutManager);
        mXRecyclerView.setRefreshProgressStyle(0);
        mXRecyclerView.setLoadingMoreProgressStyle(7);
        mNotAnsweredQuestionAdapter = new NotAnsweredQuestionAdapter(getActivity(), mXRecyclerView);
        mXRecyclerView.setFootViewText("加载中...", "更多题目更新中");
        mXRecyclerView.setAdapter(mNotAnsweredQuestionAdapter);
        mNotAnsweredQuestionAdapter.setOnItemClickListener(new BHBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BHBaseAdapter adapter, View view, int position) {
                // Login state is read again on every click, since it can change after the view was
                // created.
                isLogin = PreferencesUtil.getInstance(mContext).isLogin();
                if (isLogin) {
                    // The data index is the clicked position minus one, so position 1 opens the
                    // question at index 0; its id and "from" 1 go to the answer screen.
                    startActivity(new Intent(mContext, AnswerActivity.class).putExtra("from", 1).putExtra("id", mNotAnsweredQuestionAdapter.getData().get(position - 1).getId()));
                } else {
                    ToastTool.toastByTag(mContext, "请先登录");
                    startActivity(new Intent(mContext, RegisterActivity.class).putExtra("from", "0"));
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }
        });
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

                // After one second, refresh goes back to page 1 with isRefresh set, so the
                // response replaces the list rather than appending.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        isRefresh = true;
                        nextPage = 1;
                        String categoryRemark = sp.getString("category", "");
                        initData(categoryRemark);
                        // refreshComplete runs right after the request is started, not when its
                        // response arrives.
                        mXRecyclerView.refreshComplete();

                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                isLogin = PreferencesUtil.getInstance(mContext).isLogin();
                if (isLogin) {
                    // canLoad is false after an empty response, so the footer is switched to its
                    // no-more state instead of making a request.
                    if (canLoad) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                isRefresh = false;
                                // Example: after the first page, load-more clears isRefresh, sets
                                // nextPage to 2 and appends page 2 to the list.
                                nextPage++;
                                String categoryRemark = sp.getString("category", "");
                                initData(categoryRemark);
                                mXRecyclerView.loadMoreComplete();
                            }
                        }, 1000);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mXRecyclerView.setNoMore(true);
                                mNotAnsweredQuestionAdapter.notifyDataSetChanged();
                            }
                        }, 1000);
                    }
                } else {
                    // Logged-out users get a toast and are sent to registration; loadMoreComplete
                    // stops the footer spinner first.
                    ToastTool.toastByTag(mContext, "请先登录");
                    mXRecyclerView.loadMoreComplete();
                    startActivity(new Intent(mContext, RegisterActivity.class).putExtra("from", "0"));
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }
        });
        //点击分类
        tv_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list stays empty until getCategory succeeds, which happens only after a
                // CategoryInformationEvent.
                if(categoryList==null|| categoryList.size()==0){
                    ToastTool.toastByTag(mContext,"题库分类信息加载失败");
                }else{
                    showDialog(categoryList);
                }
            }
        });
    }

    private void initData(String remark) {
        String url;
        // Example: remark "X" on load-more page 3 gives "...&remark=X&page=3"; on refresh it ends
        // at "remark=X".
        if (isRefresh) {
            url = "http://api.quizbank.example/category/noanswer?lang=en&remark=" + remark;
        } else {
            url = "http://api.quizbank.example/category/noanswer?lang=en&remark=" + remark + "&page=" + nextPage;
        }
        tv_category_title.setText(remark);
        loadingCategoryData(url);

    }
    /**
     * 加载题库数据
     * @param url
     */
    private void loadingCategoryData(String url) {
        mSVP.show();
        // The mode is captured when the request starts, so the callback clears or appends as
        // requested even if a later refresh or load-more changes the field first.
        final boolean refresh = isRefresh;
        HttpUtils.with(mContext).post().url(url)
                .execute(new HttpCallBack<QuestionListEntry>() {
                    @Override
                    public void onSuccess(QuestionListEntry result) {
                        mSVP.dismiss();
                        // Codes 200 and 209 are both handled as success; any other code only
                        // dismisses the HUD and leaves the list as it was.
                        if (result.getCode() == 200 || result.getCode() == 209) {
                            if (refresh) {
                                mNotAnsweredQuestionAdapter.clearData();
                            }
                            List<QuestionEntry> tempList = result.getData();

                            // An empty page sets canLoad to false, so the next load-more shows the
                            // no-more footer.
                            canLoad = tempList.size() > 0;
                            mNotAnsweredQuestionAdapter.addData(tempList);
                            mNotAnsweredQuestionAdapter.notifyDataSetChanged();
                            // The empty view appears only when the adapter holds nothing at all
                            // after the merge, not merely when this page was empty.
                            if (mNotAnsweredQuestionAdapter.getData().size() == 0) {
                                mNotAnsweredQuestionAdapter.setEmptyView();
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e,String result) {
                        mSVP.dismiss();
                        // A failed request shows the adapter's error view.
                        mNotAnsweredQuestionAdapter.setErrorView();
                    }
                });
    }

    //获取分类的数据
    private void getCategory() {
        // Fetches all categories. The picker opens only when no category is saved yet; otherwise
        // the list is kept for the category button.
        String url_category = "http://api.quizbank.example/category/en";
        HttpUtils.with(mContext).post().url(url_category)
                .execute(new HttpCallBack<CategoryListEntry>() {
                    @Override
                    public void onSuccess(CategoryListEntry result) {
                        if (result.getCode() == 200) {
                            // Replaces any earlier list, so a later tap on the category button
                            // shows the newest categories.
                            categoryList = result.getData();
                            String categoryRemark = sp.getString("category", "");
                            if (TextUtils.isEmpty(categoryRemark)) {
                                if(categoryList==null|| categoryList.size()==0){
                                    ToastTool.toastByTag(mContext,"题库分类信息加载失败");
                                }else{
                                    showDialog(categoryList);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, String result) {
                        ToastTool.toastByTag(mContext,"题库分类信息加载失败");
                    }
                });
    }

    // 获取某个分类的题目
    private void getCategoryQuestion(String remark) {
        String url;
        // Always fetches the first page without a page parameter. It clears the adapter and resets
        // nextPage to 1, so load-more after a category change goes on from page 2. On error it
        // only dismisses the HUD.
        mSVP.show();
        url = "http://api.quizbank.example/category/noanswer?lang=en&remark=" + remark;
        HttpUtils.with(mContext).post().url(url)
                .execute(new HttpCallBack<QuestionListEntry>() {
                    @Override
                    public void onSuccess(QuestionListEntry result) {
                        mSVP.dismiss();
                        if (result.getCode() == 200 || result.getCode() == 209) {
                            mNotAnsweredQuestionAdapter.clearData();
                            List<QuestionEntry> questionEntry = result.getData();
                            canLoad = questionEntry.size() > 0;
                            nextPage = 1;
                            mNotAnsweredQuestionAdapter.addData(questionEntry);
                            mNotAnsweredQuestionAdapter.notifyDataSetChanged();

                            if (mNotAnsweredQuestionAdapter.getData().size() == 0) {
                                mNotAnsweredQuestionAdapter.setEmptyView();
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, String result) {
                        mSVP.dismiss();
                    }
                });
    }

    //展示选择弹出框
    private AlertDialog alertDialog;
    /**
     * The dialog cannot be cancelled, so it closes only when a category is picked. It is kept in
     * the alertDialog field so the item listener can dismiss it.
     */
    private void showDialog(List<CategoryListEntry.CategoryEntry> categoryList) {
        View view = View.inflate(mContext, R.layout.popwindow_to_category, null);
        ListView lv_category = (ListView) view.findViewById(R.id.lv_category);
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setView(view);
        dialog.setCancelable(false);
        CategoryAdapter categoryAdapter = new CategoryAdapter(mContext, categoryList);
        lv_category.setAdapter(categoryAdapter);
        lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The ListView position indexes categoryList directly, because the same list backs
                // the dialog's adapter.
                selectCategory(i);
                alertDialog.dismiss();
            }
        });
        alertDialog = dialog.create();
        alertDialog.show();
    }

    //选择分类后更新分类标签
    private void selectCategory(int position) {
        // Sets the title, starts loading the chosen category, then saves its remark with a
        // synchronous commit so later refresh and load-more read the new choice.
        SharedPreferences.Editor editor = sp.edit();
        tv_category_title.setText(categoryList.get(position).getRemark());
        getCategoryQuestion(categoryList.get(position).getRemark());
        editor.putString("category", categoryList.get(position).getRemark());
        editor.commit();
    }

    //接收题库分类消息的对象
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getCategory(CategoryInformationEvent event) {
        if (event != null) {
            // The event turns the category button back on and starts the category request.
            tv_category.setClickable(true);
            getCategory();
        }
    }

    //接收禁用分类按钮消息的对象
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void disableCategory(CategoryTextViewEvent event) {
        if (event != null) {
            // Keeps the category button disabled until the next CategoryInformationEvent turns it
            // back on.
            tv_category.setClickable(false);
        }
    }

    //退出该界面的回调
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //fragment视图销毁时取消接收消息, onCreateView 重新注册
        EventBus.getDefault().unregister(this);
    }
}
