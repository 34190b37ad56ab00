/*
 * Returns the absolute path of the device's primary external storage directory.
 */
package cn.garromex.www0315cn.util;

import android.os.Environment;

public class StorageUtil {

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

}
