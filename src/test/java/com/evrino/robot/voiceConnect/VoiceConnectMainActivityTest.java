/*
 * Tests the sound-based Wi-Fi setup screen with a faked network called Home, a faked microphone
 * and captured speaker output. start() sets up the network state and the microphone source, builds
 * the screen and checks that it shows the SSID. The tests then play the credentials and either let
 * the microphone hear the robot's tone, which leads to the success page, or stay silent until a
 * one-minute timeout. heard() turns the captured PCM back into frames for comparison with frame().
 * robotAnswers and microphone are read and written across threads, which is why they are volatile.
 */
package com.evrino.robot.voiceConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.glinkwin.com.glink.ssudp.TestRobot.await;

import android.content.Context;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.draroro.sinvoice.Unicode;
import com.evrino.robot.Build;
import com.evrino.robot.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Wi-Fi setup by sound: the phone plays the network and its password, the robot answers with a tone. */
@RunWith(RobolectricTestRunner.class)
public class VoiceConnectMainActivityTest {
	/** What the microphone hears, in real time: the robot's 17 kHz answer while it is set. */
	volatile boolean robotAnswers;
	/**
	 * The controller is kept so that the lifecycle test can pause, stop, restart and resume the
	 * same screen.
	 */
	ActivityController<VoiceConnectMainActivity> controller;
	/** The microphone the screen last read. */
	volatile AudioRecord microphone;

	@After
	public void tearDown() {
		// The audio source and the track listeners are static, so they are cleared after each test
		// to keep one test's fake audio out of the next.
		ShadowAudioRecord.clearSource();
		ShadowAudioTrack.resetTest();
	}

