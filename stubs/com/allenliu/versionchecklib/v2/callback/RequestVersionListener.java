// Stand-in for the AllenVersionChecker update library (version check, dialog, download), which no
// registry serves: receives the version request's answer; a non-null UIData asks for the update dialog.
package com.allenliu.versionchecklib.v2.callback;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface RequestVersionListener {
    UIData onRequestVersionSuccess(String result);

    void onRequestVersionFailure(String message);
}
