/*
 * Copies a file byte for byte from one path to another through a fixed-size buffer.
 */
package cn.garromex.www0315cn.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileCopier {

	public static void copyFile(File srcFile, File destFile) {
		copyFile(srcFile.getAbsolutePath(), destFile.getAbsolutePath());
	}

	public static void copyFile(String srcPath, String destPath) {
		try {
			int byteread = 0;
			File oldFile = new File(srcPath);
			// A missing source does nothing. Any exception is printed, not thrown, so the method
			// returns normally either way.
			if (oldFile.exists()) {
				InputStream inStream = new FileInputStream(srcPath);
				FileOutputStream fs = new FileOutputStream(destPath);
				byte[] buffer = new byte[1444];
				// read returns -1 at end of file, and only the bytes actually read on each pass
				// are written.
				while ((byteread = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
			}

		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
		}
	}

}
