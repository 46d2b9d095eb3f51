/*
 * Drives the profile screen against the test server: a rename checked by reading the profile back,
 * an avatar change through permission, photo dialog, gallery or camera, crop and upload, and a
 * confirmed log-out. Each test logs a phone in first, so the server and the stored preferences
 * share one token, the phone, a dot and the saved device id. Activity results are fed back by hand
 * through the shadow, in the order the screen starts them: picker or camera, then cropper.
 */
package en.tiantiku.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.eltavel.library.util.PreferencesUtil;

import en.tiantiku.com.ui.login.RegisterActivity;
import en.tiantiku.com.ui.mine.AmendActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Edit profile — rename, avatar through permission, gallery, crop and upload, log out. */
public class AmendTest extends AppTestBase {

    private static final String ME = "http://api.quizapp.example/my";

    /**
     * Logs in, then stores a current user name, so that renaming to that same name is refused as
     * unchanged; the activity is built only after both.
     */
    private static Activity open(String phone) {
        login(phone);
        PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).saveParam("userName", "user10001");
        return Robolectric.buildActivity(AmendActivity.class).setup().get();
    }

    /**
     * Types the name and taps commit without waiting, so callers check the toast or the server
     * themselves.
     */
    private static void rename(Activity a, String name) {
        ((TextView) a.findViewById(R.id.amend_name)).setText(name);
        a.findViewById(R.id.amend_name_commit).performClick();
    }

    @Test
    public void renameAvatarAndLogOut() throws Exception {
        final Activity a = open("13800000011");
        String token = "13800000011." + PreferencesUtil.getInstance(a).getParam("deviceId", "");
        rename(a, "小明");
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reading the profile from the server proves the rename reached it, not only the toast.
        assertTrue(post(ME, "token", token).contains("\"username\":\"小明\""));

        // avatar: the permission request, the system grants it, the photo dialog, the gallery
        photoDialog(a).findViewById(R.id.item_popupwindows_photo).performClick();
        // Request code 2 marks the gallery pick; its result with a content URI must lead straight
        // to the cropper under code 3.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK + " 2", pick.intent.getAction() + " " + pick.requestCode);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        // the cropper writes its picture, then answers
        FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/IMAGE_CROP_NAME.jpg");
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The regex keeps only the value of the avatar field, which is then fetched as a URL.
        String avatar = post(ME, "token", token).replaceAll(".*\"avatar\":\"([^\"]*)\".*", "$1");
        InputStream served = new URL(avatar).openStream();
        // 0xFF then 0xD8 is the JPEG start-of-image marker, so the uploaded picture is served back
        // as JPEG.
        assertEquals(0xFF, served.read());
        assertEquals(0xD8, served.read());
        served.close();

        a.findViewById(R.id.exit_login).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录吗？", ((TextView) ask.findViewById(R.id.all_pop_message)).getText().toString());
        ask.findViewById(R.id.all_vip_to_pay).performClick();
        assertFalse(PreferencesUtil.getInstance(a).isLogin());
        assertEquals(RegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Taps the avatar, drops the system's permission screen from the started queue, grants what
     * was asked and replays the result under code 100 with two grants, then returns the dialog now
     * showing.
     */
    private static Dialog photoDialog(Activity a) {
        a.findViewById(R.id.amend_head).performClick();
        String[] perms = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        shadowOf(a).getNextStartedActivityForResult(); // the system's permission screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        a.onRequestPermissionsResult(100, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void cameraCancelledCropsNothingAndAPhotoTakenWhileTheScreenWasRemadeIsCropped() {
        login("13800000013");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<AmendActivity> c = Robolectric.buildActivity(AmendActivity.class).setup();
        photoDialog(c.get()).findViewById(R.id.item_popupwindows_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + " 1", camera.intent.getAction() + " " + camera.requestCode);
        // A cancelled camera result, code 1, must start nothing, so the queue is empty.
        shadowOf(c.get()).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(c.get()).getNextStartedActivityForResult());
        // The recreated instance gets code 1 and must still start the cropper, so the pending
        // photo outlives the first instance.
        Activity remade = c.recreate().get();
        shadowOf(remade).callOnActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(3, shadowOf(remade).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void nameRefusals() {
        Activity a = open("13800000012");
        // No wait follows either rename, so both refusals must show their toast at once, without a
        // server reply.
        rename(a, "  ");
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        rename(a, "user10001");
        assertEquals("昵称一致无需修改", ShadowToast.getTextOfLatestToast());
    }
}
