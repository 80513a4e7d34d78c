package com.draroro.sinvoice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;

/**
 * Hears the tones SinVoicePlayer plays. Each 10 ms block of the microphone is matched against
 * every tone (Goertzel); a tone that holds most of the block's power for three blocks in a row,
 * and differs from the tone taken before, is taken: start, a symbol, "same as before" or end.
 */
public class SinVoiceRecognition {
	private static final String TAG = "SinVoiceRecognition";
	private static final int BLOCK = SinVoicePlayer.SAMPLE_RATE / 100;

	private String mCodebook;
	private Listener mListener;
	private volatile boolean mRunning;
	private Thread mThread;

	public interface Listener {
		void onRecognitionStart();

		void onRecognition(char ch);

		void onRecognitionEnd();
	}

	public SinVoiceRecognition(String codebook) {
		mCodebook = codebook;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public void start() {
		stop();
		mRunning = true;
		mThread = new Thread() {
			@Override
			public void run() {
				int size = Math.max(AudioRecord.getMinBufferSize(SinVoicePlayer.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT), BLOCK * 8);
				AudioRecord record = new AudioRecord(AudioSource.MIC, SinVoicePlayer.SAMPLE_RATE,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
				record.startRecording();
				LogHelper.d(TAG, "recognition start");
				short[] block = new short[BLOCK];
				int n = mCodebook.length();
				int tone = -1, run = 0, taken = -1, last = -1;
				boolean inText = false;
				while (mRunning) {
					for (int got = 0; got < BLOCK && mRunning; ) {
						int r = record.read(block, got, BLOCK - got);
						if (r < 0) {
							mRunning = false;
						} else {
							got += r;
						}
					}
					int t = detect(block, n + 3);
					run = (t == tone) ? run + 1 : 1;
					tone = t;
					if (run != 3 || t < 0 || t == taken || mListener == null) {
						continue;
					}
					taken = t;
					if (t == n) {
						inText = true;
						last = -1;
						mListener.onRecognitionStart();
					} else if (inText && t == n + 1) {
						inText = false;
						mListener.onRecognitionEnd();
					} else if (inText) {
						if (t < n) {
							last = t;
						}
						if (last >= 0) {
							mListener.onRecognition(mCodebook.charAt(last));
						}
					}
				}
				record.stop();
				record.release();
			}
		};
		mThread.start();
	}

	public void stop() {
		mRunning = false;
		if (mThread != null) {
			try {
				mThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mThread = null;
		}
	}

	/**
	 * 返回占本块功率一半以上的音调序号, 没有则 -1
	 */
	private static int detect(short[] block, int tones) {
		double energy = 0;
		for (short s : block) {
			energy += (double) s * s;
		}
		if (energy < BLOCK * 1e5) {
			return -1;
		}
		int best = -1;
		double bestPower = 0;
		for (int i = 0; i < tones; i++) {
			double coeff = 2 * Math.cos(2 * Math.PI * (SinVoicePlayer.FREQ_BASE + i * SinVoicePlayer.FREQ_STEP)
					/ SinVoicePlayer.SAMPLE_RATE);
			double s1 = 0, s2 = 0;
			for (short s : block) {
				double s0 = s + coeff * s1 - s2;
				s2 = s1;
				s1 = s0;
			}
			double power = s1 * s1 + s2 * s2 - coeff * s1 * s2;
			if (power > bestPower) {
				bestPower = power;
				best = i;
			}
		}
		return 2 * bestPower / (BLOCK * energy) > 0.5 ? best : -1;
	}
}
