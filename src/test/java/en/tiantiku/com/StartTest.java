/*
 * Tests starting MainActivity through the package's launch intent against the test server, with
 * the server and stored preferences set up first. The first test gives a logged-in user two
 * answers, one right and one wrong, plus a newer version and VIP on the server. It then checks the
 * counts, the update dialog, the hidden VIP icon and the stored user number, and follows network
 * changes through to a stopped screen. The second test stores a login the server does not know and
 * checks the redirect to RegisterActivity.
 */
package en.tiantiku.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.eltavel.library.util.PreferencesUtil;

import en.tiantiku.com.ui.MainActivity;
import en.tiantiku.com.ui.login.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's start for a logged-in user, and the stale-login rule. */
public class StartTest extends AppTestBase {

    /**
     * Builds the activity with the intent the package manager gives for a launcher start, so
     * MainActivity sees the same intent as a home-screen start; setup() carries it through create,
     * start and resume.
     */
    private static ActivityController<MainActivity> launch() {
        Intent i = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, i).setup();
    }

    /**
     * Only a dialog that is still showing counts. After the update dialog is dismissed this gives
     * null until another dialog opens, so the wait for the category dialog cannot pass on the old
     * one.
     */
    private static Dialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    @Test
    public void startShowsCountsUpdateVipAndFollowsTheNetwork() {
        String token = login("13800000000");
        answer(token, "1", "B");
        answer(token, "2", "B");
        server.setLatestVersion("1.1.0");
        server.grantVip("13800000000", "Y", "2024-01-01 10:00:00");
        ActivityController<MainActivity> c = launch();
        final Activity a = c.get();
        final PreferencesUtil prefs = PreferencesUtil.getInstance(a);
        // Waits until all four hold at once, because the assertions below need every one of them.
        waitFor(() -> "2".equals(text(a, R.id.total_answer_count_main))
                && shown() != null && a.findViewById(R.id.iv_vip).getVisibility() == View.GONE
                && "10001".equals(prefs.getParam("user_number", "")));
        assertEquals("1", text(a, R.id.correct_answer_count_main));
        assertEquals("1", text(a, R.id.wrong_answer_count_main));
        assertEquals("10", text(a, R.id.score_answer_count_main));
        assertEquals(a.getString(R.string.updatecontent), ((android.widget.TextView) shown().findViewById(R.id.tv_msg)).getText().toString());
        // The VIP granted on the server with "Y" ends up stored as a boolean preference.
        assertEquals(true, prefs.getParam("isVip", false));
        shown().dismiss();

        // network up: categories load and, with none stored yet, the choice dialog opens
        networkChanged(ConnectivityManager.TYPE_WIFI);
        // Only the category choice dialog has lv_category, which tells it apart from any other
        // dialog.
        waitFor(() -> shown() != null && shown().findViewById(R.id.lv_category) != null);
        assertEquals(3, ((ListView) shown().findViewById(R.id.lv_category)).getAdapter().getCount());
        // A type of -1 is sent as "no connection", which the screen answers with the no-network
        // toast.
        networkChanged(-1);
        waitFor(() -> "当前无网络连接".equals(ShadowToast.getTextOfLatestToast()));
        // the network comes back while another screen covers this one (its state saved)
        c.pause().saveInstanceState(new Bundle()).stop();
        networkChanged(ConnectivityManager.TYPE_MOBILE);
        settle();
    }

    /** A login the server no longer knows (209): login cleared, RegisterActivity opened; no update when current. */
    @Test
    public void staleLoginSendsToRegister() {
        PreferencesUtil prefs = PreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        // A logged-in state with a deviceId of "gone" is the stale login the server answers with
        // 209.
        prefs.setLogin(true);
        prefs.saveParam("phone", "13900000000");
        prefs.saveParam("deviceId", "gone");
        final Activity a = launch().get();
        // getNextStartedActivity below consumes the start that peek only looked at.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("from"));
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.isLogin());
        assertEquals("", prefs.getParam("phone", ""));
        // With no latest version set on the server in this test, no update dialog appears after
        // settling, and the VIP icon stays visible.
        settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_vip).getVisibility());
        assertNull(shown());
    }
}
