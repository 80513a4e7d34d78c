package com.draroro.sinvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/** Sound pairing: what the phone plays is heard back as the same frames. */
@RunWith(RobolectricTestRunner.class)
public class SinVoiceTest {
	private static final String CODEBOOK = "0123456789ABCDEF";

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
		ShadowAudioTrack.resetTest();
	}

	/** Builds a frame as VoiceConnectMainActivity.startSendVoice does. */
	private static String frame(String head, String text) {
		String txt = head;
		for (String u : Unicode.string2Unicode(text)) {
			txt += Unicode.unicode2playtxt(Unicode.Unicode_String2Unicode4(u));
		}
		return txt + Unicode.unicode2playtxt(Unicode.addFCS(txt));
	}

	@Test
	public void playedFramesAreRecognisedBack() throws Exception {
		String ssidFrame = frame("A103", "Home-网络 2.4G");
		String pwdFrame = frame("A2", "pass 1122 \u00e9!");

		final ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
		final CountDownLatch playEnd = new CountDownLatch(1);
		SinVoicePlayer player = new SinVoicePlayer(CODEBOOK);
		player.setListener(new SinVoicePlayer.Listener() {
			public void onPlayStart() {}

			public void onPlayEnd() {
				playEnd.countDown();
			}
		});
		player.play(ssidFrame, pwdFrame, false, 200);
		assertTrue(playEnd.await(20, TimeUnit.SECONDS));

		final ShortBuffer pcm = ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
				int n = Math.min(size, pcm.remaining());
				pcm.get(audioData, offset, n);
				Arrays.fill(audioData, offset + n, offset + size, (short) 0);
				return size;
			}
		});
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch twoFrames = new CountDownLatch(2);
		final StringBuilder text = new StringBuilder();
		SinVoiceRecognition recognition = new SinVoiceRecognition(CODEBOOK);
		recognition.setListener(new SinVoiceRecognition.Listener() {
			public void onRecognitionStart() {
				text.setLength(0);
			}

			public void onRecognition(char ch) {
				text.append(ch);
			}

			public void onRecognitionEnd() {
				heard.add(text.toString());
				twoFrames.countDown();
			}
		});
		recognition.start();
		twoFrames.await(20, TimeUnit.SECONDS);
		recognition.stop();

		assertEquals(Arrays.asList(ssidFrame, pwdFrame), heard);
	}
}
