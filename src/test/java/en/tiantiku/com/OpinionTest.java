/*
 * Tests the survey shown on a cancelled payment. The four reasons load into a list and are ticked
 * through their check boxes. The logged-in test submits two ticks and checks what the server
 * received, then the success toast and the screen finishing. The other test ticks and unticks one
 * box, so the submit is refused with nothing sent.
 */
package en.tiantiku.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import com.eltavel.library.util.PreferencesUtil;

import en.tiantiku.com.ui.mine.OpinionCollectionActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The payment-cancel survey. */
public class OpinionTest extends AppTestBase {

    private static Activity open() {
        Activity a = Robolectric.buildActivity(OpinionCollectionActivity.class).setup().get();
        final ListView reasons = (ListView) a.findViewById(R.id.opinionList);
        // The reasons arrive after the screen opens, so it waits for four laid-out rows.
        waitFor(() -> reasons.getChildCount() == 4);
        return a;
    }

    private static CheckBox reason(Activity a, int row) {
        // getChildAt counts laid-out children, so row matches the reason index only while all four
        // rows fit on screen.
        return (CheckBox) ((ListView) a.findViewById(R.id.opinionList)).getChildAt(row).findViewById(R.id.item_opinion_check);
    }

    @Test
    public void chooseAndSubmit() {
        login("13800000041");
        // A user number is saved in preferences before the survey opens.
        PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).saveParam("user_number", "10001");
        final Activity a = open();
        assertEquals("价格太贵", reason(a, 0).getText().toString());
        assertEquals("想先试用一下", reason(a, 3).getText().toString());
        reason(a, 0).performClick();
        reason(a, 2).performClick();
        a.findViewById(R.id.tv_summit).performClick();
        waitFor(a::isFinishing);
        // Rows 0 and 2 are sent as "1,3", each one more than its row index and joined by a comma,
        // in a single submit.
        assertEquals(Collections.singletonList("1,3"), server.causesSubmitted());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noneChosenRefused() {
        Activity a = open();
        reason(a, 1).performClick();
        reason(a, 1).performClick(); // ticked and unticked again
        a.findViewById(R.id.tv_summit).performClick();
        // With no box left ticked, the submit only toasts that nothing is chosen.
        assertEquals("您还没有选中意见项", ShadowToast.getTextOfLatestToast());
        assertTrue(server.causesSubmitted().isEmpty());
    }
}
