/*
 * Base RecyclerView adapter that owns the row list and switches between showing data rows and a
 * single hint row. Subclasses supply the row layout through getLayoutId and bind one item in
 * convert. The base class inflates the views, wires the item click listener and routes binding.
 * setEmptyView and setErrorView change one mode field that getItemCount, getItemViewType and
 * onBindViewHolder all read, and addData is the only call that sets it back to data rows.
 */
package en.tiantiku.com.recycleradapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import en.tiantiku.com.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 适配器基类：子类给出行布局并绑定数据；
 * setEmptyView / setErrorView 后只显示一行空数据 / 加载失败的提示，直到下次 addData。
 */
public abstract class BHBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The two hint types must differ from TYPE_ITEM and from each other, because
     * onCreateViewHolder picks the layout by comparing viewType against them.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_EMPTY = 0x7e000001;
    private static final int TYPE_ERROR = 0x7e000002;

    protected Context mContext;
    private List<T> mData = new ArrayList<>();
    // 当前显示：TYPE_ITEM 数据行，TYPE_EMPTY / TYPE_ERROR 提示行
    private int mShowType = TYPE_ITEM;
    private OnItemClickListener mOnItemClickListener;

    public BHBaseAdapter(Context context, RecyclerView recyclerView) {
        mContext = context;
    }

    protected abstract int getLayoutId();

    protected abstract void convert(View itemView, T item, int position);

    public interface OnItemClickListener {
        void onItemClick(BHBaseAdapter adapter, View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Appends rather than replaces, so earlier rows are kept. For example, 10 rows, then
     * setEmptyView, then addData of 5 gives a count of 15.
     */
    public void addData(List<T> data) {
        mData.addAll(data);
        mShowType = TYPE_ITEM;
        notifyDataSetChanged();
    }

    /**
     * The mode is left unchanged, so a hint row shown before clearing is still shown afterwards.
     */
    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    public void setEmptyView() {
        mShowType = TYPE_EMPTY;
        notifyDataSetChanged();
    }

    public void setErrorView() {
        mShowType = TYPE_ERROR;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return mShowType;
    }

    @Override
    public int getItemCount() {
        // Either hint mode reports exactly one row, whatever mData holds.
        return mShowType == TYPE_ITEM ? mData.size() : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_EMPTY) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.layout_empty, parent, false)) {
            };
        }
        if (viewType == TYPE_ERROR) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.layout_error, parent, false)) {
            };
        }
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(inflater.inflate(getLayoutId(), parent, false)) {
        };
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 位置按 RecyclerView 计，XRecyclerView 的刷新头占 0
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(BHBaseAdapter.this, v, holder.getLayoutPosition());
                }
            }
        });
        return holder;
    }

    /**
     * Hint rows are fixed layouts with nothing to bind, and mData may be empty while they show, so
     * binding is skipped outside data mode.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (mShowType == TYPE_ITEM) {
            convert(holder.itemView, mData.get(position), position);
        }
    }
}
