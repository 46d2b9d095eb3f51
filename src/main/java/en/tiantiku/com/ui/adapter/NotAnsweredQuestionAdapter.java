/*
 * Same row layout and binding as AnsweredQuestionAdapter, kept as a separate type for the
 * unanswered list.
 */
package en.tiantiku.com.ui.adapter;

import android.content.Context;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class NotAnsweredQuestionAdapter extends AnsweredQuestionAdapter {

    public NotAnsweredQuestionAdapter(Context context, XRecyclerView recyclerView) {
        super(context, recyclerView);
    }
}
