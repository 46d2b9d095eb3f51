/*
 * Tests the ranking list, reached by clicking main_me on the main screen. The logged-in test has
 * two users answer questions, then reads each ranked row's place, name and score. The logged-out
 * test checks the screen toasts "please log in again" and sends the user to register with from =
 * "1".
 */
package en.tiantiku.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import en.tiantiku.com.ui.MainActivity;
import en.tiantiku.com.ui.login.RegisterActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The ranking tab. */
public class RankTest extends AppTestBase {

    private static MainActivity rankTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_me).performClick();
        return main;
    }

    @Test
    public void ranksUsersByScore() {
        // User 10001 answers question 1 only. User 10002 answers questions 1 and 4, so the scores
        // come out 20 and 10.
        answer(login("13800000001"), "1", "B");
        String token = login("13800000002");
        answer(token, "1", "B");
        answer(token, "4", "A");
        MainActivity main = rankTab();
        // The ranking view exists only once the tab's layout is in, so the wait checks for null
        // before reading its text.
        waitFor(() -> main.findViewById(R.id.rank_recyclerview) != null
                && visibleTexts(main.findViewById(R.id.rank_recyclerview)).contains("user10001"));
        XRecyclerView list = main.findViewById(R.id.rank_recyclerview);
        // Position 0 is the header, so the ranks begin at 1: place, name and score in row order,
        // highest score first.
        assertEquals(Arrays.asList("1", "user10002", "20"), visibleTexts(list.findViewHolderForAdapterPosition(1).itemView));
        assertEquals(Arrays.asList("2", "user10001", "10"), visibleTexts(list.findViewHolderForAdapterPosition(2).itemView));
    }

    @Test
    public void notLoggedInIsSentToLogin() {
        MainActivity main = rankTab();
        waitFor(() -> "请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        // from is sent as the string "1", not an int.
        assertEquals("1", next.getStringExtra("from"));
    }
}
