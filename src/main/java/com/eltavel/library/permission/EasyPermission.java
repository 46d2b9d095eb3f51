/*
 * Chained helper for runtime permissions. with, rationale and permissions configure a request.
 * request() reports success at once if every permission is held; otherwise it asks the system,
 * first showing the rationale in a dialog when the platform says one should be shown. The activity
 * must forward its onRequestPermissionsResult to the static method here, which splits the results
 * and calls back the activity if it implements PermissionCallback. After a denial,
 * checkDeniedPermissionsNeverAskAgain can send the user to the app's settings page.
 */
package com.eltavel.library.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请 结果回调到实现 PermissionCallback 的 activity
 */
public class EasyPermission {

    /**
     * Used for both the system request and the immediate granted callback.
     */
    public static final int REQUEST_CODE = 100;
    // 设置页返回的请求码
    public static final int SETTINGS_REQUEST_CODE = 16061;

    private Activity mActivity;
    private String mRationale;
    private String[] mPermissions;

    private EasyPermission(Activity activity) {
        this.mActivity = activity;
    }

    public static EasyPermission with(Activity activity) {
        return new EasyPermission(activity);
    }

    public EasyPermission rationale(String rationale) {
        this.mRationale = rationale;
        return this;
    }

    public EasyPermission permissions(String... permissions) {
        this.mPermissions = permissions;
        return this;
    }

    public void request() {
        // Every permission is already held: there is no prompt, and the granted callback receives
        // the full list.
        if (hasPermissions(mActivity, mPermissions)) {
            if (mActivity instanceof PermissionCallback) {
                ((PermissionCallback) mActivity).onPermissionGranted(REQUEST_CODE, Arrays.asList(mPermissions));
            }
            return;
        }
        boolean showRationale = false;
        for (String perm : mPermissions) {
            // Short-circuits, so once one permission needs a rationale the rest are not queried.
            // For example, with [CAMERA, STORAGE] where CAMERA needs a rationale, the dialog is
            // shown.
            showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(mActivity, perm);
        }
        if (showRationale) {
            // The system request is made only when OK is tapped; dismissing the dialog any other
            // way sends no request and triggers no callback.
            new android.app.AlertDialog.Builder(mActivity)
                    .setMessage(mRationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(mActivity, mPermissions, REQUEST_CODE);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(mActivity, mPermissions, REQUEST_CODE);
        }
    }

    /**
     * Returns true for an empty list, since the loop never runs.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The two arrays are parallel, and requestCode is passed through unchecked. The activity hears
     * granted only when nothing was denied; otherwise it gets just the denied list. For example,
     * [CAMERA granted, AUDIO denied] gives onPermissionDenied(code, [AUDIO]). An empty result
     * array leads to onPermissionGranted with an empty list.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // The lists are built first but are delivered only to activities that implement the
        // callback.
        if (!(activity instanceof PermissionCallback)) {
            return;
        }
        if (denied.isEmpty()) {
            ((PermissionCallback) activity).onPermissionGranted(requestCode, granted);
        } else {
            ((PermissionCallback) activity).onPermissionDenied(requestCode, denied);
        }
    }

    /**
     * 有权限被勾选不再询问时 弹框引导去设置页 结果以 16061 返回
     */
    public static boolean checkDeniedPermissionsNeverAskAgain(final Activity activity, String message, int okRes, int cancelRes,
                                                              DialogInterface.OnClickListener cancelListener, List<String> deniedPerms) {
        boolean neverAskAgain = false;
        for (String perm : deniedPerms) {
            // For a permission that was just denied, false from this call means the system will no
            // longer prompt for it, so the settings page is the only remaining route.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                neverAskAgain = true;
                break;
            }
        }
        if (!neverAskAgain) {
            return false;
        }
        new android.app.AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(okRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package: uri opens this app's own details page.
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        // The result returns to the activity's onActivityResult with
                        // SETTINGS_REQUEST_CODE, where the permissions must be checked again, for
                        // example with hasPermissions.
                        activity.startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                    }
                })
                .setNegativeButton(cancelRes, cancelListener)
                .show();
        // True tells the caller that the settings dialog is shown and it should not prompt again
        // itself.
        return true;
    }

    /**
     * Implemented by the activity passed to with(), which is how results reach the app.
     */
    public interface PermissionCallback {
        void onPermissionGranted(int requestCode, List<String> perms);

        void onPermissionDenied(int requestCode, List<String> perms);
    }
}
