package en.tiantiku.com;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The README's start: the app started from its manifest against the server replacement, then what its first screen shows. */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // a user as RegisterActivity leaves one, with two answers (one right, one wrong) on the server
        String token = login("13800000000");
        answer(token, "1", "B");
        answer(token, "2", "B");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        networkChanged(ConnectivityManager.TYPE_WIFI);
        settle();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Launcher activity: " + activity.getClass().getName());
        System.out.println("Screen texts: " + visibleTexts(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog texts: " + visibleTexts(dialog.getWindow().getDecorView()));
        }
    }
}
