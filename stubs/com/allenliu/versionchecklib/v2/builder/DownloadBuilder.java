// Stand-in for the AllenVersionChecker update library (version check, dialog, download), which no
// registry serves: excuteMission sends the version request, hands the body to the listener, shows
// the update dialog for a non-null UIData and, on its commit button, downloads the file with a
// notification.
package com.allenliu.versionchecklib.v2.builder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.allenliu.versionchecklib.core.http.HttpRequestMethod;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class DownloadBuilder {
    private static final String CHANNEL = "versionchecklib";
    private static final int NOTIFY_ID = 0x7e51;
    private final RequestVersionBuilder request;
    private final RequestVersionListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * These two are kept but never read in this stub: it shows no downloading dialog and downloads
     * every time. The library shows a progress dialog and can reuse a file it already downloaded.
     */
    private boolean forceRedownload;
    private boolean showDownloadingDialog;
    private boolean showNotification;
    private boolean showDownloadFailDialog;
    private NotificationBuilder notificationBuilder = NotificationBuilder.create();
    private CustomVersionDialogListener dialogListener;

    DownloadBuilder(RequestVersionBuilder request, RequestVersionListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public DownloadBuilder setForceRedownload(boolean forceRedownload) {
        this.forceRedownload = forceRedownload;
        return this;
    }

    public DownloadBuilder setShowDownloadingDialog(boolean showDownloadingDialog) {
        this.showDownloadingDialog = showDownloadingDialog;
        return this;
    }

    public DownloadBuilder setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public DownloadBuilder setNotificationBuilder(NotificationBuilder notificationBuilder) {
        this.notificationBuilder = notificationBuilder;
        return this;
    }

    public DownloadBuilder setShowDownloadFailDialog(boolean showDownloadFailDialog) {
        this.showDownloadFailDialog = showDownloadFailDialog;
        return this;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener dialogListener) {
        this.dialogListener = dialogListener;
        return this;
    }

    public void excuteMission(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error = null;
                try {
                    body = fetch();
                } catch (IOException e) {
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                final String result = body;
                final String message = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null) {
                            listener.onRequestVersionFailure(message);
                            return;
                        }
                        UIData uiData = listener.onRequestVersionSuccess(result);
                        if (uiData != null) {
                            showVersionDialog(context, uiData);
                        }
                    }
                });
            }
        }).start();
    }

    private String fetch() throws IOException {
        StringBuilder query = new StringBuilder();
        if (request.params != null) {
            for (Map.Entry<String, Object> e : request.params.entrySet()) {
                query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        }
        boolean post = request.method == HttpRequestMethod.POST;
        String url = request.url;
        if (!post && query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        load(url, post ? query.toString() : null, body);
        return body.toString("UTF-8");
    }

    /** Sends a GET (form null) or a form-encoded POST and copies a 2xx answer's body to out. */
    private static void load(String url, String form, OutputStream out) throws IOException {
        URL u = new URL(url);
        // an empty path is sent as "/", as HTTP clients do (through a proxy the URL goes as written)
        HttpURLConnection conn = (HttpURLConnection) (u.getPath().isEmpty()
                ? new URL(u, "/" + (u.getQuery() == null ? "" : "?" + u.getQuery())) : u).openConnection();
        try {
            if (form != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = conn.getOutputStream();
                os.write(form.getBytes("UTF-8"));
                os.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            in.close();
        } finally {
            out.close();
            conn.disconnect();
        }
    }

    private void showVersionDialog(final Context context, final UIData uiData) {
        final Dialog dialog = dialogListener.getCustomVersionDialog(context, uiData);
        dialog.show();
        View commit = dialog.findViewById(context.getResources().getIdentifier(
                "versionchecklib_version_dialog_commit", "id", context.getPackageName()));
        View cancel = dialog.findViewById(context.getResources().getIdentifier(
                "versionchecklib_version_dialog_cancel", "id", context.getPackageName()));
        if (commit != null) {
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    download(context, uiData);
                }
            });
        }
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    private void download(final Context context, final UIData uiData) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification.Builder nb = showNotification ? notification(context, nm) : null;
        if (nb != null) {
            nm.notify(NOTIFY_ID, nb.build());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = true;
                try {
                    File dir = context.getExternalFilesDir(null);
                    String name = Uri.parse(uiData.getDownloadUrl()).getLastPathSegment();
                    File file = new File(dir != null ? dir : context.getFilesDir(), name != null ? name : "download");
                    load(uiData.getDownloadUrl(), null, new FileOutputStream(file));
                } catch (IOException e) {
                    ok = false;
                }
                final boolean done = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // On success this stub only changes the notification text, while the
                        // library goes on to install the downloaded APK.
                        if (done && nb != null) {
                            nm.notify(NOTIFY_ID, nb.setContentText("下载完成").build());
                        } else if (!done) {
                            if (nb != null) {
                                nm.cancel(NOTIFY_ID);
                            }
                            if (showDownloadFailDialog) {
                                new AlertDialog.Builder(context).setMessage("下载失败")
                                        .setPositiveButton("确定", null).show();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private Notification.Builder notification(Context context, NotificationManager nm) {
        Notification.Builder nb;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "版本更新", NotificationManager.IMPORTANCE_LOW));
            nb = new Notification.Builder(context, CHANNEL);
        } else {
            nb = new Notification.Builder(context);
        }
        NotificationBuilder n = notificationBuilder;
        return nb.setSmallIcon(n.icon != 0 ? n.icon : android.R.drawable.stat_sys_download).setTicker(n.ticker)
                .setContentTitle(n.contentTitle).setContentText(n.contentText);
    }
}
