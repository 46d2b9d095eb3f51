/*
 * Callback that leaves the parameters untouched before sending, and parses the response body with
 * Gson into the class a subclass gives as T. Parsing failures are reported through onError instead
 * of the typed onSuccess.
 */
package en.tiantiku.com.call;

import android.content.Context;

import com.eltavel.library.http.EngineCallBack;
import com.eltavel.library.http.HttpUtils;
import com.google.gson.Gson;

import java.util.Map;

/**
 * 登录之前的请求回调，不添加公共参数，结果解析成泛型 T
 */
public abstract class HttpAbnormalCallBack<T> implements EngineCallBack {

    @Override
    public void onPreExecute(Context context, Map<String, Object> params) {
    }

    @Override
    public void onSuccess(String result) {
        T objResult;
        try {
            // getTypeClass requires this object's class to directly extend HttpAbnormalCallBack
            // with a concrete T.
            objResult = (T) new Gson().fromJson(result, HttpUtils.getTypeClass(this));
        } catch (Exception e) {
            // Any failure here, including a ClassCastException from getTypeClass, goes to onError,
            // and the typed onSuccess is skipped.
            onError(e);
            return;
        }
        onSuccess(objResult);
    }

    public abstract void onSuccess(T result);
}
