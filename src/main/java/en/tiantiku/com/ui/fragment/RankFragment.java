/*
 * Shows a ranking list from one endpoint, with pull-to-refresh and no paging. The view is set up
 * first, then initData sends the request, which is repeated on each refresh. A response with code
 * 200 replaces the whole list. A response with code 209 instead asks the user to log in again,
 * deletes the stored user data and opens registration.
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
import en.tiantiku.com.entry.RankEntry;
import en.tiantiku.com.recycleradapter.BHBaseAdapter;
import en.tiantiku.com.ui.adapter.RankAdapter;
import en.tiantiku.com.ui.login.RegisterActivity;

import java.util.List;

public class RankFragment extends Fragment {
    private View view;
    private XRecyclerView mXRecyclerView;
    private RankAdapter mRankAdapter;
    private Context mContext;
    private SVProgressHUD mSVP;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_rank,container,false);
        mXRecyclerView= (XRecyclerView) view.findViewById(R.id.rank_recyclerview);
        mContext=getActivity();
        mSVP=new SVProgressHUD(mContext);
        initView();
        initData();
        return view;
    }

    private void initView() {

        final LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(layoutManager);
        mXRecyclerView.setRefreshProgressStyle(0);
        mXRecyclerView.setLoadingMoreProgressStyle(7);
        // Load-more is off, so the empty onLoadMore below is never reached by scrolling.
        mXRecyclerView.setLoadingMoreEnabled(false);

        mRankAdapter = new RankAdapter(getActivity(), mXRecyclerView);
        mXRecyclerView.setAdapter(mRankAdapter);
        // Taps on ranking rows do nothing.
        mRankAdapter.setOnItemClickListener(new BHBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BHBaseAdapter adapter, View view, int position) {

            }
        });
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

                // After one second the ranking is fetched again; refreshComplete runs right after
                // the request starts, not when it returns.
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        initData();
                        mXRecyclerView.refreshComplete();

                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    private void initData() {

        // The HUD stays up until either callback dismisses it.
        mSVP.show();
        HttpUtils.with(getActivity()).post().url("http://api.quizbank.example/en/rank").execute(new HttpCallBack<RankEntry>() {
            @Override
            public void onSuccess(RankEntry result) {
                mSVP.dismiss();
                if(result.getCode()==200){
                    List<RankEntry.RankBean> tempList=result.getData();
                    // Clearing before adding makes each refresh replace the list instead of
                    // growing it.
                    mRankAdapter.clearData();
                    mRankAdapter.addData(tempList);
                    mRankAdapter.notifyDataSetChanged();
                    if(mRankAdapter.getData().size()==0){
                        mRankAdapter.setEmptyView();
                    }
                }else if(result.getCode()==209){
                    ToastTool.toastByTag(getActivity(), "请重新登录");
                    PreferencesUtil.getInstance(getContext()).deleteUserData();
                    startActivity(new Intent(getActivity(), RegisterActivity.class).putExtra("from", "1"));
                }
            }

            @Override
            public void onError(Exception e, String result) {
                mSVP.dismiss();
                // A failed request shows the adapter's error view in place of the list.
                mRankAdapter.setErrorView();
            }
        });

    }
}
