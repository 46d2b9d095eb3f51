/*
 * Tests sign-up and login by phone and SMS code. The first test gets a code, uses the server's
 * code for the phone, and signs up. It checks the login, phone and device id in preferences, that
 * main opens and the screen finishes, and the 60 s resend countdown. The second test checks the
 * refusals in order, each before any request, then a code the server never sent. The third test
 * opens both agreement links and the separate agreement entry.
 */
package en.tiantiku.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltavel.library.util.PreferencesUtil;

import en.tiantiku.com.tool.MobileTool;
import en.tiantiku.com.ui.MainActivity;
import en.tiantiku.com.ui.WebActivity;
import en.tiantiku.com.ui.login.RegisterActivity;
import en.tiantiku.com.ui.login.UserAgreementActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Sign up / log in by phone and SMS code. */
public class RegisterTest extends AppTestBase {
    private static final String PHONE = "13800000001";

    private static Activity open() {
        // The screen is opened with from = "0" as a string extra.
        return Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("from", "0")).setup().get();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Gives null when nothing was started, so a test can assert that no screen opened.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void codeThenSignUpLogsInAndOpensMain() {
        final Activity a = open();
        TextView button = a.findViewById(R.id.register_code_button);
        type(a, R.id.register_phone, PHONE);
        button.performClick();
        // The sent toast follows the server reply, so it is polled for.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(button.isEnabled());
        // Once the code is sent, the button locks and counts down, with text ending in "seconds
        // before resend".
        assertTrue(button.getText().toString().endsWith("秒后重发"));
        // smsCode(PHONE) supplies the code issued for this phone, so the sign-up passes the check.
        type(a, R.id.register_code, smsCode(PHONE));
        ((CheckBox) a.findViewById(R.id.cb_protocol)).setChecked(true);
        a.findViewById(R.id.register).performClick();
        // peekNextStartedActivity leaves the intent queued, so started(a) can still take it on the
        // next line.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), started(a));
        PreferencesUtil prefs = PreferencesUtil.getInstance(a);
        assertTrue(prefs.isLogin());
        assertEquals(PHONE, prefs.getParam("phone", ""));
        // The stored deviceId is MobileTool.getUniquePsuedoID().
        assertEquals(MobileTool.getUniquePsuedoID(), prefs.getParam("deviceId", ""));
        assertTrue(a.isFinishing());
        // the countdown ends after 60 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(button.isEnabled());
        assertEquals("重新获取", button.getText().toString());
    }

    @Test
    public void refusals() {
        final Activity a = open();
        // The checks run in order: phone, then code, then the agreement box. Each refusal is a
        // plain toast before any request.
        a.findViewById(R.id.register).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.register_phone, PHONE);
        a.findViewById(R.id.register).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.register_code, "123456");
        a.findViewById(R.id.register).performClick();
        assertEquals("请先同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        // A 7-digit number is refused at the code button, and the button stays enabled, so no
        // countdown started.
        type(a, R.id.register_phone, "1380000");
        a.findViewById(R.id.register_code_button).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.register_code_button).isEnabled());
        // a code the server never sent
        type(a, R.id.register_phone, PHONE);
        ((CheckBox) a.findViewById(R.id.cb_protocol)).setChecked(true);
        // A code the server never issued gets its error toast. The login flag stays false and
        // nothing is started.
        a.findViewById(R.id.register).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PreferencesUtil.getInstance(a).isLogin());
        assertNull(started(a));
    }

    @Test
    public void agreementLinks() {
        Activity a = open();
        TextView protocol = a.findViewById(R.id.tv_protocol);
        Spanned text = (Spanned) protocol.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // The protocol text carries exactly two clickable spans, one per document.
        assertEquals(2, spans.length);
        String[][] expected = {{"用户协议", "http://api.quizbank.example/terms"},
                {"隐私政策", "http://api.quizbank.example/site/privacy"}};
        for (ClickableSpan span : spans) {
            String label = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            span.onClick(protocol);
            Intent web = shadowOf(a).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            // Each span's own text picks its expected URL, so the check holds whatever order
            // getSpans returns them in.
            assertEquals(expected[label.equals("用户协议") ? 0 : 1][1], web.getStringExtra("url"));
            Activity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
            assertEquals(label, text(page, R.id.title_center));
            // The web screen takes its title from the label and loads the URL it was given in the
            // intent.
            assertEquals(web.getStringExtra("url"), shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
        // The agreement entry is a separate view that opens UserAgreementActivity, not the web
        // screen.
        a.findViewById(R.id.register_user_agreement).performClick();
        Intent agreement = shadowOf(a).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("用户协议", text(Robolectric.buildActivity(UserAgreementActivity.class, agreement).setup().get(), R.id.title_center));
    }
}
