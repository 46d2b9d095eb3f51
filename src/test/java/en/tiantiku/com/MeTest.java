/*
 * Tests the Me screen as reached from the main screen's head. One logged-in test waits for the
 * profile name and the two recommended apps. It then follows each link: a download dialog, market
 * intents, the about, feedback, FAQ and VIP screens, and a toast for the current app. The other
 * test makes the user a VIP so the VIP entry leads to deposits, then logs out so the screen asks
 * for login and sends the user to register.
 */
package en.tiantiku.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.eltavel.library.util.PreferencesUtil;

import en.tiantiku.com.ui.MainActivity;
import en.tiantiku.com.ui.login.RegisterActivity;
import en.tiantiku.com.ui.mine.AboutUsActivity;
import en.tiantiku.com.ui.mine.CommonQuestionActivity;
import en.tiantiku.com.ui.mine.FeedbackActivity;
import en.tiantiku.com.ui.mine.MeActivity;
import en.tiantiku.com.ui.mine.MyDepositeActivity;
import en.tiantiku.com.ui.mine.VipActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Me screen opened from the main screen's head. */
public class MeTest extends AppTestBase {

    /**
     * The Me screen is built from the intent the main screen really started, not from an empty
     * one.
     */
    private static Activity openMe() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ly_head).performClick();
        return Robolectric.buildActivity(MeActivity.class, started(main, MeActivity.class)).setup().get();
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each call checks the next start,
     * and a start nobody checked cannot satisfy a later call.
     */
    private static Intent started(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String market(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next.getAction() + " " + next.getDataString();
    }

    @Test
    public void profileAppsAndLinks() {
        login("13800000001");
        final Activity me = openMe();
        // The name is filled after a server reply, so it is polled for the logged-in user's name.
        waitFor(() -> text(me, R.id.my_name).equals("user10001"));
        final RecyclerView apps = (RecyclerView) me.findViewById(R.id.recommend_recyclerview);
        // findViewHolderForAdapterPosition is null until a row is laid out, so the wait needs both
        // the count of 2 and a bound second row.
        waitFor(() -> apps.getAdapter().getItemCount() == 2 && apps.findViewHolderForAdapterPosition(1) != null);
        assertEquals("[天天题库法语]", visibleTexts(apps.findViewHolderForAdapterPosition(0).itemView).toString());
        assertEquals("[天天题库日语]", visibleTexts(apps.findViewHolderForAdapterPosition(1).itemView).toString());

        // with a download url: the version checker asks its page, then shows the app's dialog
        apps.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The wait needs a dialog that holds tv_msg, so a dialog shown earlier without that view
        // does not end it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("天天题库法语", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        dialog.dismiss();
        // without one: the market
        apps.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The second app has no download URL, so its tap sends a VIEW intent to the market page
        // for its package.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=jp.tiantiku.com", market(me));

        me.findViewById(R.id.my_about_us).performClick();
        Activity about = Robolectric.buildActivity(AboutUsActivity.class, started(me, AboutUsActivity.class)).setup().get();
        assertEquals("V 1.0.0", text(about, R.id.version));
        me.findViewById(R.id.my_feedback).performClick();
        started(me, FeedbackActivity.class);
        me.findViewById(R.id.my_common_question).performClick();
        started(me, CommonQuestionActivity.class);
        me.findViewById(R.id.my_vip_note).performClick();
        started(me, VipActivity.class);
        me.findViewById(R.id.en_qs).performClick();
        // The entry for this app starts nothing and only toasts that this is already the current
        // app.
        assertEquals("已是当前应用", ShadowToast.getTextOfLatestToast());
        me.findViewById(R.id.fr_qs).performClick();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=fr.tiantiku.com", market(me));
    }

    @Test
    public void vipAndLoggedOutBranches() {
        login("13800000002");
        server.grantVip("13800000002", "Y", "2024-01-01 10:00:00");
        final PreferencesUtil prefs = PreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        final Activity vip = Robolectric.buildActivity(MeActivity.class).setup().get();
        // The screen records VIP state in preferences when its load returns, so the wait is on
        // isVip becoming true.
        waitFor(() -> (Boolean) prefs.getParam("isVip", false));
        vip.findViewById(R.id.my_vip_note).performClick();
        // For a VIP user the same entry that opened VipActivity above opens MyDepositeActivity.
        started(vip, MyDepositeActivity.class);

        // Only the login flag is cleared. A freshly built Me screen then shows "please log in
        // first", and the profile row opens RegisterActivity.
        prefs.setLogin(false);
        Activity guest = Robolectric.buildActivity(MeActivity.class).setup().get();
        assertEquals("请先登录", text(guest, R.id.my_name));
        guest.findViewById(R.id.my_data).performClick();
        started(guest, RegisterActivity.class);
    }
}
