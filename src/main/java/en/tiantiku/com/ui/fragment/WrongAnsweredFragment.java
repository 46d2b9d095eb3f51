/*
 * Shows the user's wrongly answered questions in a pull-to-refresh, load-more list, filled by a
 * POST to the wrong-question endpoint. onCreateView registers on EventBus, reads the login flag
 * and builds the HUD; then initView wires the list and initData fetches the first page, and
 * onDestroyView unregisters. isRefresh and nextPage are shared by the list callbacks, the event
 * handler and the delete call. They choose between a fresh load that replaces the list and a paged
 * load that appends to it. A 209 reply to either request clears stored user data and opens
 * RegisterActivity.
 */
package en.tiantiku.com.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.tool.ToastTool;
import com.eltavel.library.util.PreferencesUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import en.tiantiku.com.R;
import en.tiantiku.com.call.HttpCallBack;
import en.tiantiku.com.entry.DeleteQuestionEntry;
import en.tiantiku.com.entry.QuestionEntry;
import en.tiantiku.com.entry.QuestionListEntry;
import en.tiantiku.com.event.RefreshWrongQuestionDataEvent;
import en.tiantiku.com.recycleradapter.BHBaseAdapter;
import en.tiantiku.com.ui.adapter.WrongAnsweredAdapter;
import en.tiantiku.com.ui.answer.AnalysisActivity;
import en.tiantiku.com.ui.login.RegisterActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WrongAnsweredFragment extends Fragment {

    /**
     * True selects a fresh load: initData sends no page number and clears the adapter before
     * adding results. False appends the page held in nextPage.
     */
    private boolean isRefresh = true;
    private boolean isLogin;
    /**
     * Set from the size of the last successful reply; while false, load-more marks the list as
     * having no more data instead of sending a request.
     */
    private boolean canLoad = false;
    /**
     * Incremented before each paged request, so the first load-more after a refresh asks for page
     * 2.
     */
    private int nextPage = 1;
    private View view;
    private XRecyclerView mXRecyclerView;
    private Context mContext;

    private SVProgressHUD mSVP;
    private WrongAnsweredAdapter mWrongAnsweredAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_wrong_answered, container, false);
        EventBus.getDefault().register(this);
        mXRecyclerView = (XRecyclerView) view.findViewById(R.id.wrong_answered_recyclerview);
        mContext = getActivity();
        mSVP = new SVProgressHUD(mContext);
        // Read once here; after that only forwardLogin changes it, so a login made elsewhere is
        // not seen until the view is created again.
        isLogin = PreferencesUtil.getInstance(mContext).isLogin();

        initView();
        initData();
        return view;
    }

    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(layoutManager);
        mXRecyclerView.setRefreshProgressStyle(0);
        mXRecyclerView.setLoadingMoreProgressStyle(7);
        mXRecyclerView.setLoadingMoreEnabled(true);
        mWrongAnsweredAdapter = new WrongAnsweredAdapter(getActivity(), mXRecyclerView);
        mXRecyclerView.setAdapter(mWrongAnsweredAdapter);
        mWrongAnsweredAdapter.setOnItemClickListener(new BHBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BHBaseAdapter adapter, View view, int position) {
                // The clicked position is shifted down by one before indexing the adapter's data,
                // so position 1 opens the first question.
                startActivity(new Intent(getActivity(), AnalysisActivity.class)
                        .putExtra("from", "1")
                        .putExtra("id", mWrongAnsweredAdapter.getData().get(position-1).getId()));
            }
        });

        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The reload is deferred by one second on a Handler bound to the calling thread.
                // refreshComplete runs as soon as the request is sent, not when its reply arrives.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        isRefresh = true;
                        nextPage = 1;
                        initData();
                        mXRecyclerView.refreshComplete();
                    }
                }, 1000);

            }

            @Override
            public void onLoadMore() {
                if (isLogin) {
                    if (canLoad) {
                        // Switches to append mode and advances the page before initData, which
                        // reads both to build the URL.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                isRefresh = false;
                                nextPage++;
                                initData();
                                mXRecyclerView.loadMoreComplete();
                            }
                        }, 1000);
                    } else {
                        // With no further data expected, the footer switches to its no-more state
                        // after the same one-second delay and no request is made.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                mXRecyclerView.setNoMore(true);
                                mWrongAnsweredAdapter.notifyDataSetChanged();
                            }
                        }, 1000);
                    }
                } else {
                    // Without a login, loading stops at once and RegisterActivity opens with from
                    // "0", unlike the "1" that forwardLogin sends.
                    ToastTool.toastByTag(mContext, "请先登录");
                    mXRecyclerView.loadMoreComplete();
                    startActivity(new Intent(mContext, RegisterActivity.class)
                            .putExtra("from", "0"));
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }
        });
    }

    private void initData() {
        mSVP.show();
        String url;
        // Captures the mode at call time, so the reply clears the list or not according to the
        // request that was sent, even if isRefresh changes before it returns.
        final boolean refresh = isRefresh;
        if (isRefresh) {
            url = "http://api.quizbank.example/en/wrong";
        } else {
            url = "http://api.quizbank.example/en/wrong?page="+nextPage;
        }
        HttpUtils.with(getActivity())
                .post()
                .url(url)
                .execute(new HttpCallBack<QuestionListEntry>() {
                    @Override
                    public void onSuccess(QuestionListEntry result) {
                        mSVP.dismiss();
                        if (result.getCode() == 200) {
                            // 如果是刷新的话 清空 原来的题目,重新获取
                            if (refresh) {
                                mWrongAnsweredAdapter.clearData();
                            }
                            // 如果有下一页数据 可以加载下一页
                            List<QuestionEntry> tempList = result.getData();
                            // An empty page turns load-more off. For example, a reply with 0
                            // questions leaves canLoad false, so the next load-more only shows the
                            // no-more footer.
                            canLoad = tempList.size() > 0;
                            mWrongAnsweredAdapter.addData(tempList);
                            mWrongAnsweredAdapter.notifyDataSetChanged();

                            // Checked on the adapter's whole list, not the page, so the empty view
                            // appears only when nothing is held after this reply.
                            if (mWrongAnsweredAdapter.getData().size() == 0) {
                                mWrongAnsweredAdapter.setEmptyView();
                            }
                        } else if (result.getCode() == 209) {
                            forwardLogin();
                        }
                    }

                    @Override
                    public void onError(Exception e, String result) {
                        mSVP.dismiss();
                        mWrongAnsweredAdapter.setErrorView();
                    }
                });
    }

    /**
     * Deletes every wrong question on the server, sending an empty parameter map. On 200 the HUD
     * stays up: the posted RefreshWrongQuestionDataEvent reaches refreshData here while
     * registered, and its initData shows the HUD again and dismisses it on reply.
     */
    public void deleteAllWrongQuestion() {
        mSVP.show();
        String url = "http://api.quizbank.example/en/delall";
        Map<String, Object> params = new HashMap<>();
        HttpUtils.with(getContext())
                .addParams(params)
                .post()
                .url(url)
                .execute(new HttpCallBack<DeleteQuestionEntry>() {
                    @Override
                    public void onError(Exception e, String result) {
                        mSVP.dismiss();
                    }

                    @Override
                    public void onSuccess(DeleteQuestionEntry result) {
                        if (result.getCode() == 200) {
                            ToastTool.toastByTag(getContext(), result.getMessage());
                            // 刷新错题集数据
                            isRefresh = true;
                            EventBus.getDefault().post(new RefreshWrongQuestionDataEvent("0"));

                        } else if (result.getCode() == 202) {
                            mSVP.dismiss();
                            ToastTool.toastByTag(getContext(), result.getMessage());
                        } else if (result.getCode() == 209) {
                            mSVP.dismiss();
                            forwardLogin();
                        }
                    }
                });
    }

    /**
     * Delivered on the main thread; resets to a fresh first-page load, the same state onRefresh
     * sets, but without the one-second delay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(RefreshWrongQuestionDataEvent event) {
        isRefresh = true;
        nextPage = 1;
        initData();
    }

    /**
     * Clearing the login flag makes later load-more attempts take the not-logged-in branch.
     */
    private void forwardLogin() {
        ToastTool.toastByTag(getActivity(), "请重新登录");
        PreferencesUtil.getInstance(getContext()).deleteUserData();
        isLogin = false;
        startActivity(new Intent(getActivity(), RegisterActivity.class).putExtra("from", "1"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 取消注册事件, onCreateView 重新注册
        EventBus.getDefault().unregister(this);
    }


}
