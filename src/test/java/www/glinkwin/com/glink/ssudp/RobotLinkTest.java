/*
 * Tests the robot link through TestRobot's robot: connecting with the right and a wrong password,
 * private commands and the replies they get, finding the robot's cid by discovery, keeping a
 * private reply to the client that sent the command, and choosing updates from a robot's info
 * text. Link events are collected by Events, and each test passes await the condition it then
 * asserts. All tests share TestRobot's robot and the SSUDPClientGroup instance, so some tests
 * delete their client and listener at the end.
 */
package www.glinkwin.com.glink.ssudp;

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

import java.util.ArrayList;
import java.util.List;

import www.glinkwin.com.glink.common.JCType;

@RunWith(RobolectricTestRunner.class)
public class RobotLinkTest {
	/** Collects the {handle, code} of each link event posted to the main looper. */
	static class Events extends Handler {
		/**
		 * Each entry is {arg1, arg2} of one event message, kept in arrival order.
		 */
		final List<int[]> seen = new ArrayList<int[]>();

		Events() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// arg1 is the client handle, compared with gObj in has; arg2 is the event code.
			if (msg.what == SSUDPConst.SSUDP_MSG_EVENT)
				seen.add(new int[] {msg.arg1, msg.arg2});
		}

		boolean has(SSUDPClient client, int code) {
			// Both handle and code must match, so events of other clients in the list do not
			// count.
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
		// A failing shell command's output comes back with " Error" appended.
		assertEquals("cat: /none: No such file or directory Error", command("cat /none"));
	}

	@Test
	public void refusedPasswordGivesNoLinkAndCommandsGiveError() throws Exception {
		Events events = new Events();
		SSUDPClient client = TestRobot.client("wrong", events);
		await(() -> events.has(client, SSUDPConst.SSUDP_EVENT_PWD_ERROR));
		assertTrue(events.has(client, SSUDPConst.SSUDP_EVENT_PWD_ERROR));
		assertFalse(client.isConnected);
		// pcsLink 0 with isConnected false: the refused password left no link.
		assertEquals(0, client.pcsLink);

		assertEquals("Error", command("vol_get"));
		// Removes the refused client from the group shared with later tests.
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
		// At most ten scans, stopping at the first discoverResult that returns 0.
		for (int i = 0; i < 10 && found != 0; i++) {
			SSUDPClient.discoverScan();
			found = SSUDPClient.discoverResult(cid);
		}
		SSUDPClient.discoverClose();
		assertEquals(0, found);
		// Only the first 16 of the 32 cid bytes are compared.
		assertEquals(TestRobot.CID, new String(cid).substring(0, 16));
	}

	@Test
	public void aPrivateReplyOnAnotherRobotsLinkIsDroppedAndTheLinkReadsOn() throws Exception {
		TestRobot.connected();
		SSUDPClient other = TestRobot.client(TestRobot.PWD, null);
		await(() -> other.isConnected);
		TestRobot.connected();
		int[] sizes = new int[1];
		SSUDPClientGroup.OnStreamRecvedListener replies = c -> {
			// Counts only 0xAE streams that arrive on other.
			if (c == other && c.stream.type == (byte) 0xAE)
				sizes[0]++;
		};
		SSUDPClientGroup.getInstance().addOnStreamRecvedListener(replies);
		byte[] command = new byte[4 + 7];
		// Header int with the text length 7 above the low byte and 0xAA in it: 7 << 8 | 0xAA =
		// 0x7AA.
		JCType.int2byte(7 << 8 | 0xAA, command, 0);
		System.arraycopy("vol_get".getBytes(), 0, command, 4, 7);
		other.send(command, command.length);
		other.getVideoResolution();
		await(() -> sizes[0] > 0);
		SSUDPClientGroup.getInstance().removeOnStreamRecvedListener(replies);
		SSUDPClientGroup.getInstance().deleteClient(other);
		// Exactly one reply on other.
		assertEquals(1, sizes[0]);
	}

	@Test
	public void anUpdateIsOfferedOnlyToTheRobotItIsFor() {
		String robot = "name:[GLINK]YT_3610\napp ver:24\nhard ver:1\ncpu:jzt10\nos:linux-3.10.14\nos release ver:3.2.2\n";
		byte[] info = robot.getBytes();
		assertTrue(new SSUDPUpdate().isNeedUpdate(info, 0, info.length));
		// A cpu value that only begins with jzt10 gets no update.
		byte[] other = robot.replace("cpu:jzt10", "cpu:jzt100").getBytes();
		assertFalse(new SSUDPUpdate().isNeedUpdate(other, 0, other.length));
	}
}
