/*
 * Wraps a native decoder handle from the ssudp library and turns stream bytes into pictures,
 * written either into three YUV plane buffers or into an ARGB_8888 bitmap. Each native decode
 * returns a packed int: the low 24 bits are the next read offset and the top byte reports a
 * picture or a size change, or in the bitmap path a same-size reset. A result of -1 means failure
 * and resets the decoder. On a size change the new width and height are read back and the bitmap
 * is made again.
 */
package www.glinkwin.com.glink.decoder;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class FFmpeg {
	public static final int MSG_PICTURE_OK = 1;
	/**
	 * Native handle; destroy sets it to 0, so a second destroy does nothing.
	 */
	private int pobj;
	
	static {
		System.loadLibrary("ssudp");
	}
	
	public int videow;
	public int videoh;
	public Bitmap bitmap;
	public byte[] y_frame, u_frame, v_frame;
	
	
	private native int ffmpegNew(int width, int height);
	private native int ffmpegFree(int pObj);
	private native int ffmpegReset(int pObj, int video_width, int video_height);
	private native int ffmpegDecoderYUV(
			int pObj,		//解码器对象
			byte[] frame,	//流数据
			int ix,			//数据偏移位置
			int len,		//流数据长度
			byte[] y,		//输出的缓冲
			byte[] u,		//输出的缓冲
			byte[] v		//输出的缓冲
			);
	private native int ffmpegDecoder(int pObj, byte[] frame, int ix, int len, Bitmap bitmap);
	private native int ffmpegGetSize(int pObj);
	
	@Override
	protected void finalize(){
		Log.i("ffmpeg", "destroy");
	}
	
	public void destroy() {
		if (pobj != 0) {
			ffmpegFree(pobj);
			pobj = 0;
			if (bitmap != null &&! bitmap.isRecycled()){
				bitmap = null;
			}
		}
	}
	
	public FFmpeg(int w, int h) {
		videow = w;
		videoh = h;
		bitmap = Bitmap.createBitmap(videow, videoh, Bitmap.Config.ARGB_8888);
		pobj = ffmpegNew(videow, videoh);
		// The planes are sized for 1920×1080 whatever w and h are: Y holds 2,073,600 bytes, and U
		// and V a quarter of that each, 518,400.
		y_frame = new byte[1920*1080];
		u_frame = new byte[1920*1080/4];
		v_frame = new byte[1920*1080/4];
	}
	
	/**
	 * Decodes into the YUV buffers. Returns the new offset, tagged with
	 * 0x01000000 when a picture is ready or 0x02000000 when the size changed,
	 * or -1 on error.
	 */
	public int decoder(byte[] frame, int ix, int lens) {
		while (ix < lens) {
			int size;
			// Locked on this object, so a destroy made under the same lock, as the video view
			// does, cannot free the handle during a call.
			synchronized (this) {
				size = ffmpegDecoderYUV(pobj, frame, ix, lens,y_frame,u_frame,v_frame);
			}
			if (size == -1) {
				ffmpegReset(pobj, videow, videoh);
				return -1;
			}
			// Example: 0x01000123 gives offset 0x123 (291) and a finished picture; any other top
			// byte keeps looping from the new offset.
			ix = size & 0xffffff;
			switch (size&0xff000000) {
			case 0x01000000:
				return ix | 0x01000000;//正常解码出图
			case 0x02000000:
				bitmap.recycle();
				// Packed as width<<16 | height, so 0x050002D0 gives 1280×720.
				int pings=ffmpegGetSize(pobj);
        		videow=pings>>16;
            	videoh=pings&0xffff;
				bitmap = Bitmap.createBitmap(videow, videoh, Bitmap.Config.ARGB_8888);
				return ix | 0x02000000;//图像大小改变
			default:
				break;
			}
		}
		return ix;
	}
	
	/**
	 * Decodes into the bitmap and notifies the handler for each finished picture.
	 */
	public int decoder(byte[] frame, int lens, Handler handler) {
		// Starts at offset 0 and returns 0 once the whole buffer is used; arg1 of each picture
		// message carries the native handle.
		int size = 0;
		while (size < lens) {
			size = ffmpegDecoder(pobj, frame, size, lens, bitmap);
			if (size == -1) {
				ffmpegReset(pobj, videow, videoh);
				return -1;
			}
			switch (size&0xff000000) {
			case 0x00000000:
				size &= 0xffffff;
				break;
			case 0x01000000:
				size &= 0xffffff;
				//正常解码出图
				if (handler != null) {
					
					Message msg = handler.obtainMessage();
					msg.what = MSG_PICTURE_OK;
					msg.arg1 = pobj;
					handler.sendMessage(msg);
				}
				break;
			case 0x02000000:
				//图像大小改变
				bitmap.recycle();
				size &= 0xffffff;
				int pings=ffmpegGetSize(pobj);
        		videow=pings>>16;
            	videoh=pings&0xffff;
				bitmap = Bitmap.createBitmap(videow, videoh, Bitmap.Config.ARGB_8888);		
				break;
			case 0x03000000:
				size &= 0xffffff;
				//图像大小不变
				bitmap.recycle();
				bitmap = Bitmap.createBitmap(videow, videoh, Bitmap.Config.ARGB_8888);
				break;
			default:
				Log.i("ffmpeg", "unknow error");
				size &= 0xffffff;
				break;
			}			
		}
		return 0;
	}
}
