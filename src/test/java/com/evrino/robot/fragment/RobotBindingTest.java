/*
 * Robolectric tests for binding a robot through NetManagerActivity. start removes every saved
 * robot and the default robot id, so the screen opens on its bind page. sheet picks a Wi-Fi setup
 * method from the bottom sheet and returns the screen it launches. pair picks the found robot,
 * types a password into PwdInputActivity and feeds that screen's result back to the binding
 * screen. The tests cover SmartConfig followed by pairing, a wrong password, discovery after a
 * screen returns to the foreground, and going back while the robot connects.
 */
package com.evrino.robot.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.glinkwin.com.glink.ssudp.TestRobot.await;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrino.robot.Global;
import com.evrino.robot.MainActivity;
import com.evrino.robot.NetManagerActivity;
import com.evrino.robot.PairedRobot;
import com.evrino.robot.PwdInputActivity;
import com.evrino.robot.R;
import com.evrino.robot.RobotAddActivity;
import com.evrino.robot.SmartConfigActivity;
import com.evrino.robot.adapter.RobotAddAdapter;
import com.evrino.robot.database.DeviceHelper;
import com.evrino.robot.util.DataUtils;
import com.evrino.robot.voiceConnect.VoiceConnectMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import www.glinkwin.com.glink.database.DeviceList;
import www.glinkwin.com.glink.ssudp.SSUDPClient;
import www.glinkwin.com.glink.ssudp.SSUDPClientGroup;
import www.glinkwin.com.glink.ssudp.TestRobot;

