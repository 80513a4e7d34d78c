package www.glinkwin.com.glink.ssudp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static www.glinkwin.com.glink.ssudp.TestRobot.await;
import static www.glinkwin.com.glink.ssudp.TestRobot.command;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import robot.Robot;
import www.glinkwin.com.glink.decoder.FFmpeg;

@RunWith(RobolectricTestRunner.class)
public class RobotLinkTest {
	static final String STORY = "/mnt/UDISK/sdmmc/usr/../../../sdcard/story";

	/** Collects the {handle, code} of each link event posted to the main looper. */
	static class Events extends Handler {
		final List<int[]> seen = new ArrayList<int[]>();

		Events() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SSUDPConst.SSUDP_MSG_EVENT)
				seen.add(new int[] {msg.arg1, msg.arg2});
		}

		boolean has(SSUDPClient client, int code) {
			for (int[] e : seen)
				if (e[0] == client.gObj && e[1] == code)
					return true;
			return false;
		}
	}

	@Test
	public void clientConnectsAndPrivateCommandsGetTheRobotsComputedReplies() throws Exception {
		Events events = new Events();
		SSUDPClient client = TestRobot.client(TestRobot.PWD, events);
		await(() -> events.has(client, SSUDPConst.SSUDP_EVENT_CONNECT_SUCCESS));
		assertTrue(events.has(client, SSUDPConst.SSUDP_EVENT_CONNECT_SUCCESS));
		assertTrue(client.getLinkSts() >= SSUDPConst.LKSTS_P2P_IDFOK);

		assertEquals("ok", command("vol_set_53"));
		assertEquals("53", command("vol_get"));
		assertEquals("cat: /none: No such file or directory Error", command("cat /none"));
	}

	@Test
	public void refusedPasswordGivesNoLinkAndCommandsGiveError() throws Exception {
		Events events = new Events();
		SSUDPClient client = TestRobot.client("wrong", events);
		await(() -> events.has(client, SSUDPConst.SSUDP_EVENT_PWD_ERROR));
		assertTrue(events.has(client, SSUDPConst.SSUDP_EVENT_PWD_ERROR));
		assertFalse(client.isConnected);
		assertEquals(0, client.pcsLink);

		assertEquals("Error", command("vol_get"));
		SSUDPClientGroup.getInstance().deleteClient(client);
	}

	@Test
	public void discoveryFindsTheRobotsCid() throws Exception {
		TestRobot.robot();
		Context context = RuntimeEnvironment.getApplication();
		Shadows.shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		assertEquals(0, SSUDPClient.discoverOpen(context));
		byte[] cid = new byte[32];
		int found = -1;
		for (int i = 0; i < 10 && found != 0; i++) {
			SSUDPClient.discoverScan();
			found = SSUDPClient.discoverResult(cid);
		}
		SSUDPClient.discoverClose();
		assertEquals(0, found);
		assertEquals(TestRobot.CID, new String(cid).substring(0, 16));
	}

	@Test
	public void filesGoUpAreListedComeDownAndAreRemoved() throws Exception {
		SSUDPFtp ftp = new SSUDPFtp(TestRobot.connected());
		LinkedBlockingQueue<Integer> done = new LinkedBlockingQueue<Integer>();
		SSUDPFtp.OnProgressChangeListener progress = (status, percent) -> {
			if (status != 0)
				done.add(status);
		};
		byte[] data = new byte[40000];
		new Random(1).nextBytes(data);
		File local = File.createTempFile("tale", ".mp3"), copy = File.createTempFile("copy", ".mp3");
		Files.write(local.toPath(), data);

		assertEquals(0, ftp.uploadFile(local.getPath(), STORY + "/tale.mp3", 1, progress));
		assertEquals(1, (int) done.poll(10, TimeUnit.SECONDS));
		assertEquals("[..:dir, tale.mp3:40000]", list(ftp));

		assertEquals(0, ftp.downLoadFile(copy.getPath(), STORY + "/tale.mp3", data.length, progress));
		assertEquals(1, (int) done.poll(10, TimeUnit.SECONDS));
		assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
		assertEquals(0, ftp.downLoadFile(copy.getPath(), STORY + "/none.mp3", 1, progress));
		assertEquals(-1, (int) done.poll(10, TimeUnit.SECONDS));

		assertEquals(0, ftp.deleteFile("/mnt/sdcard/story/tale.mp3"));
		assertEquals("[..:dir]", list(ftp));
		ftp.destroy();
	}

	static String list(SSUDPFtp ftp) throws InterruptedException {
		LinkedBlockingQueue<Object> entries = new LinkedBlockingQueue<Object>();
		ftp.lsdir(STORY, (status, file) -> entries.add(file == null ? status : file.name + ":" + (file.isdir == 1 ? "dir" : file.fsize)));
		List<Object> names = new ArrayList<Object>();
		for (Object e = entries.poll(10, TimeUnit.SECONDS); e instanceof String; e = entries.poll(10, TimeUnit.SECONDS))
			names.add(e);
		await(() -> !ftp.isBusy());
		return names.toString();
	}

	@Test
	public void liveVideoDecodesToPicturesOfTheRequestedSize() throws Exception {
		SSUDPClient client = TestRobot.connected();
		LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<byte[]>();
		SSUDPClientGroup.OnStreamRecvedListener video = c -> {
			if (c == client && (c.stream.type == 0x0e || c.stream.type == 0x0f || c.stream.type == (byte) 0xae))
				frames.add(java.util.Arrays.copyOf(c.stream.buffer, c.stream.length + 4));
		};
		SSUDPClientGroup.getInstance().addOnStreamRecvedListener(video);
		FFmpeg decoder = new FFmpeg(1280, 720);

		client.setVideoResolution(1280, 720);
		client.realVideoStart();
		byte[] frame = frames.poll(5, TimeUnit.SECONDS);
		assertEquals(0x0e, frame[0]);
		assertEquals(0x01000000 | frame.length, decoder.decoder(frame, 4, frame.length));

		client.setVideoResolution(1920, 1080);
		client.getVideoResolution();
		while ((frame = frames.poll(5, TimeUnit.SECONDS))[0] != (byte) 0xae)
			;
		assertEquals(1920, width(frame));
		while (width(frame = frames.poll(5, TimeUnit.SECONDS)) != 1920)
			;
		assertEquals(0x02000000 | 4, decoder.decoder(frame, 4, frame.length));
		assertEquals(1920, decoder.videow);
		assertEquals(1080, decoder.videoh);
		assertEquals(0x01000000 | frame.length, decoder.decoder(frame, 4, frame.length));
		assertEquals(-1, decoder.decoder(frame, 4, frame.length - 1));

		client.realVideoStop();
		int late = 0;
		while (frames.poll(1, TimeUnit.SECONDS) != null && late < 25)
			late++;
		assertTrue(late < 25);
		SSUDPClientGroup.getInstance().removeOnStreamRecvedListener(video);
		decoder.destroy();
	}

	static int width(byte[] frame) {
		return frame[4] & 0xff | (frame[5] & 0xff) << 8;
	}

	@Test
	public void voiceComesFromTheRobotAndTheMicrophoneReachesIt() throws Exception {
		SSUDPClient client = TestRobot.connected();
		SSUDPVoip voip = new SSUDPVoip(client);
		LinkedBlockingQueue<Integer> samples = new LinkedBlockingQueue<Integer>();
		SSUDPClientGroup.OnChannelRecvedListener sound = c -> {
			if (c == client && c.packet.channel == 0)
				samples.add(voip.Decoder(c.packet.buffer, c.packet.length, new short[1024]));
		};
		SSUDPClientGroup.getInstance().addOnChannelRecvedListener(sound);

		voip.setRemoteAudioEnable(true);
		assertEquals(160, (int) samples.poll(5, TimeUnit.SECONDS));
		voip.setRemoteAudioEnable(false);
		SSUDPClientGroup.getInstance().removeOnChannelRecvedListener(sound);

		Robot robot = TestRobot.robot();
		int before = robot.micSamples;
		voip.syncVoipTokenid();
		await(() -> voip.Encoder(new short[320], 320) == 320 && robot.micSamples > before);
		assertTrue(robot.micSamples > before);
	}
}