	VoiceConnectMainActivity start() {
		Context context = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf(wifi).setConnectionInfo(info);
		ScanResult home = new ScanResult();
		home.SSID = "Home";
		home.capabilities = "[WPA2-PSK-CCMP][ESS]";
		shadowOf(wifi).setScanResults(Collections.singletonList(home));
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// On every read the screen makes, the source records that AudioRecord and fills the
		// requested samples with the tone or with silence.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audio, int offset, int size, boolean isBlocking) {
				microphone = record;
				for (int i = 0; i < size; i++)
					audio[offset + i] = (short) (robotAnswers ? 8000 * Math.cos(2 * Math.PI * 395 * i / 1024) : 0);
				try {
					// The source sleeps for as long as the samples would last, so 4410 samples
					// take 100 ms. This makes the fake microphone deliver audio in real time.
					Thread.sleep(size * 1000L / 44100);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
		controller = Robolectric.buildActivity(VoiceConnectMainActivity.class).setup();
		VoiceConnectMainActivity connect = controller.get();
		// The RSSI broadcast makes the screen read the network again. The looper is idled so that
		// the receiver runs before the SSID is checked.
		context.sendBroadcast(new android.content.Intent(WifiManager.RSSI_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Home", ((EditText) connect.findViewById(R.id.showconnect)).getText().toString());
		return connect;
	}

	/** A frame as the robot's decoder reads it: head, each character's code, check sequence. */
	static String frame(String head, String text) {
		// The character codes are appended to the head, so the check sequence added after the loop
		// covers the head and all the codes.
		for (String u : Unicode.string2Unicode(text))
			head += Unicode.unicode2playtxt(Unicode.Unicode_String2Unicode4(u));
		return head + Unicode.unicode2playtxt(Unicode.addFCS(head));
	}

	/**
	 * The frames of the played sound, read back by matching SinVoicePlayer's own tones: 50 ms
	 * (2205 samples) each, tone i at 1600 + 200 i Hz; 16 starts a frame, 17 ends it and 18 repeats
	 * the symbol before.
	 */
	static List<String> heard(ShortBuffer pcm) {
		// There are 19 reference tones of 2205 samples each, that is 50 ms at 44100 Hz. Tone 0 is
		// 1600 Hz and tone 18 is 1600 + 18 × 200 = 5200 Hz.
		short[][] tones = new short[19][2205];
		for (int i = 0; i < tones.length; i++) {
			double w = 2 * Math.PI * (1600 + i * 200) / 44100;
			for (int j = 0; j < 2205; j++)
				tones[i][j] = (short) (Math.sin(w * j) * 16000);
		}
		List<String> frames = new ArrayList<String>();
		StringBuilder text = null;
		short[] block = new short[2205];
		int last = -1;
		while (pcm.remaining() >= block.length) {
			pcm.get(block);
			int tone = 0;
			// Matching needs exact sample equality. A block that equals no reference tone ends
			// with tone set to 19 and is skipped.
			while (tone < tones.length && !Arrays.equals(block, tones[tone]))
				tone++;
			// A start tone opens a new frame and discards any unfinished one.
			if (tone == 16) {
				text = new StringBuilder();
			} else if (tone == 17 && text != null) {
				frames.add(text.toString());
				text = null;
			} else if (text != null && tone < tones.length) {
				// The repeat tone 18 leaves last unchanged, so the previous digit is appended
				// again. For example, tones 1 then 18 decode to 11.
				if (tone < 16)
					last = tone;
				text.append("0123456789ABCDEF".charAt(last));
			}
		}
		return frames;
	}

	@Test
	public void theNetworkIsPlayedAsSoundAndTheRobotsToneLeadsToSuccess() throws Exception {
		VoiceConnectMainActivity connect = start();
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			// Capture stops at 3,000,000 bytes. heard() reads that as 1,500,000 16-bit samples,
			// about 34 s at 44100 Hz.
			if (played.size() < 3000000)
				played.write(data, 0, data.length);
		});
		((EditText) connect.findViewById(R.id.play_text)).setText("pass 1122");
		connect.findViewById(R.id.start_play).performClick();
		ViewPager pages = (ViewPager) connect.findViewById(R.id.viewpager);
		// Starting play moves the pager to page 1 straight away.
		assertEquals(1, pages.getCurrentItem());
		await(() -> played.size() >= 3000000);
		// The robot's tone is switched on only after enough sound has been captured. The tone
		// should then advance the screen to the success page 3.
		robotAnswers = true;
		await(() -> pages.getCurrentItem() == 3);
		assertEquals(3, pages.getCurrentItem());
		connect.findViewById(R.id.voice_connect_success_btn).performClick();
		// The success button closes the screen with result code 10002. The microphone is released
		// afterwards and asynchronously, which is why the test waits for its state to change.
		assertEquals(10002, shadowOf(connect).getResultCode());
		assertTrue(connect.isFinishing());
		await(() -> microphone.getState() == AudioRecord.STATE_UNINITIALIZED);
		assertEquals(AudioRecord.STATE_UNINITIALIZED, microphone.getState());

		List<String> heard = heard(ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer());
		// The first two frames carry the SSID under head A103 and the password under head A2.
		assertEquals(Arrays.asList(frame("A103", "Home"), frame("A2", "pass 1122")), heard.subList(0, 2));
	}

	@Test
	public void withoutTheRobotsToneTheSetupFailsAfterAMinuteAndCanBeTriedAgain() throws Exception {
		VoiceConnectMainActivity connect = start();
		connect.findViewById(R.id.start_play).performClick();
		ViewPager pages = (ViewPager) connect.findViewById(R.id.viewpager);
		// The timeout fires at 60 s. At 59 s the screen is still on page 1, and one more second
		// moves it to page 2. Try again then returns to page 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals(1, pages.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, pages.getCurrentItem());
		connect.findViewById(R.id.voice_communication_try_again).performClick();
		assertEquals(0, pages.getCurrentItem());
	}

	@Test
	public void leftDuringTheCommandPromptTheScreenMayDimAndOnReturnTheCommandCanBeSentAgain() throws Exception {
		// Build.lan is static, so it is set to CN only for this test and restored in the finally
		// block. Every media source is given a 1000 ms duration with no preparation delay, so
		// prompts can play to their end.
		String lan = Build.lan;
		Build.lan = "CN";
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		try {
			VoiceConnectMainActivity connect = start();
			ViewPager pages = (ViewPager) connect.findViewById(R.id.viewpager);
			View command = connect.send_command.findViewById(R.id.tv_send_command);
			connect.findViewById(R.id.start_play).performClick();
			command.performClick();
			// Leaving the screen while the prompt plays must release the wake lock. After
			// returning, the lock is held again, start goes straight to page 4, and the
			// send-command button can be clicked again.
			controller.pause().stop();
			assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			controller.restart().resume();
			assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
			connect.findViewById(R.id.start_play).performClick();
			assertEquals(4, pages.getCurrentItem());
			assertTrue(command.isClickable());
		} finally {
			Build.lan = lan;
		}
	}
}
