/*
 * Callback base for requests that need login: before each request it copies the stored user_id and
 * auth_key into the parameters, each defaulting to an empty string, then calls the no-argument
 * onPreExecute hook.
 */
package en.tiantiku.com.call;

import android.content.Context;

import com.eltavel.library.http.EngineCallBack;
import com.eltavel.library.util.PreferencesUtil;

import java.util.Map;

/**
 * 请求之前需要登录的回调接口
 */

public abstract class HttpHasCallBack implements EngineCallBack{
    @Override
    public void onPreExecute(Context context, Map<String, Object> params) {
        String user_id = (String) PreferencesUtil.getInstance(context).getParam("user_id", "");
        String auth_key = (String) PreferencesUtil.getInstance(context).getParam("auth_key", "");
        params.put("user_id", user_id);
        params.put("auth_key", auth_key);
        onPreExecute();
    }

    public void onPreExecute(){}
}
