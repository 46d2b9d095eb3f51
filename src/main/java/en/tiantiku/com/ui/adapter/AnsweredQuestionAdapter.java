/*
 * Binds a QuestionEntry into item_question: the id prefixed with #, the title, and the remark
 * wrapped in 【】.
 */
package en.tiantiku.com.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import en.tiantiku.com.R;
import en.tiantiku.com.entry.QuestionEntry;
import en.tiantiku.com.recycleradapter.BHBaseAdapter;

/**
 * 题目列表：编号、题目、分类
 */
public class AnsweredQuestionAdapter extends BHBaseAdapter<QuestionEntry> {

    public AnsweredQuestionAdapter(Context context, XRecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_question;
    }

    /**
     * Looks up the three TextViews on every bind, because the base adapter creates plain
     * ViewHolders with no cached views. The position argument is not used.
     */
    @Override
    protected void convert(View itemView, QuestionEntry item, int position) {
        ((TextView) itemView.findViewById(R.id.item_question_number)).setText("#" + item.getId());
        ((TextView) itemView.findViewById(R.id.item_question_title)).setText(item.getTitle());
        ((TextView) itemView.findViewById(R.id.item_question_remark)).setText("【" + item.getRemark() + "】");
    }
}
