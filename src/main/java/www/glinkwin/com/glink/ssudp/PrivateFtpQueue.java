/*
 * Holds download and upload request queues behind a lazily created instance; AddUpLoad appends to
 * the static upload queue, which is unbounded, so add never blocks.
 */
package www.glinkwin.com.glink.ssudp;

import com.evrino.robot.look.modul.DownloadMD;
import com.evrino.robot.look.modul.UploadMD;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PrivateFtpQueue {
	private static PrivateFtpQueue privateQueueModel;
	private static BlockingQueue<DownloadMD> mDownLoadQueue = new LinkedBlockingQueue<DownloadMD>();//私有下载协议
	private static BlockingQueue<UploadMD> mUpLoadQueue = new LinkedBlockingQueue<UploadMD>();//私有上传协议
	/**
	 * The queues are static, so every instance returned here shares them.
	 */
	public static PrivateFtpQueue getInstance() {
		if (privateQueueModel == null) {
			privateQueueModel = new PrivateFtpQueue();
		}
		return privateQueueModel;
	}
	
	public void AddUpLoad(UploadMD md) {
		mUpLoadQueue.add(md);
	}
	
}
