/*
 * Exercises the answering screen against the test server: a random question from the main screen,
 * grading by question type, refusals of empty and repeated answers, skipping answered questions
 * when going back, the VIP prompt for a locked question, and the two audio players of a listening
 * question. Most tests open a question through open, which passes from 1 and an id and waits for
 * the header, then pick an option and call commit, which taps submit past the click guard and
 * waits for the analysis panel. Server replies come on other threads, so each check that depends
 * on one goes through waitFor.
 */
package en.tiantiku.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import en.tiantiku.com.ui.MainActivity;
import en.tiantiku.com.ui.answer.AnswerActivity;
import en.tiantiku.com.ui.mine.VipActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Answering a question in AnswerActivity. */
public class AnswerTest extends AppTestBase {
    @Test
    public void randomQuestionThenAnswerAChosenOne() throws Exception {
        String token = login("13800000051");
        server.grantVip("13800000051", "Y", "2030-01-01 00:00:00");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_add).performClick();
        Intent middle = shadowOf(main).getNextStartedActivity();
        // The add button starts the screen with from 0, unlike open's from 1.
        assertEquals(0, middle.getIntExtra("from", -1));
        AnswerActivity random = Robolectric.buildActivity(AnswerActivity.class, middle).setup().get();
        waitFor(() -> text(random, R.id.not_question_number).startsWith("#"));
        // The header reads "#" and the id, so dropping the first character gives the id used to
        // fetch the same question.
        String id = text(random, R.id.not_question_number).substring(1);
        JSONObject q = new JSONObject(post("http://api.quizbank.example/en/" + id, "token", token)).getJSONObject("data");
        assertEquals(q.getString("title"), text(random, R.id.question_for_answer));

