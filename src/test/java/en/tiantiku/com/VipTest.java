/*
 * Tests VipActivity's plan list and its payment outcomes through the PayTask stub. open waits
 * until the three plan rows exist, pay clicks the pay button after the click guard has passed, and
 * isVip reads the stored VIP flag. One test switches plans and leaves the payment, which finishes
 * the screen and opens OpinionCollectionActivity. The other pays as a guest, then with a failed
 * answer and then with a successful one.
 */
package en.tiantiku.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alipay.sdk.app.PayTask;
import com.eltavel.library.util.PreferencesUtil;

import en.tiantiku.com.ui.login.RegisterActivity;
import en.tiantiku.com.ui.mine.OpinionCollectionActivity;
import en.tiantiku.com.ui.mine.VipActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** VIP plans, choosing one, paying through the billing stand-in. */
public class VipTest extends AppTestBase {

    private static Activity open() {
        final Activity a = Robolectric.buildActivity(VipActivity.class).setup().get();
        final ListView plans = (ListView) a.findViewById(R.id.vip_choice);
        // The rows exist only once the plans are loaded and laid out; the getChildAt calls in the
        // tests depend on this wait.
        waitFor(() -> plans.getChildCount() == 3);
        return a;
    }

    private static void pay(Activity a) throws InterruptedException {
        Thread.sleep(600); // past the double-click guard
        a.findViewById(R.id.confirmToPay).performClick();
    }

    private static boolean isVip(Activity a) {
        return (Boolean) PreferencesUtil.getInstance(a).getParam("isVip", false);
    }

    @Test
    public void choosePlanAndLeavePayment() throws Exception {
        login("13800000031");
        final Activity a = open();
        ListView plans = (ListView) a.findViewById(R.id.vip_choice);
        assertEquals("年费VIP  ¥98", text(a, R.id.category));
        assertEquals("[半年VIP, ¥58, 年费VIP有效期一年，半年VIP有效期六个月]", visibleTexts(plans.getChildAt(1)).toString());
        assertTrue(((RadioButton) plans.getChildAt(0).findViewById(R.id.item_vip_check)).isChecked());
        // Clicking position 1 (the second row) selects the half-year plan, and the header line
        // follows the selection.
        plans.performItemClick(plans.getChildAt(1), 1, 1);
        assertEquals("半年VIP  ¥58", text(a, R.id.category));

        pay(a); // the stand-in answers 6001: the user left the payment
        waitFor(a::isFinishing);
        assertEquals(OpinionCollectionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(isVip(a));
    }

    @Test
    public void payOutcomes() throws Exception {
        Activity guest = open();
        // login has not been called yet in this test, so this pay goes through as a guest.
        pay(guest);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(RegisterActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        login("13800000032");
        final Activity a = open();
        // The status set here covers only the next payV2 call. That is why the successful payment
        // below sets "9000" again; without it the stub would answer "6001".
        PayTask.setNextResultStatus("4000");
        pay(a);
        waitFor(() -> "订单支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed order ("4000") neither grants VIP nor closes the screen, so a second pay on the
        // same activity is possible.
        assertFalse(isVip(a) || a.isFinishing());
        PayTask.setNextResultStatus("9000");
        pay(a);
        waitFor(() -> "订单支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(isVip(a) && a.isFinishing());
    }
}
