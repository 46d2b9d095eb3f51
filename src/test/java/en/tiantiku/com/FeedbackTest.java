/*
 * Runs the feedback and FAQ screens under Robolectric. One test logs in, checks the feedback
 * page's WebView, submits padded text and reads back what the server got. The other submits only
 * spaces and checks that the screen refuses. The FAQ screen's WebView is checked last.
 */
package en.tiantiku.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import en.tiantiku.com.ui.mine.CommonQuestionActivity;
import en.tiantiku.com.ui.mine.FeedbackActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The feedback page and the text sent; the FAQ page. */
public class FeedbackTest extends AppTestBase {

    @Test
    public void feedbackSentAndPages() {
        login("13800000021");
        final Activity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // No page really loads, so the Robolectric WebView shadow is used to read the last URL the
        // screen asked for.
        assertEquals("http://web.quizapp.example/html/kefu", shadowOf((WebView) a.findViewById(R.id.wb_feedback)).getLastLoadedUrl());
        ((TextView) a.findViewById(R.id.feedback_edit)).setText(" 听力太快了 ");
        a.findViewById(R.id.feedback_commit).performClick();
        // Submission finishes the screen only after the reply arrives, so the server's list is
        // read only once isFinishing turns true.
        waitFor(a::isFinishing);
        // The text was typed with a space on each side, so a single bare entry shows the screen
        // trims before sending and sends once.
        assertEquals(Collections.singletonList("听力太快了"), server.feedback());
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());

        Activity faq = Robolectric.buildActivity(CommonQuestionActivity.class).setup().get();
        assertEquals("http://web.quizapp.example/html/qa", shadowOf((WebView) faq.findViewById(R.id.feedback_webview)).getLastLoadedUrl());
    }

    @Test
    public void emptyFeedbackRefused() {
        Activity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.feedback_edit)).setText("   ");
        a.findViewById(R.id.feedback_commit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // Checked after settle() rather than right after the click, so the empty list and the open
        // screen hold after the click's follow-up work too.
        settle();
        assertTrue(server.feedback().isEmpty() && !a.isFinishing());
    }
}
