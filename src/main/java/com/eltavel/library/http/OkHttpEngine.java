/*
 * Sends GET or POST requests through one shared OkHttp client and delivers the results on the main
 * thread. get() encodes the parameters as a query string. post() builds a url-encoded form, or a
 * multipart form when any value is a File. Both pass the request to enqueue, which runs the call
 * asynchronously and posts onSuccess or onError through a main-looper Handler, so callbacks may
 * touch views.
 */
package com.eltavel.library.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp 实现 结果回到主线程
 */
public class OkHttpEngine implements IHttpEngine {

    /**
     * One client serves all calls, so its connection pool and dispatcher are shared.
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient();

    @Override
    public void get(Context context, String urlRoot, Map<String, Object> param, EngineCallBack callBack) {
        // HttpUrl.parse returns null for a malformed url, and newBuilder then throws
        // NullPointerException.
        HttpUrl.Builder builder = HttpUrl.parse(urlRoot).newBuilder();
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            // Each value is converted with String.valueOf, so null is sent as "null". For example,
            // {page=2} becomes ?page=2.
            builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        enqueue(new Request.Builder().url(builder.build()).get().build(), callBack);
    }

    @Override
    public void post(Context context, String urlRoot, Map<String, Object> param, EngineCallBack callBack) {
        enqueue(new Request.Builder().url(urlRoot).post(createBody(param)).build(), callBack);
    }

    // 有文件时用 multipart 否则表单
    private RequestBody createBody(Map<String, Object> param) {
        // This first pass only picks the body type: a single File value anywhere switches the
        // whole body to multipart.
        boolean hasFile = false;
        for (Object value : param.values()) {
            if (value instanceof File) {
                hasFile = true;
            }
        }
        if (!hasFile) {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : param.entrySet()) {
                builder.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
            return builder.build();
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            if (entry.getValue() instanceof File) {
                File file = (File) entry.getValue();
                // The lowercased name is used only for the extension test; the part keeps the
                // file's original name.
                String name = file.getName().toLowerCase();
                // Only .jpg and .jpeg get image/jpeg; for example, photo.PNG is sent as
                // application/octet-stream.
                String type = name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
                builder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(MediaType.parse(type), file));
            } else {
                builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return builder.build();
    }

    private void enqueue(Request request, final EngineCallBack callBack) {
        // Bound to the main looper because OkHttp runs its callbacks on a background thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read here on the background thread because string() blocks on
                    // I/O. Any response that arrives, whatever its status code, is passed to
                    // onSuccess.
                    final String body = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(body);
                        }
                    });
                } catch (IOException e) {
                    // A failure while reading the body is routed through onFailure, so the caller
                    // still gets onError on the main thread.
                    onFailure(call, e);
                }
            }
        });
    }
}
