/*
 * Checks the VIP record screen for each membership type the server can grant: the deposit type
 * with its question target, refund and renew, and the timed types with days left or expiry. open
 * logs in, grants the type with a pay time, builds the screen and waits until both the note and
 * the question total have arrived.
 */
package en.tiantiku.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import en.tiantiku.com.ui.mine.MyDepositeActivity;
import en.tiantiku.com.ui.mine.VipActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The VIP record with the answer counts, refund and renew. */
public class DepositTest extends AppTestBase {

    private static Activity open(String phone, String type, String payTime, final String note) {
        login(phone);
        server.grantVip(phone, type, payTime);
        final Activity a = Robolectric.buildActivity(MyDepositeActivity.class).setup().get();
        waitFor(() -> text(a, R.id.vip_note).equals(note) && !text(a, R.id.vip_question_total).isEmpty());
        return a;
    }

    /** A pay time the given number of days (and an hour, against clock shifts) before now. */
    private static String daysAgo(int days) {
        // Goes back (days × 24 + 1) hours; 10 days is 241 hours, 867,600,000 ms; the long literal
        // keeps 200 days, 17,283,600,000 ms, from overflowing int.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - (days * 24L + 1) * 3600000));
    }

    private static void click(Activity a, int id) throws InterruptedException {
        Thread.sleep(600); // past the double-click guard
        a.findViewById(id).performClick();
    }

    @Test
    public void depositRecordRefundAndRenew() throws Exception {
        String token = login("13800000051");
        answer(token, "1", "B");
        answer(token, "2", "B");
        // Type B with a 3000-question target and two answers already sent expects 2998 left; the
        // pay time comes back with slashes.
        final Activity a = open("13800000051", "B", "2024-03-05 08:09:10", "继续回答2998题即可退还押金");
        assertEquals("2024/03/05 08:09:10", text(a, R.id.vip_start_time));
        assertEquals("押金制VIP", text(a, R.id.title_vip_note));
        assertEquals("3000题", text(a, R.id.vip_end));
        assertEquals("2 1 1 10", text(a, R.id.vip_question_total) + " " + text(a, R.id.vip_question_right) + " "
                + text(a, R.id.vip_question_wrong) + " " + text(a, R.id.vip_question_score));
        assertEquals(View.VISIBLE, a.findViewById(R.id.give_back).getVisibility());

        // Refund finishes the screen with a toast; renew still starts the VIP screen from the
        // finishing activity.
        click(a, R.id.give_back);
        waitFor(() -> a.isFinishing() && "退款申请已提交".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.confirm_to_renew).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsByType() {
        // A yearly membership paid 10 days ago expects 355 days left, 365 minus 10, and hides both
        // ll_vip_year and the refund button.
        final Activity year = open("13800000052", "Y", daysAgo(10), "您的会员还有355天到期");
        assertEquals(View.GONE, year.findViewById(R.id.ll_vip_year).getVisibility());
        assertEquals(View.GONE, year.findViewById(R.id.give_back).getVisibility());

        // A half-year membership paid 200 days ago is past its term and must show as expired.
        Activity half = open("13800000053", "H", daysAgo(200), "您的会员已到期");
        assertEquals(View.VISIBLE, half.findViewById(R.id.ll_vip_year).getVisibility());
        assertEquals("半年制", text(half, R.id.vip_type));
    }
}
