/*
 * Shows answered questions in a paged list with pull-to-refresh, and opens a question's analysis
 * screen when an item is tapped. onCreateView builds the list and calls initData to load the first
 * batch. The refresh and load-more listeners change the shared isRefresh and nextPage fields, then
 * call initData again after a one-second delay. The callback in initData either replaces or
 * appends the adapter's items and records in canLoad whether another page should be requested. It
 * falls back to an empty or error view, and a 209 response code clears stored user data and opens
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
import android.text.TextUtils;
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
import en.tiantiku.com.entry.QuestionEntry;
import en.tiantiku.com.entry.QuestionListEntry;
import en.tiantiku.com.recycleradapter.BHBaseAdapter;
import en.tiantiku.com.ui.adapter.AnsweredQuestionAdapter;
import en.tiantiku.com.ui.answer.AnalysisActivity;
import en.tiantiku.com.ui.login.RegisterActivity;

import java.util.List;

/**
 * 已答题目
 */

public class AlreadyAnsweredFragment extends Fragment {

    private View view;
    private XRecyclerView mXRecyclerView;
    private AnsweredQuestionAdapter mAnsweredQuestionAdapter;
    private Context mContext;
    /**
     * True when the next initData call should replace the list rather than append to it; it starts
     * true so the first load fills an empty list.
     */
    private boolean isRefresh = true;
    /**
     * Set by each successful response and true only if that batch held at least one item; it
     * decides whether load-more asks for another page.
     */
    private boolean canLoad = false;
    /**
     * Page number sent only with load-more requests; refresh requests carry no page parameter and
     * set this back to 1.
     */
    private int nextPage = 1;
    /**
     * Shown at the start of every request and dismissed in both the success and error callbacks.
     */
    private SVProgressHUD mSVP;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_already_answered,container,false);
        mXRecyclerView = (XRecyclerView) view.findViewById(R.id.answered_recyclerview);
        // mContext must be set here, before the HUD is built from it.
        mContext =getActivity();
        mSVP = new SVProgressHUD(mContext);
        // initView must run before initData, because initData uses the adapter that initView
        // creates.
        initView();
        initData();
        return view;
    }

    private void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(linearLayoutManager);

        mXRecyclerView.setRefreshProgressStyle(0);
        mXRecyclerView.setLoadingMoreProgressStyle(7);
        mXRecyclerView.setFootViewText("加载中...", "没有更多了");

        mAnsweredQuestionAdapter = new AnsweredQuestionAdapter(getActivity(),mXRecyclerView);
        mXRecyclerView.setAdapter(mAnsweredQuestionAdapter);

        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                // The Handler belongs to the main thread, so the reset and reload run there after
                // one second; refreshComplete is called right after the request is sent, not when
                // its response arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRefresh = true;
                        nextPage = 1;
                        initData();
                        mXRecyclerView.refreshComplete();
                    }
                }, 1000);
                //refresh data here
            }

            @Override
            public void onLoadMore() {
                //load more data here
                if (canLoad) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isRefresh = false;
                            // Incremented before the request, so the first load-more after a
                            // refresh asks for page=2 and the next for page=3.
                            nextPage += 1;
                            initData();
                            mXRecyclerView.loadMoreComplete();
                        }
                    }, 1000);
                } else {
                    // When the last batch was empty, the footer switches to its no-more state and
                    // no request is sent.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mXRecyclerView.setNoMore(true);
                            mAnsweredQuestionAdapter.notifyDataSetChanged();
                        }
                    }, 1000);
                }
            }
        });
    }


    private void initData() {
        mSVP.show();
        String url;
        // The response acts on the kind of request sent, even if a refresh or load-more starts
        // meanwhile.
        final boolean refresh = isRefresh;
        if (isRefresh) {
            url = "http://api.quizbank.example/en/answered";
        } else {
            url = "http://api.quizbank.example/en/answered?page=" + nextPage;
        }
        HttpUtils.with(getActivity()).post()
                .url(url)
                .execute(new HttpCallBack<QuestionListEntry>() {
                    @Override
                    public void onSuccess(QuestionListEntry result) {
                        mSVP.dismiss();
                        if (result.getCode() == 200) {
                            if (refresh) {
                                // Only a refresh clears the old items; a load-more keeps them and
                                // appends.
                                mAnsweredQuestionAdapter.clearData();
                            }
                            List<QuestionEntry> tempList = result.getData();
                            // For example, a batch of 0 items sets canLoad to false, so the next
                            // load-more shows the no-more footer instead of fetching.
                            canLoad = tempList.size() > 0;
                            mAnsweredQuestionAdapter.addData(tempList);
                            mAnsweredQuestionAdapter.notifyDataSetChanged();
                            // Checked against the whole adapter list, not the batch, so an empty
                            // load-more page after earlier items does not show the empty view.
                            if (mAnsweredQuestionAdapter.getData().size() == 0) {
                                mAnsweredQuestionAdapter.setEmptyView();
                            }
                        } else if (result.getCode() == 209) {
                            ToastTool.toastByTag(getActivity(), "请重新登录");
                            // Stored user data is deleted before RegisterActivity opens with from
                            // set to "1".
                            PreferencesUtil.getInstance(getContext()).deleteUserData();
                            startActivity(new Intent(getActivity(), RegisterActivity.class)
                                    .putExtra("from", "1"));
                        } else {
                            // TextUtils.isEmpty treats null and "" alike, so either one shows the
                            // fixed fallback message instead of the server's.
                            ToastTool.toastByTag(getActivity(), TextUtils.isEmpty(result.getMessage()) ? "数据错误" : result.getMessage());
                        }
                    }

                    @Override
                    public void onError(Exception e, String result) {
                        mSVP.dismiss();
                        // Existing items are not cleared here; the adapter switches to its error
                        // view.
                        mAnsweredQuestionAdapter.setErrorView();
                    }
                });

        // The listener is set again on every initData call, and each new one replaces the last.
        mAnsweredQuestionAdapter.setOnItemClickListener( new BHBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BHBaseAdapter adapter, View view, int position) {
                startActivity(new Intent(getActivity(), AnalysisActivity.class)
                        .putExtra("from", "0")
                        .putExtra("id", mAnsweredQuestionAdapter.getData().get(position - 1).getId()));

            }
        });
    }
}
