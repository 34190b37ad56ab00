/*
 * Picks the image path to use: a non-empty file under 1 MiB is returned unchanged. Any other file
 * is scaled down by the integer ratio of its longest side to the longest screen side and saved as
 * a JPEG through BitmapUtil.
 */
package cn.garromex.www0315cn.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageCompressor {


	private static long sizeLimit = 1024 * 1024;

	public static String compressImage(Activity activity, File file) {
		String compressedFilePath;
		if (file.length() == 0 || file.length() >= sizeLimit) {
			BitmapFactory.Options opts = BitmapUtil.decodeOptions(file.getAbsolutePath());
			int screenMax = Math.max(DisplayUtil.getScreenWidth(activity), DisplayUtil.getScreenHeight(activity));
			int reportPhotoMax = Math.max(opts.outWidth, opts.outHeight);
			int ratio = 1;
			// For example, a 1920 screen and a 4032x3024 photo give ratio 4032/1920 = 2, so the
			// photo is saved at 2016x1512. A photo no larger than the screen keeps ratio 1.
			if (screenMax <= reportPhotoMax) {
				ratio = Math.max(screenMax, reportPhotoMax) / Math.min(screenMax, reportPhotoMax);
			}
			compressedFilePath = BitmapUtil.compressAndSave(activity, file.getAbsolutePath(), Bitmap.CompressFormat.JPEG,
					opts.outWidth / ratio, opts.outHeight / ratio, false);
		} else {
			compressedFilePath = file.getAbsolutePath();
		}
		return compressedFilePath;
	}

}
