/*
 * Tests the password login screen, pressing the login button after each field is filled. It checks
 * the toasts for a missing phone and then a missing password, and that only both fields together
 * start the main screen. The forgot-password link's intent is then used to build that screen and
 * check its title.
 */
package en.tiantiku.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import en.tiantiku.com.ui.MainActivity;
import en.tiantiku.com.ui.login.ForgetPassActivity;
import en.tiantiku.com.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The password login screen and the forgot-password screen it links to. */
public class LoginTest extends AppTestBase {

    /** The login button is guarded against fast double clicks (500 ms). */
    private static void login(Activity a) throws InterruptedException {
        // Each press costs 600 ms of real time, more than the guard's window, so no press is
        // dropped as a repeat of the one before.
        Thread.sleep(600);
        a.findViewById(R.id.login).performClick();
    }

    @Test
    public void bothFieldsRequiredThenMain() throws Exception {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("登录", text(a, R.id.title_center));
        login(a);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.login_phone)).setText("13800000000");
        login(a);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // With either field still empty, nothing was started.
        assertNull(shadowOf(a).getNextStartedActivity());
        ((TextView) a.findViewById(R.id.login_password)).setText("secret");
        login(a);
        // Any non-empty password is enough here for the main screen to be started.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.login_forget_password).performClick();
        Intent forget = shadowOf(a).getNextStartedActivity();
        assertEquals(ForgetPassActivity.class.getName(), forget.getComponent().getClassName());
        // The started intent itself builds the forgot-password screen, so it runs with exactly the
        // extras the login screen sent.
        assertEquals("忘记密码", text(Robolectric.buildActivity(ForgetPassActivity.class, forget).setup().get(), R.id.title_center));
    }
}
