/*
 * Tests the wrong-answer list on MainActivity's tab, its review in AnalysisActivity with single
 * delete, paging, and delete-all. wrongTab logs one user in and answers question 1 rightly, then
 * the given questions wrongly. It then opens the tab and waits for the list, and the token field
 * it sets is what assertEmptied uses to ask the server. Each delete is checked both on screen and
 * against the server's wrong list.
 */
package en.tiantiku.com;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import en.tiantiku.com.event.RefreshWrongQuestionDataEvent;
import en.tiantiku.com.ui.MainActivity;
import en.tiantiku.com.ui.answer.AnalysisActivity;
import en.tiantiku.com.ui.fragment.WrongAnsweredFragment;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The wrong list, its review with delete, and delete-all from the main screen. */
public class WrongTest extends AppTestBase {
    /**
     * The logged-in user's token, set by wrongTab or by the test itself and read by assertEmptied
     * for the server query.
     */
    private String token;

    private MainActivity wrongTab(String... wrongAnswers) {
        token = login("13800000001");
        answer(token, "1", "B");
        // Arguments come in id, answer pairs. ("2","B","3","x") answers question 2 with B and
        // question 3 with x; an odd count throws ArrayIndexOutOfBoundsException on the missing
        // answer.
        for (int i = 0; i < wrongAnswers.length; i += 2) {
            answer(token, wrongAnswers[i], wrongAnswers[i + 1]);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(); // the delete icon is wired once the VIP state has arrived
        main.findViewById(R.id.main_wrongTi).performClick();
        // "B" is right for question 1 and wrong for question 2, so #2 must show and #1 must not.
        waitFor(() -> shows(main, "#2"));
        assertFalse(shows(main, "#1"));
        return main;
    }

    private static boolean shows(MainActivity main, String text) {
        // Is null until the tab's fragment has made its view, so shows gives false rather than
        // throwing.
        View list = main.findViewById(R.id.wrong_answered_recyclerview);
        return list != null && visibleTexts(list).contains(text);
    }

    private void assertEmptied(MainActivity main) {
        waitFor(() -> shows(main, "暂无数据") && "0".equals(text(main, R.id.wrong_answer_count_main)));
        // The server's wrong list for this token must have an empty data array as well, not just
        // the screen.
        assertTrue(post("http://api.quizbank.example/en/wrong", "token", token).contains("\"data\":[]"));
    }

    /**
     * Uses the latest dialog, so it must run right after the click that opens the confirmation.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.all_delete_confirm).performClick();
    }

    @Test
    public void reviewDeletesOneWrongQuestion() {
        MainActivity main = wrongTab("2", "B");
        // Position 1 is the first row, because position 0 of the XRecyclerView adapter is its
        // header.
        main.<XRecyclerView>findViewById(R.id.wrong_answered_recyclerview).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AnalysisActivity.class.getName(), intent.getComponent().getClassName());
        // The extra "from" of "1" marks a review opened from the wrong list, which gives the title
        // and the visible delete button checked below.
        assertEquals("1", intent.getStringExtra("from"));
        AnalysisActivity a = Robolectric.buildActivity(AnalysisActivity.class, intent).setup().get();
        waitFor(() -> "#2".equals(text(a, R.id.not_question_number)));
        assertEquals("错题集解析", text(a, R.id.title_center));
        assertEquals(View.VISIBLE, a.findViewById(R.id.right_text_delete).getVisibility());
        a.findViewById(R.id.right_text_delete).performClick();
        confirm();
        waitFor(a::isFinishing);
        assertEquals("删除成功,请重新刷新", ShadowToast.getTextOfLatestToast());
        // MainActivity's list empties too, without a new tap on its tab.
        assertEmptied(main);
    }

    @Test
    public void deleteRemovesTheQuestionOnScreen() {
        token = login("13800000001");
        answer(token, "2", "B");
        answer(token, "3", "x");
        AnalysisActivity a = Robolectric.buildActivity(AnalysisActivity.class,
                new Intent().putExtra("from", "1").putExtra("id", "2")).setup().get();
        waitFor(() -> "#2".equals(text(a, R.id.not_question_number)));
        // After moving to #3, the delete applies to the question on screen, not to the id the
        // review was opened with; so 2 stays on the server and 3 goes.
        a.findViewById(R.id.next_question).performClick();
        waitFor(() -> "#3".equals(text(a, R.id.not_question_number)));
        a.findViewById(R.id.right_text_delete).performClick();
        confirm();
        waitFor(a::isFinishing);
        String wrong = post("http://api.quizbank.example/en/wrong", "token", token);
        assertTrue(wrong.contains("\"id\":\"2\"") && !wrong.contains("\"id\":\"3\""));
    }

    @Test
    public void nextPageLoadsAndARefreshAfterItStartsOverWithTheListsViewRemade() {
        token = login("13800000002");
        // Eleven wrong answers. The list then counts 12 items: 10 rows of the first page plus
        // header and footer.
        for (int id = 1; id <= 11; id++) {
            answer(token, String.valueOf(id), "x");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_wrongTi).performClick();
        items(main, 12);
        // Remakes the fragment's view; the list must show the first page again with the new view.
        reattach(main, WrongAnsweredFragment.class);
        XRecyclerView list = items(main, 12);
        list.scrollToPosition(11);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        // The idle scroll state is sent directly, as a finished scroll would send it, so the list
        // sees its last row shown and loads the next page.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        // 13 items: all 11 rows plus header and footer.
        items(main, 13);
        post("http://api.quizbank.example/en/del", "token", token, "question_id", "11");
        EventBus.getDefault().post(new RefreshWrongQuestionDataEvent("1")); // as the review's delete does
        // The refresh starts over from the first page: with question 11 deleted, 10 wrong remain,
        // which gives 10 rows plus header and footer again.
        items(main, 12);
    }

    /** The wrong list once it holds n items (rows, header and footer). */
    private static XRecyclerView items(MainActivity main, int n) {
        waitFor(() -> main.<XRecyclerView>findViewById(R.id.wrong_answered_recyclerview).getAdapter().getItemCount() == n);
        return main.findViewById(R.id.wrong_answered_recyclerview);
    }

    @Test
    public void deleteAllFromMainScreen() {
        MainActivity main = wrongTab("2", "B", "3", "x");
        // Visible only because wrongTab settled before opening the tab.
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_wrong_delete).getVisibility());
        main.findViewById(R.id.user_wrong_delete).performClick();
        assertEquals("确定删除所有错题", ShadowDialog.getLatestDialog().<android.widget.TextView>findViewById(R.id.all_pop_title).getText().toString());
        confirm();
        assertEmptied(main);
        assertEquals("已清空错题集", ShadowToast.getTextOfLatestToast());
    }
}
