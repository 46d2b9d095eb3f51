/*
 * Reads device identity and version values from android.os.Build.
 */
package en.tiantiku.com.tool;

import android.os.Build;

import java.util.UUID;

public class MobileTool {

    /**
     * 由 Build 信息生成的设备标识，同一设备上不变，无需权限
     */
    public static String getUniquePsuedoID() {
        // Builds "35" followed by six digits, each a Build string's length mod 10, for 8
        // characters in all. For example, a 7-character BOARD contributes the digit 7.
        String dev = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
        return new UUID(dev.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }
}
