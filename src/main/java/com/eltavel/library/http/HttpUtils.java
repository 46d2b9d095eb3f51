/*
 * Chained request builder. with() creates a fresh instance holding a context, url() and
 * addParam(s) fill in the target and a parameter map, and execute() first lets the callback's
 * onPreExecute change that map, then hands everything to one shared OkHttpEngine as a POST.
 * getTypeClass reads the generic argument of a callback subclass so the response can be parsed
 * into that type.
 */
package com.eltavel.library.http;

import android.content.Context;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求工具 链式调用
 */
public class HttpUtils {

    /**
     * One engine instance is shared by every HttpUtils.
     */
    private static final IHttpEngine mHttpEngine = new OkHttpEngine();

    private Context mContext;
    private String mUrl;
    private Map<String, Object> mParams = new HashMap<>();

    private HttpUtils(Context context) {
        this.mContext = context;
    }

    public static HttpUtils with(Context context) {
        return new HttpUtils(context);
    }

    // 只有 post 请求
    public HttpUtils post() {
        return this;
    }

    public HttpUtils url(String url) {
        this.mUrl = url;
        return this;
    }

    public HttpUtils addParam(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    public HttpUtils addParams(Map<String, Object> params) {
        mParams.putAll(params);
        return this;
    }

    public void execute(EngineCallBack callBack) {
        // Runs before the engine call, so parameters added here become part of the request body.
        callBack.onPreExecute(mContext, mParams);
        mHttpEngine.post(mContext, mUrl, mParams, callBack);
    }

    /**
     * 回调类的泛型参数 HttpCallBack<QuestionDetail> -> QuestionDetail.class
     */
    public static Class<?> getTypeClass(Object obj) {
        // Works only when obj's class directly extends a parameterized type whose first argument
        // is a concrete class. For example, new HttpAbnormalCallBack<Foo>() {...} yields
        // Foo.class. Otherwise one of the casts throws ClassCastException.
        ParameterizedType type = (ParameterizedType) obj.getClass().getGenericSuperclass();
        return (Class<?>) type.getActualTypeArguments()[0];
    }
}
