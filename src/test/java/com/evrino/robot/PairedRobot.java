/*
 * Test helper that puts the app in the state HiActivity leaves after pairing, and reads or writes
 * private fields of the robot's Shell through reflection.
 */
package com.evrino.robot;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.evrino.robot.database.DeviceHelper;
import com.evrino.robot.util.DataUtils;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import robot.Shell;
import www.glinkwin.com.glink.common.FilePathManager;
import www.glinkwin.com.glink.database.DeviceList;
import www.glinkwin.com.glink.ssudp.SSUDPClient;
import www.glinkwin.com.glink.ssudp.SSUDPClientGroup;
import www.glinkwin.com.glink.ssudp.TestRobot;

/** The app as HiActivity leaves it with the stand-in robot paired and online; the robot's state. */
public class PairedRobot {

	/** The robot saved as the only device and the default, its client connected and current. */
	public static SSUDPClient paired() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		FilePathManager.initGlobalPath("Moorebot");
		// Gives the shadow WifiManager DHCP info to return.
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		SSUDPClient client = TestRobot.connected();
		// Iterates over a copy so that deleting from the group cannot disturb the loop; every
		// client except the connected one is removed.
		for (SSUDPClient other : new ArrayList<SSUDPClient>(SSUDPClientGroup.clientArrayList))
			if (other != client)
				SSUDPClientGroup.getInstance().deleteClient(other);
		// Deleting first keeps a single row for the robot when several tests call paired().
		new DeviceHelper(context).DeleteDevice(TestRobot.CID);
		new DeviceHelper(context).InsertDevice(TestRobot.CID, "Robot", TestRobot.PWD, 0, 0, 38, 26, 25, 0, 0, 0, 0, "",
				client.clientCfg.struuid);
		DeviceList.getInstance().initDeviceList(context);
		DataUtils.add_DefaultCamStrcid(context, TestRobot.CID);
		// Points Global at the same group, which now holds only this client.
		Global.getInstance().setSsudpClientGroup(SSUDPClientGroup.getInstance());
		return client;
	}

	/** A field of the robot's shell state. */
	public static Object state(String name) {
		return field(name, false, null);
	}

	public static void setState(String name, Object value) {
		field(name, true, value);
	}

	private static Object field(String name, boolean set, Object value) {
		try {
			Field field = Shell.class.getDeclaredField(name);
			field.setAccessible(true);
			// Writes the field when set is true, then returns its current value either way. Any
			// reflection failure is rethrown as a RuntimeException.
			if (set)
				field.set(TestRobot.robot().shell, value);
			return field.get(TestRobot.robot().shell);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets robot replies in flight arrive. */
	public static void settle() throws InterruptedException {
		// Twenty rounds of idling the main looper and sleeping 25 ms, about half a second of real
		// time.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}
}
