/*
 * Shows thumbnails for the photo grid from a memory cache when it has them, and otherwise decodes
 * the local file. When the local file is not the full size, it first downloads it from the robot.
 * Bitmaps are decoded on one worker thread and then cached and set on the main thread through the
 * handler. Only one download runs at a time, with later requests waiting in order by local path.
 * Each ImageView is tagged with the path it last asked for, so a late result is cached but not
 * shown in a recycled view.
 */
package com.evrino.robot.look.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.evrino.robot.Global;
import com.evrino.robot.util.LocalImageLoader;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import www.glinkwin.com.glink.ssudp.SSUDPFtp;

/**
 * 照片墙的缩略图：本地已有完整的文件就直接解码，否则先从机器人下载到本地再解码。
 * Downloads go one at a time through SSUDPFtp; called on the main thread.
 */
public class ImageDownLoader {
	private static final int THUMB_SIZE = 200;
	private static ImageDownLoader instance;

	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private ExecutorService decoder = Executors.newSingleThreadExecutor();
	private Handler handler = new Handler(Looper.getMainLooper());
	/** 等待下载的任务，按本地路径 */
	private LinkedHashMap<String, Task> waiting = new LinkedHashMap<String, Task>();
	private Task downloading;
	private SSUDPFtp ftp;

	private class Task {
		String remotePath;
		String localPath;
		long fileSize;
		ImageView imageView;
	}

	public static synchronized ImageDownLoader getInstance() {
		if (instance == null) {
			instance = new ImageDownLoader();
		}
		return instance;
	}

	/**
	 * Shows the photo in imageView; the local copy counts as complete when its length is
	 * fileSize. A recycled imageView shows only the last photo asked for it.
	 */
	public void showImage(String remotePath, String localPath, long fileSize, ImageView imageView) {
		imageView.setTag(localPath);
		Bitmap bitmap = cache.get(localPath);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageDrawable(null);
		Task task = new Task();
		task.remotePath = remotePath;
		task.localPath = localPath;
		task.fileSize = fileSize;
		task.imageView = imageView;
		// A missing file has length 0, so only a file of the expected size is decoded without a
		// download.
		if (new File(localPath).length() == fileSize) {
			decode(task);
		} else if (downloading != null && downloading.localPath.equals(localPath)) {
			// The running download will now show its result in the newest view asking for it.
			downloading.imageView = imageView;
		} else {
			waiting.put(localPath, task);
			downloadNext();
		}
	}

	/** 停止所有等待和正在进行的下载 */
	public void exit() {
		waiting.clear();
		downloading = null;
		if (ftp != null) {
			// A later request builds a fresh SSUDPFtp in downloadNext.
			ftp.destroy();
			ftp = null;
		}
	}

	private void decode(final Task task) {
		decoder.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = LocalImageLoader.getInstance().decodeSampledBitmapFromPath(task.localPath,
						THUMB_SIZE, THUMB_SIZE);
				// A failed decode shows nothing and caches nothing, so the next request tries
				// again.
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						cache.put(task.localPath, bitmap);
						if (task.localPath.equals(task.imageView.getTag())) {
							task.imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private void downloadNext() {
		while (downloading == null && !waiting.isEmpty()) {
			Iterator<Task> it = waiting.values().iterator();
			final Task task = it.next();
			it.remove();
			if (ftp == null) {
				ftp = new SSUDPFtp(Global.getInstance().getSsudpClient());
			}
			// The photo folder is created before the transfer writes into it.
			new File(task.localPath).getParentFile().mkdirs();
			downloading = task;
			int ret = ftp.downLoadFile(task.localPath, task.remotePath, task.fileSize,
					new SSUDPFtp.OnProgressChangeListener() {
						@Override
						public void OnProgressChange(final int status, int process) {
							if (status == 0) {
								// Status 0 is progress only; just the end of a download is
								// handled.
								return;
							}
							handler.post(new Runnable() {
								@Override
								public void run() {
									// A callback from a download dropped by exit, or already
									// replaced, is ignored.
									if (downloading != task) {
										return;
									}
									downloading = null;
									// Only a successful download is decoded; a failure just moves
									// on to the next task.
									if (status == 1) {
										decode(task);
									}
									downloadNext();
								}
							});
						}
					});
			if (ret != 0) {
				// A download that fails to start frees the slot, and the loop tries the next
				// waiting task.
				downloading = null;
			}
		}
	}
}
