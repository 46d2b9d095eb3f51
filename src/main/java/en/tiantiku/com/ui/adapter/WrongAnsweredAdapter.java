/*
 * Reuses AnsweredQuestionAdapter's layout and binding for the wrong-answer list.
 */
package en.tiantiku.com.ui.adapter;

import android.content.Context;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class WrongAnsweredAdapter extends AnsweredQuestionAdapter {

    public WrongAnsweredAdapter(Context context, XRecyclerView recyclerView) {
        super(context, recyclerView);
    }
}
