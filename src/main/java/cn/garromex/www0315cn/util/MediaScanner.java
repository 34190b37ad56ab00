/*
 * Hands a batch of files to the system media scanner. scanFiles stores the paths and MIME types
 * and connects. Once the connection is up, each file is queued, and the connection closes when the
 * number of completions reaches the batch size.
 */
package cn.garromex.www0315cn.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
	private String[] pendingPaths;
	private String[] pendingMimeTypes;
	private MediaScannerConnection connection = null;

	private int scanCount = 0;// 扫描的次数
	// number of files handed to the scanner in the current batch
	private int pendingCount = 0;

	public MediaScanner(Context context) {
		connection = new MediaScannerConnection(context, this);
	}

	/**
	 * 扫描指定的文件
	 */
	public void scanFiles(String[] paths, String[] mimeTypes) {
		// Read index by index together with paths, so mimeTypes must be at least as long as paths.
		this.pendingPaths = paths;
		this.pendingMimeTypes = mimeTypes;
		connection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		pendingCount = pendingPaths.length;
		for (int i = 0; i < pendingPaths.length; i++) {
			String path = pendingPaths[i];
			String mimeType = pendingMimeTypes[i];
			connection.scanFile(path, mimeType);
		}
		pendingPaths = null;
		pendingMimeTypes = null;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		scanCount++;
		// With 3 paths, the third completion disconnects and resets the count for the next batch.
		if (scanCount == pendingCount) {
			connection.disconnect();
			scanCount = 0;
		}
	}
}
