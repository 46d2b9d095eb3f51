/*
 * Binds recommended apps into item_recommend, showing only each app's name.
 */
package en.tiantiku.com.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import en.tiantiku.com.R;
import en.tiantiku.com.entry.RecommendEntry;
import en.tiantiku.com.recycleradapter.BHBaseAdapter;

/**
 * 推荐应用
 */
public class RecommendAdapter extends BHBaseAdapter<RecommendEntry.RecommendBean> {

    /**
     * Takes a plain RecyclerView, unlike the question adapters, which the base constructor allows
     * because it accepts any RecyclerView.
     */
    public RecommendAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_recommend;
    }

    /**
     * pname and a_download are not shown in the row.
     */
    @Override
    protected void convert(View itemView, RecommendEntry.RecommendBean item, int position) {
        ((TextView) itemView.findViewById(R.id.item_recommend_name)).setText(item.getName());
    }
}
