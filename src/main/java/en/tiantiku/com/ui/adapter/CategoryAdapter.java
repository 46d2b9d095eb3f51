/*
 * ListView adapter over a category list supplied by the caller, showing each remark with its
 * unanswered count.
 */
package en.tiantiku.com.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import en.tiantiku.com.R;
import en.tiantiku.com.entry.CategoryListEntry;

import java.util.List;

/**
 * 题库分类：分类名和未答题数
 */
public class CategoryAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The list is kept by reference, not copied, so changes the caller makes show up after
     * notifyDataSetChanged.
     */
    private List<CategoryListEntry.CategoryEntry> mList;

    public CategoryAdapter(Context context, List<CategoryListEntry.CategoryEntry> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates a new one only when convertView is
        // null.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false);
        }
        // The count is converted to a String because setText with an int would be read as a string
        // resource id.
        CategoryListEntry.CategoryEntry item = mList.get(position);
        ((TextView) convertView.findViewById(R.id.item_category_remark)).setText(item.getRemark());
        ((TextView) convertView.findViewById(R.id.item_category_count)).setText(String.valueOf(item.getCount()));
        return convertView;
    }
}
