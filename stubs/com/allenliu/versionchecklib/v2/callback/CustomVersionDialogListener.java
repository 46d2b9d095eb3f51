// Stand-in for the AllenVersionChecker update library (version check, dialog, download), which no
// registry serves: builds the app's own update dialog, whose buttons are found by the ids
// versionchecklib_version_dialog_commit and versionchecklib_version_dialog_cancel.
package com.allenliu.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface CustomVersionDialogListener {
    Dialog getCustomVersionDialog(Context context, UIData versionBundle);
}
