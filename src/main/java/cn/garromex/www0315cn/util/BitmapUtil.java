/*
 * Two helpers for image files. decodeOptions reads an image's pixel size without loading its
 * pixels. compressAndSave decodes a file, scales it to an exact size and writes it out again. A
 * caller can size an image with the first and pass the chosen width and height to the second.
 * compressAndSave falls back to the source path whenever it cannot produce a new file, so the
 * caller always gets a path back.
 */
package cn.garromex.www0315cn.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * Reads only the size of the image at path, into outWidth and outHeight.
     */
    public static BitmapFactory.Options decodeOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile allocates no pixels and returns null, but it
        // still fills outWidth and outHeight. An unreadable file leaves them at -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * Saves the image at srcPath scaled to width x height, over the source when overwrite is set,
     * else as a new file in the activity's cache. Returns the path written, or srcPath when the
     * image can't be read or written.
     */
    public static String compressAndSave(Activity activity, String srcPath, Bitmap.CompressFormat format,
                                         int width, int height, boolean overwrite) {
        Bitmap source = BitmapFactory.decodeFile(srcPath);
        if (source == null || width <= 0 || height <= 0) {
            return srcPath;
        }
        // Scales to exactly width by height with filtering and does not keep the aspect ratio. For
        // example, a 4000x3000 photo asked for at 800x800 comes out square and distorted.
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        // With overwrite set, the source file itself is replaced. Otherwise the timestamp prefix
        // keeps repeated saves of the same file name from colliding in the cache directory.
        File target = overwrite ? new File(srcPath)
                : new File(activity.getCacheDir(), "compressed_" + System.currentTimeMillis() + "_" + new File(srcPath).getName());
        try (FileOutputStream out = new FileOutputStream(target)) {
            // Quality 90 applies to JPEG and WEBP; PNG is lossless and ignores it.
            scaled.compress(format, 90, out);
            return target.getAbsolutePath();
        } catch (IOException e) {
            return srcPath;
        } finally {
            // createScaledBitmap can return the source itself when the size already matches, so
            // the scaled bitmap is recycled only when it is a different object. Both bitmaps are
            // released once the file has been written or has failed.
            if (scaled != source) {
                scaled.recycle();
            }
            source.recycle();
        }
    }
}
