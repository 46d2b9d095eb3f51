// Stand-in for the AllenVersionChecker update library (version check, dialog, download), which no
// registry serves: the method of the version request.
package com.allenliu.versionchecklib.core.http;

public enum HttpRequestMethod {
    GET, POST
}
