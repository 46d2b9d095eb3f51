/*
 * Holds the app's folder path on external storage and writes bitmaps to JPEG files.
 */
package en.tiantiku.com.tool;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    /**
     * Computed once, when the class loads.
     */
    public static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/tiantiku";

    /**
     * 把图片以 JPEG 保存到 path
     */
    public static boolean storeImage(Bitmap bitmap, String path) {
        File file = new File(path);
        // Creates any missing parent folders so the stream can open; a folder that already exists
        // is fine.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality is 90 out of 100, and the returned boolean reports whether compression wrote
            // the image.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
