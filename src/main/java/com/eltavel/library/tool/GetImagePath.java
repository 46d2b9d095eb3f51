/*
 * Turns a file or content uri into a file-system path, or null when none is found.
 */
package com.eltavel.library.tool;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * uri 转文件路径
 */
public class GetImagePath {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file uri already carries the path.
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Asks the provider for the media DATA column. A provider without that column makes
            // getColumnIndexOrThrow throw IllegalArgumentException, and a null cursor or an empty
            // result gives null.
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } finally {
                // Closes the cursor even after the early return inside the try.
                cursor.close();
            }
        }
        // Any other scheme falls through to null.
        return null;
    }
}
