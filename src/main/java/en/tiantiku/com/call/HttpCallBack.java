/*
 * Base callback that adds a token built from the stored phone and deviceId to each request,
 * converts responses to the subclass's type T, and routes failures to the two-argument onError.
 */
package en.tiantiku.com.call;

import android.content.Context;

import com.eltavel.library.http.EngineCallBack;
import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.util.PreferencesUtil;
import com.google.gson.Gson;

import java.util.Map;

/**
 * 这是自己封装的一份 callback 的基类。 此类回调方法并自动添加了公共的参数，把结果封装成接受者类身上的泛型。
 * Callback 用来后的参数值并封装成自己的 bean
 */

public abstract class HttpCallBack<T> implements EngineCallBack {

    /**
     * 请求之前，会回掉这个接口
     *
     * @param context 上下文
     * @param params  参数
     */
    @Override
    public void onPreExecute(Context context, Map<String, Object> params) {
        String mPhone = (String) PreferencesUtil.getInstance(context).getParam("phone", "");
        String deviceId = (String) PreferencesUtil.getInstance(context).getParam("deviceId", "");
        // The token is the phone, a dot, then the device id; for example, phone 123 and deviceId
        // abc give 123.abc.
        params.put("token", mPhone + "." + deviceId);
        onPreExecute();
    }

    public void onPreExecute() {
    }

    /**
     * 返回的解析
     */
    @Override
    public void onSuccess(String result) {
        try {
            Gson gson = new Gson();
            // String-typed callbacks get the raw body; others are parsed with Gson, and a parse
            // error or any exception thrown by onSuccess(T) reaches onError along with the raw
            // body.
            T objResult = (T) (HttpUtils.getTypeClass(this) == String.class ? result : gson.fromJson(result, HttpUtils.getTypeClass(this)));
            onSuccess(objResult);
        } catch (Exception e) {
            onError(e, result);
            e.printStackTrace();
        }
    }

    public abstract void onSuccess(T result);

    @Override
    public void onError(Exception e) {
        // Engine errors carry no body, so an empty string is passed.
        onError(e,"");
    }

    /**
     * 回调出去网络访问失败的信息。
     * @param e
     * @param jsonString
     */
    public abstract void onError(Exception e,String jsonString);
}
