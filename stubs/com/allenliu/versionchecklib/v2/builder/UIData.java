// Stand-in for the AllenVersionChecker update library (version check, dialog, download), which no
// registry serves: what the update dialog shows and the file it downloads.
package com.allenliu.versionchecklib.v2.builder;

public class UIData {
    private String title;
    private String downloadUrl;
    private String content;

    public static UIData create() {
        return new UIData();
    }

    public UIData setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public UIData setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public UIData setContent(String content) {
        this.content = content;
        return this;
    }

    public String getContent() {
        return content;
    }
}
