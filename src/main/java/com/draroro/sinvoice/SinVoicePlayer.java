package com.draroro.sinvoice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays text as tones, 44.1 kHz 16-bit mono: a start tone, one tone per codebook symbol, then an
 * end tone, each SYMBOL samples long. Tone i is FREQ_BASE + i * FREQ_STEP Hz: i < n (the codebook
 * size) for symbol i, n for start, n + 1 for end and n + 2 for "same as before", which replaces a
 * symbol equal to the one before it, so that no two tones in a row are the same.
 */
public class SinVoicePlayer {
	private static final String TAG = "SinVoicePlayer";
	static final int SAMPLE_RATE = 44100;
	static final int SYMBOL = 2205; // 50 ms, a whole number of periods of every tone
	static final int FREQ_BASE = 1600;
	static final int FREQ_STEP = 200;

	private String mCodebook;
	private Listener mListener;
	private volatile boolean mPlaying;
	private Thread mThread;

	public interface Listener {
		void onPlayStart();

		void onPlayEnd();
	}

	public SinVoicePlayer(String codebook) {
		mCodebook = codebook;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	/**
	 * 播放两段文字, 每段后静音 muteInterval 毫秒; repeat 为真时循环直到 stop
	 */
	public void play(final String text1, final String text2, final boolean repeat, final int muteInterval) {
		stop();
		mPlaying = true;
		mThread = new Thread() {
			@Override
			public void run() {
				int size = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT), SYMBOL * 2);
				AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
				track.play();
				LogHelper.d(TAG, "play start");
				if (mListener != null) {
					mListener.onPlayStart();
				}
				do {
					playText(track, text1, muteInterval);
					playText(track, text2, muteInterval);
				} while (repeat && mPlaying);
				track.stop();
				track.release();
				if (mListener != null) {
					mListener.onPlayEnd();
				}
			}
		};
		mThread.start();
	}

	public void stop() {
		mPlaying = false;
		if (mThread != null) {
			try {
				mThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mThread = null;
		}
	}

	private void playText(AudioTrack track, String text, int muteInterval) {
		int n = mCodebook.length();
		byte[] pcm = new byte[SYMBOL * 2];
		int last = -1, lastTone = -1;
		writeTone(track, pcm, n);
		for (int i = 0; i < text.length() && mPlaying; i++) {
			int index = mCodebook.indexOf(text.charAt(i));
			if (index < 0) {
				continue;
			}
			lastTone = (index == last && lastTone != n + 2) ? n + 2 : index;
			last = index;
			writeTone(track, pcm, lastTone);
		}
		writeTone(track, pcm, n + 1);
		java.util.Arrays.fill(pcm, (byte) 0);
		for (int t = 0; t < muteInterval && mPlaying; t += SYMBOL * 1000 / SAMPLE_RATE) {
			track.write(pcm, 0, pcm.length);
		}
	}

	private void writeTone(AudioTrack track, byte[] pcm, int tone) {
		double w = 2 * Math.PI * (FREQ_BASE + tone * FREQ_STEP) / SAMPLE_RATE;
		for (int i = 0; i < SYMBOL; i++) {
			short s = (short) (Math.sin(w * i) * 16000);
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		track.write(pcm, 0, pcm.length);
	}
}
