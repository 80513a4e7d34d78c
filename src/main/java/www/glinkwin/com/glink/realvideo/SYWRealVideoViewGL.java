/*
 * Shows live video from one SSUDPClient on an OpenGL ES 2 surface and runs two-way voice audio
 * alongside it. Construction opens the audio path, installs the renderer and a 1280x720 FFmpeg
 * decoder, and registers stream and channel listeners with the shared client group. It then asks
 * the client to start video and schedules a watchdog. Received video packets can be written to a
 * recording file before they are decoded, and each decoded frame is posted to a UI handler that
 * passes the Y/U/V planes to the renderer. The parent handler gets message codes 0 to 4 for door
 * data, layout size, video start, video restart and resolution. surfaceDestroyed sets isExit and
 * tears the setup down.
 */
package www.glinkwin.com.glink.realvideo;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import www.glinkwin.com.glink.AudioPlay.AudioPlay;
import www.glinkwin.com.glink.AudioRecord.SYWAudioRecord;
import www.glinkwin.com.glink.SYWMedia.SYWMediaRecord;
import www.glinkwin.com.glink.common.JCType;
import www.glinkwin.com.glink.decoder.FFmpeg;
import www.glinkwin.com.glink.opengles.SYWGLFrameRenderer;
import www.glinkwin.com.glink.ssudp.SSUDPClient;
import www.glinkwin.com.glink.ssudp.SSUDPClientGroup;
import www.glinkwin.com.glink.ssudp.SSUDPConst;
import www.glinkwin.com.glink.ssudp.SSUDPVoip;

/**
 * 实时视频类
 *
 */

public class SYWRealVideoViewGL extends GLSurfaceView {


	SurfaceHolder holder;
	RelativeLayout mLayout;
	
	/**
	 * Its videow/videoh and y/u/v frame arrays drive layout, rendering and SaveImage.
	 */
	FFmpeg mDecoder;
	
	private Rect mRectSrc;
	private Rect mRectDes;
	
	public int  mScreenWidth ;
	public int  mScreenHeight ;

	private TimerTask mTimerTask;
	private Timer timer;
	private Handler handler;
	private Handler UIhandelr;
	/**
	 * True while waiting for a key frame: set at start and whenever the decoder returns -1; while
	 * set, non-key video frames are dropped.
	 */
	private Boolean findidr;
	/**
	 * Set once in surfaceDestroyed; after that the stream listener, the UI handler and viewAdjust
	 * do nothing.
	 */
	boolean isExit = false;
	private byte[] pcmbuf = new byte[1024];
	private short[] spcmbuf = new short[1024];
	/**
	 * videoBegin records whether the parent has been sent message 2 for the current run; videoFlag
	 * is set by each video packet and cleared by the watchdog.
	 */
	private boolean videoBegin = false;
	private boolean videoFlag = false;

	private ReentrantLock lock = new ReentrantLock();

	private boolean isrecord = false;
	private SYWMediaRecord  fileRecord = null ;
	
	private int decoderFrameCnt ;  // 解码帧率
	private int showFrameCnt ;     // 显示帧率
	private boolean showVideo ;
	
	private Context parentContext; 
	private Handler mParentHandler;  // 上层的handler
	
	private SSUDPClient mClient;
	private SSUDPVoip voip;
	private SYWAudioRecord audioRecord;
	private AudioPlay audioPlay;
	private SYWGLFrameRenderer glRender;
	/**
	 * Only the second constructor sets this, so the first always uses the landscape sizing rule in
	 * viewAdjust.
	 */
	private boolean isProtrait;
	
	public void setHandler(Handler h){
		this.mParentHandler = h;
	}
	
	public SYWRealVideoViewGL(Context context, Handler handler, SSUDPClient client, int w, int h) {
		super(context);
		parentContext = context;
		mParentHandler = handler ;
		init(client, w, h);
	}

