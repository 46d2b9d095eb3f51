/*
 * Checks the answered tab and the review screen it opens: a list built from answers posted
 * straight to the server, a refresh and a load-more sent together without doubling rows,
 * navigation between reviewed questions, audio after the screen is cycled, the error view once the
 * server is gone, and the login prompt when nobody is logged in. Answers are posted with the base
 * class's answer helper before any screen is built, so each screen starts from known server data.
 */
package en.tiantiku.com;

import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import en.tiantiku.com.ui.MainActivity;
import en.tiantiku.com.ui.answer.AnalysisActivity;
import en.tiantiku.com.ui.login.RegisterActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The answered list and its review. */
public class AnsweredTest extends AppTestBase {

    private static int icon(AnalysisActivity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.analysis_error_or_correct)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void answeredListOpensReviewWithNavigation() throws Exception {
        String token = login("13800000001");
        // B is right for question 1 and wrong for question 2, whose review below shows A as
        // correct.
        answer(token, "1", "B");
        answer(token, "2", "B");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_already_answer).performClick();
        // The tab's view exists only after the tap, so the lookup can be null until the list
        // appears.
        waitFor(() -> main.findViewById(R.id.answered_recyclerview) != null
                && visibleTexts(main.findViewById(R.id.answered_recyclerview)).contains("#1"));
        XRecyclerView list = main.findViewById(R.id.answered_recyclerview);
        // a pull-down and a load-more both sent before either answer arrives: the rows are not doubled
        XRecyclerView.LoadingListener pull = (XRecyclerView.LoadingListener) field(XRecyclerView.class, list, "mLoadingListener");
        pull.onRefresh();
        pull.onLoadMore();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        settle();
        // Two answered rows plus two items the list adds; doubled rows would give six.
        assertEquals(2 + 2, list.getAdapter().getItemCount());
        // Adapter position 1 holds question 2's row, and tapping it must pass from "0" and id "2"
        // as string extras.
        assertEquals("#2", visibleTexts(list.findViewHolderForAdapterPosition(1).itemView).get(0));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AnalysisActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("0", intent.getStringExtra("from"));
        assertEquals("2", intent.getStringExtra("id"));

        AnalysisActivity a = Robolectric.buildActivity(AnalysisActivity.class, intent).setup().get();
        waitFor(() -> "#2".equals(text(a, R.id.not_question_number)));
        assertEquals("已答题解析", text(a, R.id.title_center));
        assertEquals(View.GONE, a.findViewById(R.id.right_text_delete).getVisibility());
        assertEquals("A", text(a, R.id.correct_answer));
        assertEquals("B", text(a, R.id.my_answer));
        assertEquals(R.mipmap.icon_error, icon(a));
        // Question 2 is last in review order, so next hides; on question 1, previous hides.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.next_question).getVisibility());
        a.findViewById(R.id.preview_question).performClick();
        waitFor(() -> "#1".equals(text(a, R.id.not_question_number)));
        assertEquals("B", text(a, R.id.correct_answer));
        assertEquals(R.mipmap.icon_correct, icon(a));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.preview_question).getVisibility());
        a.findViewById(R.id.next_question).performClick();
        waitFor(() -> "#2".equals(text(a, R.id.not_question_number)));
    }

    @Test
    public void reviewClipPlaysAfterTheScreenComesBackAndALostServerShowsTheErrorView() throws Exception {
        String token = login("13800000002");
        answer(token, "20", "C");
        answer(token, "21", "x");
        ActivityController<AnalysisActivity> c = Robolectric.buildActivity(AnalysisActivity.class,
                new Intent().putExtra("from", "0").putExtra("id", "20")).setup();
        AnalysisActivity a = c.get();
        waitFor(() -> a.findViewById(R.id.ib_play).isEnabled());
        // The activity is cycled through pause, stop, restart and resume before the clip is
        // played.
        c.pause().stop().restart().resume();
        a.findViewById(R.id.ib_play).performClick();
        waitFor(() -> field(AnalysisActivity.class, a, "valueAnimator") != null); // the clip plays
        // Every request fails from here on, so moving to the next question must show the error
        // view.
        serverUnreachable();
        a.findViewById(R.id.next_question).performClick();
        waitFor(() -> a.findViewById(R.id.error_root).getVisibility() == View.VISIBLE);
    }

    @Test
    public void notLoggedInTabAsksForLogin() {
        // With no login stored, the tab stays on questions, the login screen starts, and the
        // answered list is never created.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_already_answer).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(((CompoundButton) main.findViewById(R.id.main_questions)).isChecked());
        assertFalse(((CompoundButton) main.findViewById(R.id.main_already_answer)).isChecked());
        assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(main.findViewById(R.id.answered_recyclerview));
    }
}
