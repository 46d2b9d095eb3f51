/*
 * Singleton wrapper over the private "user_info" preferences file, tied to the application
 * context. Values are stored and read with the type picked by the runtime class of the value or
 * default. The login flag lives in the same file, so deleteUserData clears it along with
 * everything else.
 */
package com.eltavel.library.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取 单例
 */
public class PreferencesUtil {

    private static PreferencesUtil sInstance;
    private Context mContext;
    private SharedPreferences mSp;

    private PreferencesUtil(Context context) {
        this.mContext = context;
        mSp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    // context 为 null 时返回已有实例; application 变了重新创建
    public static PreferencesUtil getInstance(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            // Compares by reference with the application context, so any context from the same
            // application reuses the instance.
            if (sInstance == null || sInstance.mContext != app) {
                sInstance = new PreferencesUtil(app);
            }
        }
        // Can be null when called with null before any instance has been created.
        return sInstance;
    }

    // 按默认值的类型取值
    public Object getParam(String key, Object defaultObject) {
        // The default's type picks the getter, so a key must be read with a default of the type it
        // was stored as; reading a stored Long with an Integer default throws ClassCastException.
        if (defaultObject instanceof Integer) {
            return mSp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return mSp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return mSp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return mSp.getLong(key, (Long) defaultObject);
        }
        // Any other default, including null, reads as a String; a non-String default fails this
        // cast.
        return mSp.getString(key, (String) defaultObject);
    }

    public void saveParam(String key, Object value) {
        SharedPreferences.Editor editor = mSp.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // All other types are cast to String, so a Double value throws ClassCastException
            // here; a null value removes the key.
            editor.putString(key, (String) value);
        }
        // apply updates memory at once and writes to disk in the background, so a following read
        // already sees the new value.
        editor.apply();
    }

    public boolean isLogin() {
        return mSp.getBoolean("isLogin", false);
    }

    public void setLogin(boolean isLogin) {
        mSp.edit().putBoolean("isLogin", isLogin).apply();
    }

    // 清空用户数据 即退出登录
    public void deleteUserData() {
        // Also clears isLogin, which then returns false.
        mSp.edit().clear().apply();
    }
}