	public SYWRealVideoViewGL(Context context, Handler handler, SSUDPClient client, int w, int h,boolean isProtrant ) {
		super(context);
		mParentHandler = handler;
		isProtrait = isProtrant;
		init(client, w, h);
	}

	
	

	/**
	 * Order matters: voip must exist before the recorder uses it, and viewAdjust reads mDecoder,
	 * mRectSrc and glRender, so it runs only after all three are built.
	 */
	private void init(SSUDPClient client,  int w, int h) {
		videoBegin = false;
		videoFlag = false;
		isrecord = false;
		fileRecord = null;		
		decoderFrameCnt = 0;
		showFrameCnt = 0;
		showVideo = false;

		voip = new SSUDPVoip(client);

		// Both directions use 8000 Hz; the recorder is tied to voip but paused until
		// enableMicrophone(true).
		audioRecord = new SYWAudioRecord(8000);
		audioRecord.startVoip(voip);
		audioRecord.pause(true);

		
		audioPlay = AudioPlay.getSingleton(audioRecord);
		audioPlay.open(8000);
		audioPlay.setAec(SYWAudioRecord.mAec);
		audioPlay.play();


		// Sends the voice-call stream to the speakerphone at its maximum volume.
		AudioManager audioMgr = (AudioManager) getContext().getSystemService(
				Context.AUDIO_SERVICE);
		int maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		audioMgr.setMode(AudioManager.MODE_NORMAL);
		audioMgr.setSpeakerphoneOn(true);
		audioMgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume,
				0);

		
		this.setEGLContextClientVersion(2); // 选择OpenGL版本2
		glRender= new SYWGLFrameRenderer(this,w,h);
		// Texture size matches the decoder's initial 1280x720 until viewAdjust reads the real
		// size.
		glRender.update(1280, 720);
		this.setRenderer(glRender);
		
		
		mDecoder = new FFmpeg(1280, 720);
		mClient = client;

		mScreenWidth = w;
		mScreenHeight = h;
		mRectSrc = new Rect(0, 0, mDecoder.videow, mDecoder.videoh);
		mRectDes = new Rect();

		viewAdjust(w , h);
		
		holder = getHolder();

		// add call back.
		holder.addCallback(this);

		findidr = true;

