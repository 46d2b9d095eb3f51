/*
 * Tests the not-answered list on the main screen. After a network-change broadcast a dialog lists
 * categories with counts, and the choice is stored in the "User" preferences. The list then pages
 * in questions, with a header and a footer around them. The tests trace paging, opening a
 * question, a failed load recovered by a pull-down refresh, and counts falling as questions are
 * answered. They also trace a category with nothing left, and a logged-out tap that asks for
 * login. The helpers below poll the looper and fake touch drags to make these steps happen.
 */
package en.tiantiku.com;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import en.tiantiku.com.ui.MainActivity;
import en.tiantiku.com.ui.answer.AnswerActivity;
import en.tiantiku.com.ui.fragment.NotAnsweredFragment;
import en.tiantiku.com.ui.login.RegisterActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The not-answered list (NotAnsweredFragment) on the main screen. */
public class NotAnsweredTest extends AppTestBase {

    @Test
    public void chooseCategoryPageThroughAndOpenAQuestion() {
        login("13800000041");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        reattach(main, NotAnsweredFragment.class);
        networkChanged(ConnectivityManager.TYPE_WIFI);
        ListView categories = categories();
        // visibleTexts flattens each row into name then count: vocabulary 12, grammar 7, listening
        // 5.
        assertEquals("[词汇, 12, 语法, 7, 听力, 5]", visibleTexts(categories).toString());
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        assertEquals("词汇", text(main, R.id.tv_category_title));
        // The chosen category is kept under "category" in the "User" preferences.
        assertEquals("词汇", main.getSharedPreferences("User", 0).getString("category", ""));
        // The first page holds 10 questions, so the adapter holds 12 items with the header and
        // footer.
        XRecyclerView list = rows(main, 10);
        assertEquals("#1", number(list, 1));
        // The header takes position 0, so position 2 is the second question. Its intent carries id
        // "2" and from = 1.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("id"));
        assertEquals(1, next.getIntExtra("from", 0));
        // The 10 rows fill positions 1 to 10 and the footer sits at 11. Scrolling there and going
        // idle waits past the load-more delay, and the second page brings the total to 12.
        shown(list, 11);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        rows(main, 12);
        assertEquals("#11", number(list, 11));
        assertEquals("#12", number(list, 12));
    }

    @Test
    public void errorThenRefreshReplacesThenEmptyCategory() throws Exception {
        String token = login("13800000042");
        // Grammar is stored as the category beforehand, so the first load uses it with no dialog
        // choice.
        RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).edit().putString("category", "语法").commit();
        serverUnreachable();
        MainActivity main;
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> visibleTexts(main.getWindow().getDecorView()).contains("加载失败，下拉刷新重试"));
        } finally {
            // The finally block points http.proxyPort back at the server's port, so the connection
            // comes back even if building the screen or the wait throws.
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        refresh(main);
        // After the refresh, grammar's 7 questions show, starting at #13.
        assertEquals("#13", number(rows(main, 7), 1));
        answer(token, "13", "C");
        refresh(main);
        // Answering #13 takes it off the list: 6 rows, now starting at #14.
        assertEquals("#14", number(rows(main, 6), 1));
        // Five answers to questions 20 to 24, some of them not options, take listening from 5 to
        // 0. Grammar stays at 6, so any answer counts as answered.
        for (String[] a : new String[][]{{"20", "C"}, {"21", "x"}, {"22", "B"}, {"23", "x"}, {"24", "thank"}}) {
            answer(token, a[0], a[1]);
        }
        networkChanged(ConnectivityManager.TYPE_WIFI);
        settle();
        // The category title reopens the choice dialog.
        main.findViewById(R.id.tv_category).performClick();
        ListView categories = categories();
        assertEquals("[词汇, 12, 语法, 6, 听力, 0]", visibleTexts(categories).toString());
        categories.performItemClick(categories.getChildAt(2), 2, 2);
        // Choosing listening, with none left, shows the no-data text.
        waitFor(() -> visibleTexts(main.getWindow().getDecorView()).contains("暂无数据"));
        assertEquals("听力", text(main, R.id.tv_category_title));
    }

    @Test
    public void withoutLoginCategoriesShowAndARowTapAsksForLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        networkChanged(ConnectivityManager.TYPE_WIFI);
        ListView categories = categories();
        // A logged-out user never sees the loading text, yet still gets the category counts and
        // the first page.
        assertFalse(visibleTexts(main.getWindow().getDecorView()).contains("努力加载中......"));
        assertEquals("[词汇, 12, 语法, 7, 听力, 5]", visibleTexts(categories).toString());
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        rows(main, 10).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertFalse(visibleTexts(main.getWindow().getDecorView()).contains("努力加载中......"));
        // A tap on a row toasts "please log in first" and starts RegisterActivity instead of the
        // answer screen.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The category list of the choice dialog, once it shows. */
    private static ListView categories() {
        // A dialog can be the latest before it is showing, or be another dialog, so the wait needs
        // it showing and holding lv_category.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.lv_category) != null);
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_category);
    }

    /** Waits until the list shows n question rows (plus header and footer). */
    private static XRecyclerView rows(MainActivity main, int n) {
        XRecyclerView list = (XRecyclerView) main.findViewById(R.id.not_answered_recyclerview);
        // frame() always returns true, but each poll moves the paused looper 20 ms. Layout then
        // runs, and the count can change while the wait goes on.
        waitFor(() -> frame() && list.getAdapter().getItemCount() == n + 2);
        return list;
    }

    /** Lets a drawing frame pass (layout runs on frames, which a paused looper only runs as time goes on). */
    private static boolean frame() {
        // Returns true only so it can sit inside && conditions for its side effect.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        return true;
    }

    /** Scrolls the row at the adapter position into view. */
    private static View shown(XRecyclerView list, int position) {
        list.scrollToPosition(position);
        frame();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String number(XRecyclerView list, int position) {
        return ((TextView) shown(list, position).findViewById(R.id.item_question_number)).getText().toString();
    }

    /** A pull-down drag on the list, then the fragment's 1 s delay. */
    private static void refresh(MainActivity main) {
        XRecyclerView list = (XRecyclerView) main.findViewById(R.id.not_answered_recyclerview);
        // The drag starts with the header row on screen, so it pulls from the top of the list.
        shown(list, 0);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // There are six events 20 ms apart at x = 100. y goes 50, 130, 210, 290 and 370, and
            // Math.min(i, 4) keeps the UP at 370, a 320-pixel drag down.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, 50 + 80 * Math.min(i, 4), 0));
        }
        // 1100 ms covers the 1 s delay plus room for the reply.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
    }
}
