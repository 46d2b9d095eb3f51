/*
 * Callback base that adds no request parameters and only forwards the pre-request event to the
 * overridable no-argument onPreExecute hook.
 */
package en.tiantiku.com.call;

import android.content.Context;

import com.eltavel.library.http.EngineCallBack;

import java.util.Map;

/**
 * 普通的回调接口
 */

public abstract class HttpNormalCallBack implements EngineCallBack{

    @Override
    public void onPreExecute(Context context, Map<String, Object> params) {

        onPreExecute();
    }

    public void onPreExecute(){}
}
