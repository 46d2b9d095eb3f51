/*
 * ListView adapter of reasons in which each row's checkbox writes its state into the matching
 * OpinionEntry, so the entries themselves record the choices.
 */
package en.tiantiku.com.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import en.tiantiku.com.R;
import en.tiantiku.com.entry.OpinionEntry;

import java.util.List;

/**
 * 取消支付的原因，可多选
 */
public class OpinionAdapter extends BaseAdapter {
    private List<OpinionEntry> mList;
    private Context mContext;

    public OpinionAdapter(List<OpinionEntry> list, Context context) {
        mList = list;
        mContext = context;
    }

    /**
     * Returns the whole backing list, not only the checked entries; read isSelect on each entry to
     * find the choices.
     */
    public List<OpinionEntry> getSelectList() {
        return mList;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_opinion, parent, false);
        }
        final OpinionEntry item = mList.get(position);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.item_opinion_check);
        checkBox.setText(item.getItem_opinion());
        // Restores the entry's state on a recycled row; setChecked does not fire the click
        // listener.
        checkBox.setChecked(item.isSelect());
        // A new listener replaces the old one on every bind, so a recycled checkbox updates the
        // entry it now shows. By the time onClick runs, the checkbox has already toggled, so
        // isChecked is the new state.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setSelect(checkBox.isChecked());
            }
        });
        return convertView;
    }
}
