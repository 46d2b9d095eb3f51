/*
 * ListView adapter that pairs each plan with the note at the same index and shows the plan's
 * select flag as a radio button.
 */
package en.tiantiku.com.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import en.tiantiku.com.R;
import en.tiantiku.com.entry.CateBean;

import java.util.List;

/**
 * VIP 套餐：名称、价格、说明（同下标的 note）和选中状态
 */
public class VipAdapter extends BaseAdapter {
    private Context mContext;
    private List<CateBean> mList;
    /**
     * May be shorter than mList; rows without a note hide the note view.
     */
    private List<String> mNotes;

    public VipAdapter(Context context, List<CateBean> list, List<String> notes) {
        mContext = context;
        mList = list;
        mNotes = notes;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vip, parent, false);
        }
        CateBean item = mList.get(position);
        ((TextView) convertView.findViewById(R.id.item_vip_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.item_vip_price)).setText("¥" + item.getPrice());
        TextView note = (TextView) convertView.findViewById(R.id.item_vip_note);
        // Example: with 3 plans and 2 notes, rows 0 and 1 show their notes and row 2 hides the
        // note view.
        if (position < mNotes.size()) {
            note.setText(mNotes.get(position));
            // Made visible again because a recycled row may have been hidden by an earlier bind.
            note.setVisibility(View.VISIBLE);
        } else {
            note.setVisibility(View.GONE);
        }
        ((RadioButton) convertView.findViewById(R.id.item_vip_check)).setChecked(item.isSelect());
        return convertView;
    }
}
