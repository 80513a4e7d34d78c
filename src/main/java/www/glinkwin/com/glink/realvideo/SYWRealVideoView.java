/*
 * Shows one device's live video on a SurfaceView. It registers with SSUDPClientGroup for received
 * streams and starts the client's real-time video. Each stream from that client is filtered and
 * decoded through FFmpeg on the thread that delivers it. When a picture is ready, message 0 goes
 * to a handler that draws the decoder bitmap scaled from mRectSrc into mRectDes. Surface callbacks
 * pause and resume feeding and drawing, and detaching frees the native decoder.
 */
package www.glinkwin.com.glink.realvideo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import www.glinkwin.com.glink.decoder.FFmpeg;
import www.glinkwin.com.glink.ssudp.SSUDPClient;
import www.glinkwin.com.glink.ssudp.SSUDPClientGroup;
import www.glinkwin.com.glink.ssudp.SSUDPConst;

@SuppressWarnings("deprecation")
public class SYWRealVideoView extends SurfaceView implements SurfaceHolder.Callback {

	boolean isExit = false;
	SurfaceHolder holder;
	public int mScreenWidth, mScreenHeight;
	FFmpeg mDecoder;
	
	private Rect mRectSrc;
	private Rect mRectDes;
	
	private SSUDPClient mClient;
	private Handler UIhandelr;
	private Handler handler;
	/**
	 * True while waiting for a keyframe: delta frames are dropped until a keyframe has been fed
	 * in, and a decode error sets it true again.
	 */
	private Boolean findidr;
	
