/*
 * Reports whether external storage is currently mounted with read and write access.
 */
package com.eltavel.library.util;

import android.os.Environment;

/**
 * 图片相关
 */
public class PhotoUtil {

    // 是否有 sd 卡
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