@RunWith(RobolectricTestRunner.class)
public class RobotBindingTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set by start and read by page, sheet and pair, so start must run before those helpers.
	 */
	private NetManagerActivity net;

	/** The binding screen as HiActivity opens it when no robot is saved. */
	private void start() throws Exception {
		PairedRobot.paired();
		// Iterates over a copy, so deleting devices cannot disturb the loop over the group's list.
		for (SSUDPClient client : new ArrayList<SSUDPClient>(SSUDPClientGroup.clientArrayList))
			DeviceList.getInstance().deviceDelete(context, client.clientCfg.strcid);
		// With no robots saved and an empty default id, the screen has no robot to return to and
		// shows the bind page, as the first test asserts.
		DataUtils.add_DefaultCamStrcid(context, "");
		net = Robolectric.buildActivity(NetManagerActivity.class).setup().get();
	}

	private Fragment page() {
		return net.getSupportFragmentManager().findFragmentById(R.id.netmanager_frame);
	}

	/**
	 * Item 0 of the sheet opens SmartConfig and item 1 opens voice connect, as the first test
	 * checks.
	 */
	private Intent sheet(int item) {
		net.findViewById(R.id.tv_wifi).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.sheet_content)).getChildAt(item).performClick();
		return shadowOf(net).getNextStartedActivityForResult().intent;
	}

	/** The robot found on the network, its password typed; the screen it opens next. */
	private Activity pair(String password) throws Exception {
		ListView list = net.findViewById(R.id.scanListView);
		// Scan results arrive asynchronously, so the test waits until the list holds a robot.
		await(() -> list.getAdapter().getCount() > 0);
		TextView badge = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_pairing_status);
		// A robot that has not yet been paired shows the "pairing uncomplete" badge.
		assertEquals(context.getString(R.string.setting_device_pairing_uncomplete), badge.getText().toString());
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(net).getNextStartedActivityForResult().intent;
		PwdInputActivity input = Robolectric.buildActivity(PwdInputActivity.class, intent).setup().get();
		assertEquals(TestRobot.CID, ((TextView) input.findViewById(R.id.tv_strcid)).getText().toString());
		((EditText) input.findViewById(R.id.et_new_pwd1)).setText(password);
		input.findViewById(R.id.btn_pwd_commit).performClick();
		assertTrue(input.isFinishing());
		// Passes the password screen's result back to the binding screen, as the framework would
		// when that screen finishes.
		shadowOf(net).receiveResult(intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		return input;
	}

	/** Whether a SmartConfig screen holds the UDP port it listens on. */
	private static boolean listening() {
		try (DatagramSocket socket = new DatagramSocket(9025)) {
			return false;
		} catch (SocketException e) {
			return true;
		}
	}

	@Test
	public void smartConfigGivesTheRobotTheWifiThenItIsFoundAndPaired() throws Exception {
		start();
		assertTrue(page() instanceof NetBindFragment);
		assertEquals(VoiceConnectMainActivity.class.getName(), sheet(1).getComponent().getClassName());
		Intent intent = sheet(0);
		assertEquals(SmartConfigActivity.class.getName(), intent.getComponent().getClassName());

		// A screen left while it listens returns at once (else only this datagram would free it),
		// and the next screen listens again.
		ActivityController<SmartConfigActivity> left = Robolectric.buildActivity(SmartConfigActivity.class, intent).setup();
		await(RobotBindingTest::listening);
		// Ten bytes is the length of "receive ok"; sent after 5 s, this datagram would free a
		// listener that is still blocked.
		ScheduledFuture<?> unblock = Executors.newSingleThreadScheduledExecutor().schedule(() -> {
			new DatagramSocket().send(new DatagramPacket("receive ok".getBytes(), 10, InetAddress.getLoopbackAddress(), 9025));
			return null;
		}, 5, TimeUnit.SECONDS);
		left.pause();
		// cancel(false) returns true only if the datagram had not yet been sent, so pausing freed
		// the port within 5 s without it.
		assertTrue(unblock.cancel(false));
		assertFalse(listening());
		SmartConfigActivity smart = Robolectric.buildActivity(SmartConfigActivity.class, intent).setup().get();
		ViewPager pager = smart.findViewById(R.id.viewpager);
		((EditText) smart.findViewById(R.id.showconnect)).setText("Home");
		((EditText) smart.findViewById(R.id.play_text)).setText("secret88");
		// Starting moves the pager to page 1, and it reaches page 3 once the robot has received
		// the network name and password.
		smart.findViewById(R.id.start_play).performClick();
		assertEquals(1, pager.getCurrentItem());
		await(() -> pager.getCurrentItem() == 3);
		assertEquals(3, pager.getCurrentItem());
		assertEquals("Home", PairedRobot.state("ssid"));
		assertEquals("secret88", PairedRobot.state("wifiPwd"));
		smart.findViewById(R.id.smartconfig_connect_success_btn).performClick();
		assertTrue(smart.isFinishing());
		// This result code, fed back to the binding screen, makes it show RobotAddFragment.
		assertEquals(10004, shadowOf(smart).getResultCode());
		shadowOf(net).receiveResult(intent, shadowOf(smart).getResultCode(), shadowOf(smart).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page() instanceof RobotAddFragment);

		pair(TestRobot.PWD);
		// The screen moves on 1 s after the robot connects; the clock runs on while it connects.
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			return net.isFinishing();
		});
		assertTrue(net.isFinishing());
		// Success opens MainActivity, saves the password and the default robot id, and leaves the
		// global client connected to the test robot.
		assertEquals(MainActivity.class.getName(), shadowOf(net).getNextStartedActivity().getComponent().getClassName());
		assertEquals(TestRobot.PWD, new DeviceHelper(context).getDevicesItem(TestRobot.CID).get("pwd"));
		assertEquals(TestRobot.CID, DataUtils.getSharedPreferences(context).getString("DefaultCamStrcid", ""));
		assertTrue(Global.getInstance().getSsudpClient().isConnected);
		assertEquals(TestRobot.CID, Global.getInstance().getSsudpClient().clientCfg.strcid);
		PairedRobot.settle();
	}

	@Test
	public void aWrongPasswordForANewRobotForgetsIt() throws Exception {
		start();
		net.findViewById(R.id.tv_bind).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// "654321" is not the test robot's password, so the robot refuses the connection.
		pair("654321");
		String error = context.getString(R.string.str_linkpassworderror);
		await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		// After the refusal, neither the device table nor the client group keeps the new robot,
		// and the screen stays open.
		assertEquals(0, new DeviceHelper(context).getDevices().size());
		assertEquals(0, SSUDPClientGroup.clientArrayList.size());
		assertFalse(net.isFinishing());
	}

	@Test
	public void aRobotPoweredOnWhileAnotherScreenIsOpenIsFoundOnReturn() throws Exception {
		PairedRobot.paired();
		// Saved so the robot's real port can be restored after the silent socket is used.
		String port = System.getProperty("ssudp.robot.port");
		ActivityController<RobotAddActivity> add;
		// The robot is still off: the screen's first probe goes unanswered.
		try (DatagramSocket off = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			// The 10 s timeout makes receive fail instead of hanging if no probe ever comes.
			off.setSoTimeout(10000);
			// Set before setup, because the screen sends its first probe when it starts.
			System.setProperty("ssudp.robot.port", "" + off.getLocalPort());
			add = Robolectric.buildActivity(RobotAddActivity.class).setup();
			// Receiving the first probe here shows that it went to the silent port and was never
			// answered.
			off.receive(new DatagramPacket(new byte[16], 16));
		} finally {
			System.setProperty("ssudp.robot.port", port);
		}
		// A full background-and-return cycle; the robot can only be found if the screen probes
		// again after it resumes.
		add.pause().stop().restart().start().resume();
		ListView list = add.get().findViewById(R.id.scanListView);
		// Probes go out every 8 s.
		for (long end = System.currentTimeMillis() + 20000; list.getCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getCount());
		assertEquals(TestRobot.CID, ((RobotAddAdapter) list.getAdapter()).getArr().get(0).getCid());
		add.pause().stop().destroy();
		// Its discovery closes once the screen is gone.
		await(() -> SSUDPClient.discoverScan() == -1);
	}

	@Test
	public void backRightAfterTheRobotConnectsLeavesTheBindingScreenOpen() throws Exception {
		start();
		net.findViewById(R.id.tv_bind).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		pair(TestRobot.PWD);
		// Back as soon as the robot connects, before the screen moves on.
		SSUDPClient robot = SSUDPClientGroup.clientArrayList.get(0);
		// The main looper is not idled while polling, so the screen's delayed move-on cannot run
		// before back is clicked.
		for (long end = System.currentTimeMillis() + 10000; !robot.isConnected && System.currentTimeMillis() < end;)
			Thread.sleep(10);
		net.findViewById(R.id.layout_left).performClick();
		// Two seconds covers the 1 s move-on delay, and the bind page must still be shown
		// afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(page() instanceof NetBindFragment);
		assertFalse(net.isFinishing());
		assertEquals(TestRobot.PWD, new DeviceHelper(context).getDevicesItem(TestRobot.CID).get("pwd"));
	}
}