	public SYWRealVideoView(Context context, SSUDPClient client, int w, int h) {		
		super(context);
		detectOpenGLES20(context);
		
		// The decoder starts at 1280×720; the real size is taken up when the stream reports a size
		// change, which also calls viewAdjust.
		mDecoder = new FFmpeg(1280, 720);
		
		mClient = client;
		mScreenWidth = w;
		mScreenHeight = h;
		mRectSrc = new Rect(0, 0, mDecoder.videow, mDecoder.videoh);
		mRectDes = new Rect();
		viewAdjust(w, h);
		
		holder = getHolder();
		holder.addCallback(this);
		findidr = true;
		
		// Made with the no-argument Handler constructor, so it runs on the looper of the thread
		// that builds the view; drawing is posted here because decoding runs on the stream thread.
		UIhandelr = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 0:
					if (!isExit) {
						Canvas canvas = holder.lockCanvas(null);
						if (canvas != null) {
							Paint p = new Paint();
							if (p != null) {
								p.setAntiAlias(true);
								p.setStyle(Paint.Style.FILL);
								if (mDecoder.bitmap != null) {
									canvas.drawBitmap(mDecoder.bitmap, mRectSrc, mRectDes, p);
								}
							}
							holder.unlockCanvasAndPost(canvas);
						}
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		handler = null;
		SSUDPClientGroup.getInstance().addOnStreamRecvedListener(mOnStreamRecvedListener);
		mClient.realVideoStart();
	}
	
	/**
	 * Reports whether the device's required GL ES version is at least 2.0 (0x20000), and logs the
	 * value in hex.
	 */
	public static boolean detectOpenGLES20(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		Log.i("detectOpenGLES20", String.format("%x", info.reqGlEsVersion));
		return (info.reqGlEsVersion >= 0x20000);
	}
	

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A surface made again, e.g. back from the background, is fed and drawn again.
		isExit = false;
		SSUDPClientGroup.getInstance().addOnStreamRecvedListener(mOnStreamRecvedListener);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Keeps later draw messages from locking a canvas on a destroyed surface, and stops decoding
		// until the surface is made again.
		isExit = true;
		SSUDPClientGroup.getInstance().removeOnStreamRecvedListener(mOnStreamRecvedListener);
		if (handler != null) {
			mClient.unregisterMsgHandle(handler);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The view is gone, and with it its surface: the native decoder is freed, once a decode
		// still running on the link thread is done with it.
		synchronized (mDecoder) {
			mDecoder.destroy();
		}
	}
	
	/**
	 * Fits the video inside the screen, keeping its aspect ratio, and centres it: a landscape
	 * screen scales by height, a portrait one by width. Example: a 1080×1920 screen and 1280×720
	 * video give scale 0.84375 and a 1080×607 picture (607.5 cut down), placed at top (1920-607)/2
	 * = 656.
	 */
	public void viewAdjust(int w, int h) {
		double scale = 1;
		mRectSrc.right = mDecoder.videow;
		mRectSrc.bottom = mDecoder.videoh;
		mScreenWidth = w;
		mScreenHeight = h;
		
		if (mScreenWidth > mScreenHeight) {
			scale = (double)mScreenHeight/(double)mDecoder.videoh;
		} else {
			scale = (double)mScreenWidth/(double)mDecoder.videow;
		}
				
		int neww, newh;
		neww = (int) ((double)mDecoder.videow * scale);
		newh = (int) ((double)mDecoder.videoh * scale);
		mRectDes.left = (mScreenWidth - neww) / 2;
		mRectDes.top = (mScreenHeight - newh) / 2;
		mRectDes.right = mRectDes.left + neww;
		mRectDes.bottom = mRectDes.top + newh;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private void messageProcess(Message msg) {
		Bundle retbundle = msg.getData();
		switch(msg.what) {
		case SSUDPConst.SSUDP_MSG_STREAM://视频流
			byte[] Stream = retbundle.getByteArray("stream");
			decoderStream(Stream);
			break;
		}
	}

	private SSUDPClientGroup.OnStreamRecvedListener mOnStreamRecvedListener = new SSUDPClientGroup.OnStreamRecvedListener() {
		@Override
		public void OnStreamRecved(SSUDPClient client) {
			// Streams for other clients are ignored. Keyframes always pass, the two delta types
			// pass only after a keyframe, and every other type is dropped.
			if (client == mClient) {
				switch (client.stream.type) {
				case SSUDPConst.TAGID_VIDEO_KEYFRAME:
					break;
				case SSUDPConst.TAGID_VIDEO_FRAME:
				case SSUDPConst.TAGID_VIDEO:
					if (findidr == true) {
						return ;
					}
					break;
				default:
					return ;
				}
					
				if (client.stream.length > 0) {
					findidr = false;
					// The buffer carries a 4-byte header before the payload, so the end offset is
					// length + 4.
					decoderFrame(client.stream.buffer, client.stream.length + 4);
				}
			}
		}
	};
	
	private int decoderFrame(byte[] frame, int len) {
		// size is an absolute offset that starts just past the header; each turn strips the
		// decoder's tag byte. The loop ends when the offset equals len exactly, or on an error,
		// after which decoding waits for the next keyframe.
		for (int size=4; size != len; size &= 0xffffff) {
			size = mDecoder.decoder(frame, size, len);
			if (size == -1) {
				findidr = true;
				break;
			}
			
			if ((size&0xff000000) == 0x02000000) {
				viewAdjust(mScreenWidth, mScreenHeight);
			}			
			else if ((size&0xff000000) == 0x01000000) {
				if (UIhandelr != null) {
					UIhandelr.sendEmptyMessage(0);
				}
			}
		}
		return 0;
	}
	
	private int decoderStream(byte[] Stream) {
		int len;
		int type = Stream[0];
		
		// Applies the same filtering as the listener to a stream passed in a Message bundle under
		// "stream"; the type comes from byte 0 and the length from SSUDPClient.getStreamLength.
		len = SSUDPClient.getStreamLength(Stream);
		
		switch (type) {
		case SSUDPConst.TAGID_VIDEO_KEYFRAME:
			break;
		case SSUDPConst.TAGID_VIDEO_FRAME:
		case SSUDPConst.TAGID_VIDEO:
			if (findidr == true) {
				return 0;
			}
			break;
		default:
			return 0;
		}
		
		if (len > 0)  {
			findidr = false;
			decoderFrame(Stream, len + 4);
		}
		return 0;
	}
}
