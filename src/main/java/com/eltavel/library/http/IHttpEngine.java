/*
 * Contract for HTTP engines: GET or POST to a URL with parameters, reporting results through a
 * callback.
 */
package com.eltavel.library.http;

import android.content.Context;

import java.util.Map;

/**
 * 封装网络处理类
 */
public  interface  IHttpEngine {
   void  get(Context context,String urlRoot, Map<String,Object>param,EngineCallBack callBack);
   void post(Context context,String urlRoot,Map<String,Object>param,EngineCallBack callBack);



}
