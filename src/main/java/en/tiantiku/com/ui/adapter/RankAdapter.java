/*
 * Binds ranking rows into item_rank, numbering them by list position.
 */
package en.tiantiku.com.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import en.tiantiku.com.R;
import en.tiantiku.com.entry.RankEntry;
import en.tiantiku.com.recycleradapter.BHBaseAdapter;

/**
 * 排行榜：名次、用户名、分数
 */
public class RankAdapter extends BHBaseAdapter<RankEntry.RankBean> {

    public RankAdapter(Context context, XRecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_rank;
    }

    /**
     * The rank is position + 1, so the first row shows 1. The score goes through String.valueOf so
     * setText does not treat the int as a resource id.
     */
    @Override
    protected void convert(View itemView, RankEntry.RankBean item, int position) {
        ((TextView) itemView.findViewById(R.id.item_rank_number)).setText(String.valueOf(position + 1));
        ((TextView) itemView.findViewById(R.id.item_rank_name)).setText(item.getUsername());
        ((TextView) itemView.findViewById(R.id.item_rank_score)).setText(String.valueOf(item.getScore()));
    }
}
