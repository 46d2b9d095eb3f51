/*
 * Callback for one request: onPreExecute runs before sending and may add to the parameter map,
 * then onSuccess receives the raw body or onError receives the failure.
 */
package com.eltavel.library.http;

import android.content.Context;

import java.util.Map;

/**
 * 网络请求回调
 */
public interface EngineCallBack {

    // 请求之前 可添加公共参数
    void onPreExecute(Context context, Map<String, Object> params);

    void onSuccess(String result);

    void onError(Exception e);
}
