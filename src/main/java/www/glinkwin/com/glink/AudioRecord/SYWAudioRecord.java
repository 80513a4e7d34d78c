/*
 * Captures microphone audio in 20 ms frames of mono 16-bit PCM on a background thread and hands
 * each frame to SSUDPVoip.Encoder. The constructor opens a voice-communication recorder and, where
 * the platform has one, an echo canceller on its session. startVoip starts recording and the
 * thread. pause stops or restarts the microphone and wakes the thread through this object's
 * monitor. destroy ends the thread before releasing the recorder and canceller.
 */
package www.glinkwin.com.glink.AudioRecord;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;

import www.glinkwin.com.glink.ssudp.SSUDPVoip;

/**
 * 对讲录音: 8K 单声道 16 位, 每 20 ms 一帧交给 SSUDPVoip 编码发送
 */
public class SYWAudioRecord {

	// The platform echo canceller on the microphone's session; AudioPlay plays in that session.
	public static AcousticEchoCanceler mAec;

	private AudioRecord mRecord;
	private SSUDPVoip mVoip;
	private Thread mThread;
	private int mFrame;
	private boolean mPause;
	private volatile boolean mRun;

	public SYWAudioRecord(int sampleRate) {
		// One frame is a fiftieth of a second: at 8000 Hz that is 160 samples.
		mFrame = sampleRate / 50;
		int size = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// The buffer holds at least eight frames (160 ms at 8000 Hz), even when the platform
		// minimum is smaller.
		mRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(size, mFrame * 8));
		mAec = AcousticEchoCanceler.isAvailable() ? AcousticEchoCanceler.create(mRecord.getAudioSessionId()) : null;
	}

	public int getAudioSessionId() {
		return mRecord.getAudioSessionId();
	}

	public void startVoip(SSUDPVoip voip) {
		mVoip = voip;
		mRun = true;
		mRecord.startRecording();
		mThread = new Thread() {
			@Override
			public void run() {
				short[] pcm = new short[mFrame];
				while (mRun) {
					synchronized (SYWAudioRecord.this) {
						// The thread sleeps while paused. pause(false) and destroy both notify it,
						// and an interrupt ends it.
						while (mPause && mRun) {
							try {
								SYWAudioRecord.this.wait();
							} catch (InterruptedException e) {
								return;
							}
						}
					}
					if (!mRun) {
						break;
					}
					int n = mRecord.read(pcm, 0, mFrame);
					// The flags are checked again because pause or destroy may have run during the
					// blocking read; a frame read at that moment is dropped.
					if (n > 0 && !mPause && mRun) {
						mVoip.Encoder(pcm, n);
					}
				}
			}
		};
		mThread.start();
	}

	/**
	 * 暂停时关闭麦克风
	 */
	public synchronized void pause(boolean flag) {
		// Repeating the current state does nothing, so stop or startRecording is never called
		// twice in a row.
		if (flag == mPause) {
			return;
		}
		mPause = flag;
		if (flag) {
			mRecord.stop();
		} else {
			mRecord.startRecording();
		}
		notifyAll();
	}

	public void destroy() {
		synchronized (this) {
			// Cleared under the lock so a thread waiting in pause sees it when it wakes. join then
			// waits for the read loop to end before the recorder is released.
			mRun = false;
			notifyAll();
		}
		if (mThread != null) {
			try {
				mThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mRecord.release();
		if (mAec != null) {
			mAec.release();
			mAec = null;
		}
	}
}
