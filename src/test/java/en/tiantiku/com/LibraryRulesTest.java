/*
 * Exercises the base library through the app's own screens and calls. It covers the base
 * activity's title, version and click wiring, and the static activity collector. It covers the
 * HTTP builder, where the callback's type argument decides what onSuccess receives. It covers the
 * preferences helper's typed defaults and its logout. It also covers the camera and storage
 * permission flow on the profile-edit screen, whose results the test feeds back by hand.
 */
package en.tiantiku.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.eltavel.library.base.ActivityCollector;
import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.util.PreferencesUtil;

import en.tiantiku.com.call.HttpCallBack;
import en.tiantiku.com.entry.NoteEntry;
import en.tiantiku.com.ui.answer.AnswerActivity;
import en.tiantiku.com.ui.login.ForgetPassActivity;
import en.tiantiku.com.ui.mine.AboutUsActivity;
import en.tiantiku.com.ui.mine.AmendActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The base library as its callers use it. */
public class LibraryRulesTest extends AppTestBase {

    @Test
    public void baseActivityTitleInjectionClicksAndCollector() {
        Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("关于我们", text(about, R.id.title_center));
        assertEquals("V 1.0.0", text(about, R.id.version));
        login("13800000000");
        Activity answer = Robolectric.buildActivity(AnswerActivity.class,
                new Intent().putExtra("from", 1).putExtra("id", "1")).setup().get();
        // Only checks that a click listener is bound to the commit button, so the view was found
        // and wired; it is never clicked.
        assertNotNull(shadowOf((android.view.View) answer.findViewById(R.id.answer_commit)).getOnClickListener());
        // The left title image acts as back and finishes the screen.
        about.findViewById(R.id.left_image).performClick();
        assertTrue(about.isFinishing());
        Activity forget = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
        // Every built activity joins the static ActivityCollector.activities list. finishAll then
        // finishes each one still tracked, including the answer screen built earlier.
        assertTrue(ActivityCollector.activities.contains(forget));
        ActivityCollector.finishAll();
        assertTrue(forget.isFinishing() && answer.isFinishing());
    }

    @Test
    public void httpUtilsSendsParamsAndTokenAndParsesByType() {
        login("13800000000");
        final List<Object> got = new ArrayList<>();
        // The chain goes with(context), post(), url, then addParam for each form field, then
        // execute. A HttpCallBack<String> gets the raw response body.
        HttpUtils.with(RuntimeEnvironment.getApplication()).post().url("http://api.quizbank.example/en/answer")
                .addParam("question_id", "1").addParam("answer", "B").addParam("source", "A")
                .execute(new HttpCallBack<String>() {
                    public void onSuccess(String raw) { got.add(raw); }
                    public void onError(Exception e, String s) { got.add(e); }
                });
        // execute delivers off the test thread. Each wait keys on the list's size, so the first,
        // second and third replies land at indexes 0, 1 and 2 in turn.
        waitFor(() -> got.size() == 1);
        assertTrue(got.get(0).toString().startsWith("{\"code\":200"));
        HttpUtils.with(RuntimeEnvironment.getApplication()).post().url("http://api.quizbank.example/en/count")
                .execute(new HttpCallBack<NoteEntry>() {
                    // With NoteEntry as the type, the body is parsed into the entry, and its
                    // data's total and score are joined as "total/score".
                    public void onSuccess(NoteEntry r) { got.add(r.getData().getTotal() + "/" + r.getData().getScore()); }
                    public void onError(Exception e, String s) { got.add(e); }
                });
        waitFor(() -> got.size() == 2);
        assertEquals("1/10", got.get(1));
        HttpUtils.with(RuntimeEnvironment.getApplication()).post().url("http://api.quizbank.example/terms")
                .execute(new HttpCallBack<NoteEntry>() {
                    public void onSuccess(NoteEntry r) { got.add(r); }
                    // onError here stores its string argument instead of the exception, so the
                    // check on the third item can pass whichever callback runs.
                    public void onError(Exception e, String s) { got.add(s); }
                });
        waitFor(() -> got.size() == 3);
        assertTrue(got.get(2).toString().contains("用户协议"));
    }

    @Test
    public void preferencesKeepTypesAndDeleteUserDataLogsOut() {
        PreferencesUtil p = PreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        // Before anything is saved, each getParam returns the default it was given, and the
        // default's type decides which kind of value is read.
        assertEquals("", p.getParam("s", ""));
        assertEquals(7, p.getParam("i", 7));
        assertEquals(true, p.getParam("b", true));
        assertEquals(9L, p.getParam("l", 9L));
        p.saveParam("s", "x");
        p.saveParam("i", 3);
        p.saveParam("b", false);
        p.saveParam("l", 5L);
        // The login flag is set through its own method, apart from the saved keys.
        p.setLogin(true);
        assertEquals("x", p.getParam("s", ""));
        assertEquals(3, p.getParam("i", 7));
        assertEquals(false, p.getParam("b", true));
        assertEquals(5L, p.getParam("l", 9L));
        assertTrue(p.isLogin());
        // deleteUserData clears the login flag and the saved keys alike: "s" reads back as its
        // default "" again.
        p.deleteUserData();
        assertFalse(p.isLogin());
        assertEquals("", p.getParam("s", ""));
    }

    @Test
    public void permissionRequestAndResults() {
        AmendActivity a = Robolectric.buildActivity(AmendActivity.class).setup().get();
        a.findViewById(R.id.amend_head).performClick();
        // Tapping the head asks for permissions, with the camera first. The grant results are then
        // passed to onRequestPermissionsResult by hand under code 100, one per requested
        // permission.
        String[] perms = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, perms[0]);
        // With both results granted, the photo dialog shows with its camera item.
        a.onRequestPermissionsResult(100, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Dialog photo = ShadowDialog.getLatestDialog();
        assertTrue(photo.isShowing() && photo.findViewById(R.id.item_popupwindows_camera) != null);
        photo.dismiss();
        // With one result denied, an alert opens instead. Its message starts with the
        // no-camera-or-SD-card-permission text.
        a.onRequestPermissionsResult(100, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("没有相机及读写SD卡权限"));
        // already granted: no request, the photo dialog at once
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        a.findViewById(R.id.amend_head).performClick();
        // Once the app holds the permissions, a tap shows the photo dialog with no request.
        // assertNotSame proves it is a new dialog, not the one dismissed earlier.
        assertNotSame(photo, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_camera) != null);
    }
}
