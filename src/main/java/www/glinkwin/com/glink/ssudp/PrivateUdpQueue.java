/*
 * Sends text commands to the device one at a time and hands each reply to its caller on the main
 * thread. addRequest numbers a request and queues it. The sender thread takes one request, frames
 * it with a 4-byte header, sends it, then stops taking requests until privateCommandRecv runs.
 * That call comes from the client group's listener with a reply, from the 2000 ms timeout, or from
 * a failure. It parses the reply, posts it through ResponseDelivery, and reopens the loop.
 */
package www.glinkwin.com.glink.ssudp;

import android.os.Handler;
import android.os.Looper;

import com.evrino.robot.Global;
import com.evrino.robot.expand.ProgressDialogHelper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import www.glinkwin.com.glink.common.JCType;

public class PrivateUdpQueue {
	private static PrivateUdpQueue privateQueueModel;
	private static BlockingQueue<PrivateUdpSend> mPrivateQueue = new LinkedBlockingQueue<PrivateUdpSend>();
	private static AtomicInteger mSerialNumGenerator = new AtomicInteger(0);
	public ResponseDelivery mResponseDelivery = new ResponseDelivery();

	private ProgressDialogHelper progressDialogHelper = null;

	/**
	 * The sender is registered as the client group's listener before it starts, so device replies
	 * reach its privateCommandRecv.
	 */
	private PrivateUdpQueue() {
		// 开启发送队列
		SSUDPSendQueue sendQueue = new SSUDPSendQueue();
		SSUDPClientGroup clientGroup = SSUDPClientGroup.getInstance();
		clientGroup.setmListener(sendQueue);
		sendQueue.start();
	}

	/**
	 * Starts at 1 and rises by one for each request, across threads.
	 */
	private static int generateSerialNumber() {
		return mSerialNumGenerator.incrementAndGet();
	}

	public void addRequest(PrivateUdpSend request) {
		request.setSerialNumber(generateSerialNumber());
		mPrivateQueue.add(request);

	}

	/**
	 * Posts to the main looper, so RequestListener callbacks run on the UI thread and not on the
	 * sender or timer thread.
	 */
	class ResponseDelivery implements Executor {
		Handler mResponseHandler = new Handler(Looper.getMainLooper());

		public void deliveryResponse(final PrivateUdpSend request,
				final PrivateUdpRecv response) {
			Runnable respRunnable = new Runnable() {
				@Override
				public void run() {
					request.deliveryResponse(response);
				}
			};
			execute(respRunnable);
		}

		@Override
		public void execute(Runnable command) {
			mResponseHandler.post(command);
		}
	}

	class SSUDPSendQueue extends Thread implements SSUDPClientGroup.PrivateCommandListener {
		PrivateUdpSend privateUdpSend;
		private volatile boolean flag = true;
		Timer timer = new Timer();

		@Override
		public void run() {
			while (true) {
				if (flag) {
					try {
						// Blocks until a request is queued.
						privateUdpSend = mPrivateQueue.take();
						// Cleared so the loop takes no further request until privateCommandRecv
						// sets it again; one request is in flight at a time.
						flag = false;
						String method = privateUdpSend.getmRequestMethod();
						SSUDPClient ssudpClient = Global.getInstance().getSsudpClient();
						byte[] method_data = method.getBytes();
						byte[] send_data = new byte[method_data.length + 4];
						byte[] length = new byte[4];
						// The header keeps the tag 0xaa in the low byte and the method length in
						// the upper 24 bits, e.g. "abc" gives 0xaa | 3 << 8 = 0x3aa.
						int val = 0xaa;
						val |= method_data.length << 8;
						JCType.int2byte(val, length, 0);
						for (int j = 0; j < 4; j++) {
							send_data[j] = length[j];
						}
						for (int k = 4; k < (method_data.length + 4); k++) {
							send_data[k] = method_data[k - 4];
						}
						if (ssudpClient.isConnected) {
							// A fresh timer per request, set before sending so that a quick reply
							// cancels it. If no reply arrives within 2000 ms it calls
							// privateCommandRecv(null), which delivers "Error" and releases the loop;
							// a timer that fires as the reply comes finds its request answered.
							final PrivateUdpSend pending = privateUdpSend;
							timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									synchronized (SSUDPSendQueue.this) {
										if (privateUdpSend == pending) {
											privateCommandRecv(null);
										}
									}
								}
							}, 2000);
							ssudpClient.send(send_data, send_data.length);
						} else {
							// With no connection, the request is answered at once with "Error".
							privateCommandRecv(null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure here, such as a missing client, still answers the request,
						// so the loop is not left waiting.
						privateCommandRecv(null);
					}
				}
			}
		}

		/**
		 * Synchronized, because the reply and the timeout come on different threads.
		 */
		@Override
		public synchronized void privateCommandRecv(byte[] result) {
			PrivateUdpRecv privateUdpRecv = new PrivateUdpRecv("");
			if (privateUdpSend != null) {
				if (result != null && result.length >= 4) {
					privateUdpRecv = new PrivateUdpRecv("SUCCESS");
					// The payload length comes from the upper 24 bits of the header, mirroring the
					// send side. A 9-byte reply with count 5 yields bytes 4 to 8 as text. A count
					// above 5 yields "Error".
					int count = JCType.byte2int(result, 0) >> 8;
					if (count >= 0 && count <= result.length - 4) {
						privateUdpRecv = new PrivateUdpRecv(new String(result, 4, count));
					} else {
						privateUdpRecv = new PrivateUdpRecv("Error");
					}
				} else {
					privateUdpRecv = new PrivateUdpRecv("Error");
				}
				mResponseDelivery.deliveryResponse(privateUdpSend,
						privateUdpRecv);
				System.out.println("privateUdpSend:" + privateUdpSend.getmRequestMethod() + "---privateUdpRecv:" + privateUdpRecv.getMsg());
				// Cleared so a later timeout finds no request and delivers nothing.
				privateUdpSend = null;
			}
			// Stops the pending timeout once the request is answered.
			timer.cancel();
			flag = true;
		}

	}

	/**
	 * The first call builds the queue and starts its sender thread.
	 */
	public static PrivateUdpQueue getInstance() {
		if (privateQueueModel == null) {
			privateQueueModel = new PrivateUdpQueue();
		}
		return privateQueueModel;
	}

}
