package www.glinkwin.com.glink.SYWMedia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 录像文件: 把 H.264 视频帧原样写入 AVI (RIFF) 文件。writeHeader 留出文件头并写入,
 * writeFrame 追加 "00dc" 块, Close 写入索引 idx1 并按帧数和时长改写文件头。
 */
public class SYWMediaRecord {

	// hdrl (avih, strl: strh, strf) ends here; a JUNK chunk fills the header up to the movi list.
	private static final int HDRL_END = 212;

	private RandomAccessFile mFile;
	private ByteArrayOutputStream mIndex = new ByteArrayOutputStream();
	private int mHeadLen;
	private long mMoviEnd;
	private int mFrames;
	private int mMaxSize;
	private long mStart;

	public SYWMediaRecord(String fullPath) {
		try {
			mFile = new RandomAccessFile(fullPath, "rw");
			mFile.setLength(0);
		} catch (IOException e) {
			mFile = null;
		}
	}

	/**
	 * 文件头占 len 字节 (至少 232), 成功返回 0
	 */
	public int writeHeader(byte[] buf, int off, int len) {
		if (mFile == null || len < HDRL_END + 20) {
			return -1;
		}
		try {
			mFile.write(buf, off, len);
			mHeadLen = len;
			mMoviEnd = len;
			mStart = System.currentTimeMillis();
			writeAviHeader();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * streamtype 3 为关键帧, 失败返回 -1
	 */
	public int writeFrame(byte[] buf, int off, int len, int streamtype) {
		if (mFile == null || mHeadLen == 0) {
			return -1;
		}
		try {
			mFile.seek(mMoviEnd);
			mFile.write(chunk("00dc", len).array(), 0, 8);
			mFile.write(buf, off, len);
			if ((len & 1) != 0) {
				mFile.write(0);
			}
			mIndex.write(chunk("00dc", streamtype == 3 ? 0x10 : 0).putInt((int) (mMoviEnd - mHeadLen + 4)).putInt(len).array());
			mMoviEnd = mFile.getFilePointer();
			mFrames++;
			mMaxSize = Math.max(mMaxSize, len);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public void Close() {
		if (mFile == null) {
			return;
		}
		try {
			if (mHeadLen != 0) {
				mFile.seek(mMoviEnd);
				mFile.write(chunk("idx1", mIndex.size()).array(), 0, 8);
				mFile.write(mIndex.toByteArray());
				mFile.setLength(mFile.getFilePointer());
				writeAviHeader();
			}
			mFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mFile = null;
	}

	private static ByteBuffer chunk(String id, int size) {
		ByteBuffer b = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
		b.put(id.getBytes()).putInt(size);
		return b;
	}

	private void writeAviHeader() throws IOException {
		long ms = Math.max(1, System.currentTimeMillis() - mStart);
		int usPerFrame = mFrames > 0 ? (int) (ms * 1000 / mFrames) : 40000;
		ByteBuffer h = ByteBuffer.allocate(mHeadLen).order(ByteOrder.LITTLE_ENDIAN);
		h.put("RIFF".getBytes()).putInt((int) mFile.length() - 8).put("AVI ".getBytes());
		h.put("LIST".getBytes()).putInt(HDRL_END - 20).put("hdrl".getBytes());
		// avih: µs per frame, max bytes/s, padding, flags (has index), frames, initial, streams, buffer, w, h
		h.put("avih".getBytes()).putInt(56).putInt(usPerFrame).putInt(0).putInt(0).putInt(0x10).putInt(mFrames)
				.putInt(0).putInt(1).putInt(mMaxSize).putInt(0).putInt(0).put(new byte[16]);
		h.put("LIST".getBytes()).putInt(HDRL_END - 96).put("strl".getBytes());
		// strh: type, handler, flags, priority+language, initial, scale, rate (rate/scale = fps), start, length, buffer, quality, sample size, frame
		h.put("strh".getBytes()).putInt(56).put("vids".getBytes()).put("H264".getBytes()).putInt(0).putInt(0).putInt(0)
				.putInt(usPerFrame).putInt(1000000).putInt(0).putInt(mFrames).putInt(mMaxSize).putInt(-1).putInt(0)
				.put(new byte[8]);
		// strf: BITMAPINFOHEADER; the size is left to the stream's own parameter sets
		h.put("strf".getBytes()).putInt(40).putInt(40).putInt(0).putInt(0).putShort((short) 1).putShort((short) 24)
				.put("H264".getBytes()).put(new byte[20]);
		h.put("JUNK".getBytes()).putInt(mHeadLen - HDRL_END - 20);
		h.position(mHeadLen - 12);
		h.put("LIST".getBytes()).putInt((int) (mMoviEnd - mHeadLen + 4)).put("movi".getBytes());
		mFile.seek(0);
		mFile.write(h.array());
	}
}
