/*
 * Builds a Uri for sharing a file, chosen by platform version.
 */
package en.tiantiku.com.tool;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Android 7.0 起用 FileProvider 共享文件
 */
public class FileProvider7Tool {

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
