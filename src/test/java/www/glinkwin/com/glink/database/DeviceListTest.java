/*
 * Exercises the robot device list against Robolectric's database and file system. Adding two
 * robots stores their rows, creates their clients and creates a photo folder per robot. A password
 * changed in the database is then pulled into the list and the client. Deleting one robot removes
 * its row, its list entry, its client and its user folder. DeviceList and
 * SSUDPClientGroup.clientArrayList are shared static state, so the counts asserted assume nothing
 * else was added to them earlier in the same run.
 */
package www.glinkwin.com.glink.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.evrino.robot.database.DeviceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.List;
import java.util.Map;

import www.glinkwin.com.glink.common.FilePathManager;
import www.glinkwin.com.glink.ssudp.SSUDPClientGroup;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

	/**
	 * Reads the stored rows through a new DeviceHelper, bypassing DeviceList's in-memory copy.
	 */
	private static List<Map<String, Object>> stored(Context context) {
		return new DeviceHelper(context).getDevices();
	}

	@Test
	public void robotsAreSavedListedRepasswordedAndDeleted() {
		Context context = RuntimeEnvironment.getApplication();
		Shadows.shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		// The global path is set before any device is added, since the per-robot folders checked
		// below are created under it.
		FilePathManager.initGlobalPath("Moorebot");
		DeviceList deviceList = DeviceList.getInstance();
		deviceList.initDeviceList(context);
		Handler handler = new Handler(Looper.getMainLooper());

		deviceList.deviceAdd(context, handler, "Kitchen", "ABCD1234EFGH5678", "secret1");
		deviceList.deviceAdd(context, handler, "Hall", "WXYZ8765EFGH4321", "secret2");

		List<Map<String, Object>> rows = stored(context);
		assertEquals(2, rows.size());
		// Stored rows come back in insertion order, and each gets a conuuid of 32 lowercase hex
		// characters.
		assertEquals("ABCD1234EFGH5678", rows.get(0).get("strcid"));
		assertEquals("Kitchen", rows.get(0).get("name"));
		assertEquals("secret1", rows.get(0).get("pwd"));
		assertTrue(((String) rows.get(0).get("conuuid")).matches("[0-9a-f]{32}"));
		// Reloading reads the same two devices back from the database.
		assertEquals(2, deviceList.initDeviceList(context).size());
		assertEquals(2, SSUDPClientGroup.clientArrayList.size());
		assertTrue(new File(FilePathManager.getCamPhotoPath("ABCD1234EFGH5678")).isDirectory());

		DeviceHelper deviceHelper = new DeviceHelper(context);
		// The password is changed only in the database at this point. updatePWD then copies it
		// into the client and the in-memory list, where Kitchen sits at index 1 even though the
		// table lists it first.
		deviceHelper.UpdatePWD("ABCD1234EFGH5678", "newpass");
		deviceList.updatePWD(context, "ABCD1234EFGH5678");
		assertEquals("newpass", SSUDPClientGroup.clientArrayList.get(1).clientCfg.strpwd);
		assertEquals("ABCD1234EFGH5678", deviceList.devices.get(1).get("strcid"));
		assertEquals("newpass", deviceList.devices.get(1).get("pwd"));

		// Deleting Kitchen leaves Hall as the only row, the only list entry and the only client,
		// and removes Kitchen's user folder.
		deviceList.deviceDelete(context, "ABCD1234EFGH5678");
		rows = stored(context);
		assertEquals(1, rows.size());
		assertEquals("WXYZ8765EFGH4321", rows.get(0).get("strcid"));
		assertEquals(1, deviceList.devices.size());
		assertEquals("WXYZ8765EFGH4321", SSUDPClientGroup.clientArrayList.get(0).clientCfg.strcid);
		assertFalse(new File(FilePathManager.getInstance().getUsrPath("ABCD1234EFGH5678")).exists());
	}
}
