/*
 * Keeps one process-wide player that plays 16-bit mono PCM through a voice-call AudioTrack.
 * getSingleton must be given the recorder before open is called, because open builds the track in
 * that recorder's audio session. The calls must come in the order open, play, sendAudio. Calling
 * open again releases the old track first.
 */
package www.glinkwin.com.glink.AudioPlay;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.AcousticEchoCanceler;

import www.glinkwin.com.glink.AudioRecord.SYWAudioRecord;

/**
 * 播放机器人传来的声音 (解码后的 16 位单声道 PCM)。与对讲录音同一个音频会话,
 * 使系统的回声消除能去掉扬声器的声音。
 */
public class AudioPlay {

	private static AudioPlay mAudioPlay;

	private SYWAudioRecord mRecord;
	private AudioTrack mTrack;
	private AcousticEchoCanceler mAec;

	public static synchronized AudioPlay getSingleton(SYWAudioRecord rec) {
		if (mAudioPlay == null) {
			mAudioPlay = new AudioPlay();
		}
		// Replaced on every call, so open uses the session of the most recently given recorder.
		mAudioPlay.mRecord = rec;
		return mAudioPlay;
	}

	public synchronized void open(int sampleRate) {
		if (mTrack != null) {
			mTrack.release();
		}
		int size = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// The buffer is twice the platform minimum. The track shares the microphone's session id,
		// so the echo canceller on that session sees this output.
		mTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size * 2, AudioTrack.MODE_STREAM, mRecord.getAudioSessionId());
	}

	public void setAec(AcousticEchoCanceler aec) {
		mAec = aec;
		if (mAec != null) {
			mAec.setEnabled(true);
		}
	}

	public synchronized void play() {
		mTrack.play();
	}

	public synchronized void sendAudio(short[] pcm, int samples) {
		byte[] buf = new byte[samples * 2];
		for (int i = 0; i < samples; i++) {
			// Low byte first, as ENCODING_PCM_16BIT expects: 0x1234 becomes the bytes 0x34, 0x12.
			buf[2 * i] = (byte) pcm[i];
			buf[2 * i + 1] = (byte) (pcm[i] >> 8);
		}
		mTrack.write(buf, 0, buf.length);
	}
}