		viewAdjust(w,h);
		// Bound to the constructing thread's looper, so decoded planes reach the renderer on that
		// thread; a frame that arrives after isExit is ignored.
		UIhandelr = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if(isExit == false){
						glRender.update(mDecoder.y_frame, mDecoder.u_frame, mDecoder.v_frame);
						glRender.showEnable = true;
					
						decoderFrameCnt ++;
						showVideo = true ;
					}
					break;
				}
				super.handleMessage(msg);
			}				
		};

		handler = null;
		
		SSUDPClientGroup.getInstance().addOnStreamRecvedListener(mOnStreamRecvedListener);
		SSUDPClientGroup.getInstance().addOnChannelRecvedListener(mOnChannelRecvedListener);

		// Requested after both listeners are registered, so the first packets are not missed.
		mClient.realVideoStart();

		// Watchdog first runs after 2000 ms, then every 4000 ms.
		timer = new Timer();
		synchronized (timer) {
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						VideoTimerOut();
					}

				}, 2000, 4000);
			}
	}

	
	
	/**
	 * 
	 * @param name
	 *            要录制的文件命名,(完整路径)
	 * @return
	 */
	public boolean fileRecorder(String name) {
		byte[] headChar = new byte[512];
		// Cleared first so the receive thread stops writing while fileRecord is replaced; an earlier
		// record is closed (Close does nothing the second time). Returns true only if writeHeader
		// returns 0.
		isrecord = false;
		if (fileRecord != null) {
			fileRecord.Close();
		}
		fileRecord = new SYWMediaRecord(name);

		if (0 == fileRecord.writeHeader(headChar, 0, headChar.length)) {
			isrecord = true;
			return true;
		}
		return false;
	}

	/**
	 * 关闭录像的文件
	 * @return 始终为 true
	 */
	public boolean fileRecorderClose() {
		// fileRecord is kept, so a later fileRecorder call closes it again before replacing it.
		isrecord = false;
		if (fileRecord != null) {
			fileRecord.Close();
		}
		return true;
	}

	public boolean isFileRecord() {
		return this.isrecord;
	}

	/**
	 * 从UDP中成功收到数据后增加该增刷新变量,成功收帧动作,给到此
	 */
	
	
	private void VideoTimerOut() {

		// Restarts video when no frame arrived during the last period. Example: frames stop at 5
		// s; the 6 s run sees the flag set and clears it; the 10 s run sees false, resets
		// videoBegin so the next frame sends message 2 again, posts message 3 and re-requests
		// video.
		lock.lock();
		try {
			if (videoFlag == false) {
				videoBegin = false; // 视频无收帧,重新发送视频打开命令
				Message msg = Message.obtain();
				msg.what = 3;
				mParentHandler.sendMessage(msg);
				mClient.realVideoStart();

				System.out.println("发送打开视频的消息");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}

		// Cleared after each check so the next period must see a fresh packet.
		videoFlag = false;
	}
	
	// 设置视频分辨率
	public void setVideoResolution(int w, int h){
		// Changes only the renderer's texture size, not the decoder or the layout.
		glRender.update(w,h);
	}
	
	public void enableMicrophone(boolean flag) {
		if (flag == true) {
			
			// The voip token is synced before recording resumes.
			voip.syncVoipTokenid();
			audioRecord.pause(false);
		} else {
			audioRecord.pause(true);
		}
	}

	public void enableVoice(boolean flag) {
		voip.setRemoteAudioEnable(flag);
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("SYWRealVideoViewGL destroy");

		// Rendering and isExit stop first so listeners and the UI handler go quiet; the 100 ms
		// sleep gives a receive callback already past its isExit check time to finish before the
		// decoder is destroyed.
		glRender.showEnable = false;
		
		isExit = true;

		timer.cancel();

		voip.setRemoteAudioEnable(false);

		fileRecorderClose();

		SSUDPClientGroup.getInstance().removeOnStreamRecvedListener(
				mOnStreamRecvedListener);
		SSUDPClientGroup.getInstance().removeOnChannelRecvedListener(
				mOnChannelRecvedListener);

		mClient.realVideoStop();

		audioRecord.destroy();

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		mDecoder.destroy();
	}
	

	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
	}

	private boolean firstAdj = false;
	/**
	 * Fits the video to the screen keeping its aspect ratio. Example: a 1080x1920 screen in
	 * non-portrait mode with 1280x720 video has width < height, so dd = 1080/1280 = 0.84375, neww
	 * = 1080, newh = 607 and top = (1920-607)/2 = 656. The parent gets the fitted size as message
	 * 1.
	 */
	public void viewAdjust(int new_width, int new_height) {

		
		if(isExit)
			return;
		
		mRectSrc.right = mDecoder.videow;
		mRectSrc.bottom = mDecoder.videoh;

		mScreenWidth = new_width;
		mScreenHeight = new_height;
		double dd = 0.0 ;
		// 竖屏
		if(isProtrait) {
			
			dd =  (double) mScreenWidth  / mDecoder.videow;
			
		}else {
			
			if (mScreenWidth > mScreenHeight)
				// 宽大于高
				dd = (double) mScreenHeight / mDecoder.videoh;
			else
				// 宽小于高
				dd = (double) mScreenWidth / mDecoder.videow;
		}
		int neww = (int)(mDecoder.videow * dd);
		int newh = (int)(mDecoder.videoh * dd);
		mRectDes.left = ( mScreenWidth  - neww) / 2;
		mRectDes.top =  ( mScreenHeight - newh) / 2;
		
		mRectDes.right  = mRectDes.left + neww;
		mRectDes.bottom = mRectDes.top + newh ;
			
		// Size is set before the planes so the renderer takes them at the current dimensions.
		glRender.update(mDecoder.videow, mDecoder.videoh);
		glRender.update(mDecoder.y_frame, mDecoder.u_frame, mDecoder.v_frame);
		
		if (mParentHandler != null) {
			Message msg = Message.obtain();
			msg.what = 1 ;
			msg.arg1 = neww;
			msg.arg2 = newh;
			mParentHandler.sendMessage(msg);
		}		
		
	}

	
	// 屏幕旋转
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		Log.i("SYWRealVideoViewGL onConfigurationChanged", "w:"+ mScreenWidth+"h:"+mScreenHeight);
	}
	
	/**
	 * The buffer starts with a 4-byte header, so decoding begins at offset 4 and repeats until the
	 * returned offset reaches lens. Example: a return of 0x01000200 posts a frame and continues at
	 * offset 512.
	 */
	private int decoderFrame(byte[] buf, int lens) {

		int offset = 4;
		while (offset != lens) {

			// 高8位为解码状态标志,低24位为下一次解码的偏移
			offset = mDecoder.decoder(buf, offset, lens);

			// -1 is checked before masking because its high byte would otherwise read as a status.
			if (offset == -1) {
				findidr = true;
				break;
			}
			
			if ((offset & 0xff000000)  == 0x02000000) {
				viewAdjust(mScreenWidth, mScreenHeight);
			} else if ((offset & 0xff000000) == 0x01000000) {
				// 首次解码成功时按实际宽高调整一次显示
				if(!firstAdj){
					firstAdj = true;
					viewAdjust(mScreenWidth, mScreenHeight);
				}
				if (UIhandelr != null) {
					UIhandelr.sendEmptyMessage(0);
				}
			}

			offset &= 0xffffff;
		}

		return 0;

	}

	/**
	 * Bounds the copy by the destination size and by the bytes left after srcPos, never below 0.
	 * Example: src length 30, srcPos 4, len 25, dst 19 gives min(25, min(19, 26)) = 19; a null src
	 * gives 0.
	 */
	private static int copyLength(byte[] src, int srcPos, int len, byte[] dst) {
		int limit = Math.min(dst.length, src == null ? 0 : src.length - srcPos);
		return Math.max(0, Math.min(len, limit));
	}

	private SSUDPClientGroup.OnStreamRecvedListener mOnStreamRecvedListener = new SSUDPClientGroup.OnStreamRecvedListener() {

		@Override
		public void OnStreamRecved(SSUDPClient client) {
			// Called for every client in the group, so packets from other clients are ignored.
			if (client == mClient && isExit == false) {
				switch (client.stream.type) {
				case SSUDPConst.TAGID_VIDEO_FRAME:
				// Falls through into key-frame handling once findidr is false; key frames are
				// always handled and clear findidr.
				case SSUDPConst.TAGID_VIDEO:
					// 等待关键帧时丢弃其它帧
					if (findidr) {
						break;
					}
				case SSUDPConst.TAGID_VIDEO_KEYFRAME:
					if (videoBegin == false) {
						videoBegin = true;
						Message msg = Message.obtain();
						msg.what = 2;
						mParentHandler.sendMessage(msg);
					}
					videoFlag = true; // 从UDP中收到视频帧,更新刷新值
					if (client.stream.length > 0) {
					
						if(fileRecord != null && isrecord == true) {
						
							  // Key frames are written as 3 and TAGID_VIDEO_FRAME as 4;
							  // TAGID_VIDEO stays 0.
							  int  streamtype = 0  ;
					              switch(client.stream.type){
							   case SSUDPConst.TAGID_VIDEO_KEYFRAME:
								   streamtype = 3 ;
								   break;
							   case SSUDPConst.TAGID_VIDEO_FRAME :
								   streamtype = 4 ;
								   break;
							      
							}
							// On failure the record is closed and dropped while isrecord stays
							// true; a later fileRecorder call creates a new one.
							if (-1 == fileRecord.writeFrame(client.stream.buffer, 4, client.stream.length, streamtype)) { // 文件录像写数据失败,关闭录像
								fileRecord.Close();
								fileRecord = null;
							}
					 	}

						findidr = false;
						// Adding 4 makes the end offset absolute, since the payload follows the
						// 4-byte header.
						decoderFrame(client.stream.buffer, client.stream.length + 4);

					}
					break;
				// At most 19 bytes after the 4-byte header are sent to the parent.
				case SSUDPConst.TAGID_TRANSMIT: // 可视门禁数据
					if (mParentHandler != null) {
						byte[] k = new byte[19];
						System.arraycopy(client.stream.buffer, 4, k, 0,
								copyLength(client.stream.buffer, 4, client.stream.length - 1, k));
						Message msg = Message.obtain();
						msg.what = 0;
						Bundle bl = new Bundle();
						bl.putByteArray("DOOR_READ", k);
						msg.setData(bl);
						mParentHandler.sendMessage(msg);
					}
					break;

				// The payload's first two ints are width and height as read by JCType.byte2int; a
				// shorter payload leaves the missing bytes zero.
				case  SSUDPConst.TAGID_CMD_GET_RESOLUTIONACK :
					byte[] llen = new byte[8];
					System.arraycopy(client.stream.buffer, 4, llen, 0, copyLength(client.stream.buffer, 4, client.stream.length-1, llen));
					int recordw = JCType.byte2int(llen, 0);
					int recordh = JCType.byte2int(llen, 4);
					
					Message msg = Message.obtain();
					msg.what = 4;
					msg.arg1 = recordw;
					msg.arg2 = recordh;
					mParentHandler.sendMessage(msg);
					
					break;
				}

			}
		}
	};

	private SSUDPClientGroup.OnChannelRecvedListener mOnChannelRecvedListener = new SSUDPClientGroup.OnChannelRecvedListener() {

		@Override
		public void OnChannelRecved(SSUDPClient client) {
			// Still reached after surfaceDestroyed starts, until the listener is removed there.
			if (client == mClient) {
				switch (client.packet.channel) {
				case SSUDPConst.UDP_CHANNEL_AUDIO:

					int lens = voip.Decoder(client.packet.buffer,
							client.packet.length, spcmbuf);
					// Only a positive decoded count is sent to the player.
					if (lens > 0) {
						audioPlay.sendAudio(spcmbuf, lens);
					}

					break;
				}
			}
		}
	};

	/**
	 * Converts the planar frame to NV21 (all Y, then interleaved V,U pairs) and writes it as a
	 * quality-100 JPEG. Example: 1280x720 gives frameSize 921600 and a 460800-byte chroma area
	 * holding 230400 pairs, reading u/v indices 0 to 230399.
	 */
	public void SaveImage(String fileName) {

		int frameSize = mDecoder.videow * mDecoder.videoh;

		byte[] nv21_buffer = new byte[frameSize + frameSize / 2];

		System.arraycopy(mDecoder.y_frame, 0, nv21_buffer, 0, frameSize);

		int offset = 0;
		int i = 0;
		while (i < frameSize / 2) {
			nv21_buffer[i + frameSize + 0] = mDecoder.v_frame[offset];
			nv21_buffer[i + frameSize + 1] = mDecoder.u_frame[offset++];
			i += 2;
		}

		YuvImage yuvimage = new YuvImage(nv21_buffer, ImageFormat.NV21,
				mDecoder.videow, mDecoder.videoh, null);
		android.graphics.Rect rect = new android.graphics.Rect(0, 0,
				mDecoder.videow, mDecoder.videoh);

		FileOutputStream outStream = null;

		try {
			File file = new File(fileName);
			file.createNewFile();
			outStream = new FileOutputStream(file);

			yuvimage.compressToJpeg(rect, 100, outStream);
			outStream.close();
		} catch (IOException e) {
		}
	}
	
}
