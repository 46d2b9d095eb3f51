// Stand-in for the AllenVersionChecker update library (version check, dialog, download), which no
// registry serves: the parameters of the version request, sent form-encoded (POST) or as a query (GET).
package com.allenliu.versionchecklib.core.http;

import java.util.LinkedHashMap;

public class HttpParams extends LinkedHashMap<String, Object> {
}
