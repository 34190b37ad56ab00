/*
 * Reports and clears the size of the image_manager_disk_cache folder under the app cache
 * directory. getInstance stores the context and the folder path in static fields that the other
 * methods read, so it must be called before clearCache or getCacheSize. Sizes are summed
 * recursively and turned into a readable string with two decimals. Clearing deletes the contents
 * depth first and then the folder itself.
 */
package cn.garromex.www0315cn.util;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

public class ImageCacheManager {

    private static ImageCacheManager instance;
    private static String cacheDirPath;
    private static Context appContext;

    /**
     * Each call replaces the stored context and path, while the instance is created only once.
     */
    public static ImageCacheManager getInstance(Application app) {
        appContext = app;
        cacheDirPath = appContext.getCacheDir() + "/image_manager_disk_cache";
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    public void clearCache() {
        // Removes the folder itself as well as its contents, and the success flag is discarded.
        deleteDirectory(cacheDirPath);
    }

    public String getCacheSize() {
        String dataSize = "";
        try {
            File file = new File(appContext.getCacheDir() + "/image_manager_disk_cache");
            // Returns the empty string if anything throws.
            dataSize = formatSize(getFolderSize(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataSize;
    }

    /**
     * 得到文件夹里的大小
     */
    public long getFolderSize(File file) {
        long size = 0;
        try {
            // listFiles returns null for a missing folder or a plain file. The loop then throws,
            // the exception is caught, and 0 is returned.
            File[] fileList = file.listFiles();
            for (File cur : fileList) {
                if (cur.isDirectory()) {
                    size += getFolderSize(cur);
                } else {
                    size += cur.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Divides by 1024 at each step and uses the first unit that stays under 1 of the next. For
     * example, 1536 gives kiloByte 1.5, which becomes "1.50KB". A size of 500 gives "500.0Byte"
     * because a double is concatenated.
     */
    public static String formatSize(double size) {
        String fileSizeString = "";
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            fileSizeString = size + "Byte";
        } else {
            double megaByte = kiloByte / 1024;
            if (megaByte < 1) {
                // Building the BigDecimal from Double.toString rounds the printed decimal value
                // half-up to two places.
                BigDecimal big = new BigDecimal(Double.toString(kiloByte));
                fileSizeString = big.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
            } else {
                double gigaByte = megaByte / 1024;
                if (gigaByte < 1) {
                    BigDecimal big = new BigDecimal(Double.toString(megaByte));
                    fileSizeString = big.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
                } else {
                    double teraByte = gigaByte / 1024;
                    if (teraByte < 1) {
                        BigDecimal big = new BigDecimal(Double.toString(gigaByte));
                        fileSizeString = big.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
                    } else {
                        BigDecimal big = new BigDecimal(teraByte);
                        fileSizeString = big.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
                    }
                }
            }
        }
        return fileSizeString;
    }

    /**
     * Deletes files and subfolders depth first, then the folder itself. It stops at the first
     * failure and returns false, leaving the remaining entries. The trailing separator is appended
     * so that paths with and without one are treated the same.
     */
    private boolean deleteDirectory(String path) {
        if (!path.endsWith(File.separator))
            path = path + File.separator;
        File dirFile = new File(path);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        if (!flag)
            return false;
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only if path is an existing regular file and the delete succeeds; a directory
     * gives false.
     */
    public boolean deleteFile(String path) {
        boolean flag = false;
        File file = new File(path);
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }

}
