/*
 * Starts the app from HiActivity as the launcher would and follows where it goes. On first start
 * it goes to GuideActivity, which leads to NetManagerActivity when no robot is saved, or to
 * MainActivity with the robot shown online when one is. A later start goes straight to
 * MainActivity. The last test checks that a screen created while Global has no SSUDPClientGroup
 * exits the process and starts HiActivity again.
 */
package com.evrino.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static www.glinkwin.com.glink.ssudp.TestRobot.await;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evrino.robot.fragment.TwoFragment;
import com.evrino.robot.util.DataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.time.Duration;

import www.glinkwin.com.glink.database.DeviceList;
import www.glinkwin.com.glink.ssudp.SSUDPClientGroup;
import www.glinkwin.com.glink.ssudp.TestRobot;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Starts HiActivity as the launcher does; the activity it opens after its 300 ms pause. */
	private static Intent start() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		Activity hi = Robolectric.buildActivity(HiActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// Advances the main looper's clock 300 ms so HiActivity's delayed start runs and
		// HiActivity finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(hi.isFinishing());
		return shadowOf(hi).getNextStartedActivity();
	}

	private static void assertMainWithRobotOnline(Intent intent) {
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		TwoFragment two = null;
		// The main screen's robot tab is the visible TwoFragment.
		for (Fragment fragment : main.getSupportFragmentManager().getFragments())
			if (fragment instanceof TwoFragment && fragment.isVisible())
				two = (TwoFragment) fragment;
		View online = two.getView().findViewById(R.id.rlaout_title1);
		// Waits through TestRobot.await until the online title shows.
		await(() -> online.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, online.getVisibility());
		assertTrue(Global.getInstance().getSsudpClient().isConnected);
	}

	@Test
	public void firstStartOpensTheGuideAndWithoutRobotTheBinding() throws Exception {
		Intent guide = start();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		// Emptying the device list makes the guide's start button lead to the binding screen.
		DeviceList.getInstance().devices.clear();
		Activity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		activity.findViewById(R.id.btn_guide_start).performClick();
		assertEquals(NetManagerActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withASavedRobotTheGuideAndLaterStartsOpenTheMainScreenOnline() throws Exception {
		// Makes sure the robot is running before the device is saved and the app starts.
		TestRobot.robot();
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		// Saved as the binding screen saves a paired robot.
		DeviceList.getInstance().deviceAdd(context, new Handler(Looper.getMainLooper()), "Robot", TestRobot.CID, TestRobot.PWD);
		DataUtils.add_DefaultCamStrcid(context, TestRobot.CID);

		Intent guide = start();
		Activity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		activity.findViewById(R.id.btn_guide_start).performClick();
		assertMainWithRobotOnline(shadowOf(activity).getNextStartedActivity());

		// A second start skips the guide and goes straight to MainActivity.
		assertMainWithRobotOnline(start());
	}

	@Test
	public void aScreenOpenedInARestartedProcessStartsTheAppAgain() throws Exception {
		SSUDPClientGroup group = Global.getInstance().getSsudpClientGroup();
		// A null group is how Global looks in a fresh process where HiActivity never ran.
		Global.getInstance().setSsudpClientGroup(null);
		// The process ends as the screen asks, but the test run goes on.
		System.setSecurityManager(new SecurityManager() {
			// Allows every other check, including the one that System.setSecurityManager(null)
			// makes in the finally block.
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				// Turns System.exit into an exception that the test catches.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Robolectric.buildActivity(MainActivity.class).create();
			// Reaching this line means create returned without exiting.
			fail();
		} catch (SecurityException e) {
			// the process ended
		} finally {
			System.setSecurityManager(null);
			Global.getInstance().setSsudpClientGroup(group);
		}
		// The app asked for HiActivity as it exited.
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HiActivity.class.getName(), restart.getComponent().getClassName());
	}
}
