/*
 * Checks the four answer counters, total, right, wrong and score, on the main screen and in the
 * questions fragment, against answers posted to the server. The main screen's counters must also
 * change after an answer submitted in a separate answer screen.
 */
package en.tiantiku.com;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import en.tiantiku.com.request.CommonRequest;
import en.tiantiku.com.ui.MainActivity;
import en.tiantiku.com.ui.answer.AnswerActivity;
import en.tiantiku.com.ui.fragment.FragmentQuestions;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The answer counts on the main screen and in FragmentQuestions. */
public class CountsTest extends AppTestBase {

    /**
     * True only when the four views show the given strings in the order total, right, wrong,
     * score; ids and values are passed in that order.
     */
    private static boolean counts(Activity a, int total, int right, int wrong, int score, String... values) {
        return Arrays.asList(values).equals(Arrays.asList(text(a, total), text(a, right), text(a, wrong), text(a, score)));
    }

    private static void sleep() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void mainCountsFollowAnAnswer() {
        String token = login("13800000001");
        answer(token, "1", "B");
        answer(token, "2", "B");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One right and one wrong answer expect 2, 1, 1 and score 10, so each right answer adds 10
        // by these values.
        waitFor(() -> counts(main, R.id.total_answer_count_main, R.id.correct_answer_count_main,
                R.id.wrong_answer_count_main, R.id.score_answer_count_main, "2", "1", "1", "10"));
        AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class,
                new Intent(main, AnswerActivity.class).putExtra("from", 1).putExtra("id", "4")).setup().get();
        waitFor(() -> "#4".equals(text(answer, R.id.not_question_number)));
        answer.findViewById(R.id.answer_a).performClick();
        sleep(); // a guarded click of an earlier test may be under 500 ms old
        answer.findViewById(R.id.answer_commit).performClick();
        // A third, correct answer on question 4 moves the counts to 3, 2, 1 and 20.
        waitFor(() -> counts(main, R.id.total_answer_count_main, R.id.correct_answer_count_main,
                R.id.wrong_answer_count_main, R.id.score_answer_count_main, "3", "2", "1", "20"));
    }

    @Test
    public void fragmentQuestionsShowsTabsAndCounts() {
        String token = login("13800000001");
        answer(token, "2", "B");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A bare FragmentActivity hosts the fragment alone; commitNow makes its views exist at
        // once.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentQuestions()).commitNow();
        assertEquals(Arrays.asList("未答题", "已答题", "错题集", "排行榜"), visibleTexts(host.findViewById(R.id.home_category_strip)));
        // The counters are loaded by calling the request directly; one wrong answer expects 1, 0,
        // 1 and score 0.
        CommonRequest.getAnswerNotes(host);
        waitFor(() -> counts(host, R.id.total_answer_count, R.id.correct_answer_count,
                R.id.wrong_answer_count, R.id.score_answer_count, "1", "0", "1", "0"));
    }
}