        AnswerActivity a = open("1");
        a.findViewById(R.id.answer_b).performClick();
        commit(a);
        assertEquals("B", text(a, R.id.correct_answer));
        assertEquals("B", text(a, R.id.my_answer));
        assertEquals("postpone ... until 表示“推迟到某时”。", text(a, R.id.analysis_content));
        // The main activity built earlier in this test is still alive and must count this one
        // correct answer.
        waitFor(() -> text(main, R.id.total_answer_count_main).equals("1") && text(main, R.id.correct_answer_count_main).equals("1"));
    }

    @Test
    public void gradingPerType() {
        login("13800000052");
        AnswerActivity a = open("2");
        a.findViewById(R.id.answer_b).performClick();
        assertEquals(R.mipmap.icon_error, icon(commit(a)));
        // The typed answer keeps a trailing space and is still expected to grade correct.
        a = open("3");
        ((TextView) a.findViewById(R.id.input_question_edit)).setText("Modern ");
        assertEquals(R.mipmap.icon_correct, icon(commit(a)));
        // A typed translation on question 17 gets a reference-answer label and no right-or-wrong
        // icon.
        a = open("17");
        ((TextView) a.findViewById(R.id.input_question_edit)).setText("这是我的译文");
        commit(a);
        assertEquals("参考答案", text(a, R.id.text_correct_answer));
        assertFalse(shown(a, R.id.analysis_error_or_correct));
    }

    @Test
    public void emptyAndRepeatedAnswersRefused() {
        login("13800000053");
        AnswerActivity a = open("2");
        // With nothing chosen, submit is refused; after a committed answer, a second submit is
        // refused as already answered.
        submit(a);
        assertEquals("请选择答案", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.answer_a).performClick();
        commit(a);
        submit(a);
        assertEquals("您已回答该题", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previousAndNext() {
        String token = login("13800000054");
        AnswerActivity a = open("1");
        // Option C is only selected on question 1, never submitted, so the server's total below
        // must stay 0.
        a.findViewById(R.id.answer_c).performClick();
        a.findViewById(R.id.next_answer_question).performClick();
        waitFor(() -> text(a, R.id.not_question_number).equals("#2"));
        submit(a);
        assertEquals("请选择答案", ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(post("http://api.quizbank.example/en/count", "token", token).contains("\"total\":\"0\""));
        a.findViewById(R.id.answer_b).performClick();
        assertEquals("B", text(commit(a), R.id.my_answer));
        a.findViewById(R.id.next_answer_question).performClick();
        waitFor(() -> text(a, R.id.not_question_number).equals("#3"));
        // Back from 3 must land on 1, where the previous button becomes invisible.
        a.findViewById(R.id.preview_answer_question).performClick(); // past the answered #2
        waitFor(() -> text(a, R.id.not_question_number).equals("#1"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.preview_answer_question).getVisibility());
    }

    @Test
    public void vipPromptAndItsButtons() {
        login("13800000055");
        // The pay button starts the VIP screen and finishes this one; cancel finishes without
        // starting anything.
        AnswerActivity a = vipPrompt();
        ShadowDialog.getLatestDialog().findViewById(R.id.all_vip_to_pay).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        AnswerActivity b = vipPrompt();
        ShadowDialog.getLatestDialog().findViewById(R.id.all_vip_cancel).performClick();
        assertTrue(b.isFinishing());
        assertEquals(null, shadowOf(b).getNextStartedActivity());
        server.grantVip("13800000055", "Y", "2030-01-01 00:00:00");
        // Once VIP is granted, open only returns if question 12 now shows its header.
        open("12");
    }

    @Test
    public void listeningQuestionPlaysBothPlayers() throws Exception {
        login("13800000056");
        AnswerActivity a = open("20");
        assertTrue(shown(a, R.id.listener_layout) && shown(a, R.id.ll_container));
        waitFor(() -> a.findViewById(R.id.ib_play).isEnabled());
        a.findViewById(R.id.ib_play).performClick();
        assertEquals(R.drawable.ic_pause_black_24dp, icon(a, R.id.ib_play));
        a.findViewById(R.id.voice_play).performClick();
        assertEquals(R.mipmap.play, icon(a, R.id.voice_play));
        // The base class registers the clip as 500 ms long, so 600 ms of looper time ends both
        // players.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // both clips end
        // paused, then away and back: that player is let go, and a tap loads the fresh one
        a.findViewById(R.id.voice_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer paused = (MediaPlayer) field(AnswerActivity.class, a, "mMediaPlayer");
        a.findViewById(R.id.voice_play).performClick();
        a.findViewById(R.id.next_answer_question).performClick();
        waitFor(() -> text(a, R.id.not_question_number).equals("#21"));
        settle(); // its polling has stopped
        // Leaving the question must release the paused player, so its shadow state is END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
        a.findViewById(R.id.preview_answer_question).performClick();
        waitFor(() -> text(a, R.id.not_question_number).equals("#20"));
        a.findViewById(R.id.voice_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back on 20, a tap must create a new player in the field, which reaches STARTED.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) field(AnswerActivity.class, a, "mMediaPlayer")).getState());
        a.findViewById(R.id.next_answer_question).performClick();
        settle(); // away again: no polling outlives the test
    }

    @Test
    public void clipPlaysAfterTheScreenComesBackAndALostServerShowsTheErrorView() throws Exception {
        login("13800000057");
        ActivityController<AnswerActivity> c = Robolectric.buildActivity(AnswerActivity.class,
                new Intent().putExtra("from", 1).putExtra("id", "20")).setup();
        AnswerActivity a = c.get();
        waitFor(() -> a.findViewById(R.id.ib_play).isEnabled());
        // The activity goes through pause, stop, restart and resume before playing, so playback is
        // tested after the screen comes back.
        c.pause().stop().restart().resume();
        a.findViewById(R.id.ib_play).performClick();
        waitFor(() -> field(AnswerActivity.class, a, "valueAnimator") != null); // the clip plays
        // From here the proxy points at a closed port, so the next question's request fails and
        // the error view must show.
        serverUnreachable();
        a.findViewById(R.id.next_answer_question).performClick();
        waitFor(() -> shown(a, R.id.error_root));
    }

    private static AnswerActivity vipPrompt() {
        AnswerActivity a = Robolectric.buildActivity(AnswerActivity.class,
                new Intent().putExtra("from", 1).putExtra("id", "12")).setup().get();
        // Question 12 is locked for this user: the not-VIP layout shows along with a dialog whose
        // message is checked.
        waitFor(() -> shown(a, R.id.is_not_vip_layout));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("该题为VIP题目，开通VIP后可查看", ((TextView) d.findViewById(R.id.all_pop_message)).getText().toString());
        return a;
    }

    /** AnswerActivity as the not-answered list opens it, once the question shows. */
    private static AnswerActivity open(String id) {
        AnswerActivity a = Robolectric.buildActivity(AnswerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AnswerActivity.class).putExtra("from", 1).putExtra("id", id)).setup().get();
        waitFor(() -> text(a, R.id.not_question_number).equals("#" + id));
        return a;
    }

    /** Taps submit past DoubleClick's 500 ms guard. */
    private static void submit(AnswerActivity a) {
        try {
            // The sleep runs on the test thread before the click, so every submit in a test costs
            // 600 ms.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        a.findViewById(R.id.answer_commit).performClick();
    }

    /** Submits and waits for the analysis. */
    private static AnswerActivity commit(AnswerActivity a) {
        submit(a);
        waitFor(() -> shown(a, R.id.item_analysis_root));
        return a;
    }

    private static boolean shown(AnswerActivity a, int id) {
        // INVISIBLE and GONE both count as not shown.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int icon(AnswerActivity a) {
        return icon(a, R.id.analysis_error_or_correct);
    }

    private static int icon(AnswerActivity a, int id) {
        // Icons are compared by the resource id the drawable was made from, not by pixels.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
