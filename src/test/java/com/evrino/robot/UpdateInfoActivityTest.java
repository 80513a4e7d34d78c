/*
 * Robolectric tests drive the update-info screen for two kinds of update. The first is a robot
 * update built from the paired test robot's answer to the remote update check; it is declined,
 * then cancelled, then confirmed, and the robot's reported version is watched. The second is an
 * app update that is traced from the click to APPUpdateService, then through the shadowed
 * DownloadManager's request, the MD5-named file and the completion broadcast, to the install
 * intent. Each test pairs the test robot first and calls PairedRobot.settle when done, and the
 * robot test puts the version back to "V0.13" in a finally block.
 */
package com.evrino.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.glinkwin.com.glink.ssudp.TestRobot.await;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.evrino.robot.modul.RobotUpdateMD;
import com.evrino.robot.service.APPUpdateService;
import com.evrino.robot.util.Constent;
import com.evrino.robot.util.DataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import www.glinkwin.com.glink.ssudp.TestRobot;

@RunWith(RobolectricTestRunner.class)
public class UpdateInfoActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Passes the model as the "robotUpdateMD" extra and runs setup (create, start, resume), so the
	 * returned screen's views are laid out and clickable.
	 */
	private UpdateInfoActivity open(RobotUpdateMD update) {
		Intent intent = new Intent(context, UpdateInfoActivity.class).putExtra("robotUpdateMD", update);
		return Robolectric.buildActivity(UpdateInfoActivity.class, intent).setup().get();
	}

	@Test
	public void aConfirmedRobotUpdateStartsOnTheRobotAndCancelWaitsADay() throws Exception {
		PairedRobot.paired();
		try {
			// The robot's answer as the robot tab and the robot info page read it.
			RobotUpdateMD update = Constent.EXTRACT_UPDATE_ROBOT(TestRobot.command(Constent.CHECK_REMOTE_UPDATE_ROBOT));
			// The type is set explicitly so the screen takes its robot-update path for this model.
			update.setUpdatetype(Constent.UPDATE_ROBOT);
			UpdateInfoActivity info = open(update);
			assertEquals(context.getString(R.string.update_robot_title_device), ((TextView) info.findViewById(R.id.tv_device)).getText().toString());
			assertEquals("V0.14", ((TextView) info.findViewById(R.id.tv_version)).getText().toString());
			info.findViewById(R.id.tv_update).performClick();
			Dialog confirm = ShadowDialog.getLatestDialog();
			// The negative button only dismisses the confirm dialog; the screen stays open, as the
			// next two assertions check.
			confirm.findViewById(R.id.dialog_negative).performClick();
			assertFalse(confirm.isShowing());
			assertFalse(info.isFinishing());
			// Cancel closes the screen, and the following assertion shows it also leaves the
			// robot's boot-time update check switched off for now.
			info.findViewById(R.id.tv_cancel).performClick();
			assertTrue(info.isFinishing());
			assertFalse(DataUtils.needCheckRotBootUpdate(context));
			// Still "V0.13" proves that neither the negative button nor cancel sent the update to
			// the robot.
			assertEquals("V0.13", PairedRobot.state("version"));

			// A fresh screen is built from the same model, because the first one has finished.
			info = open(update);
			info.findViewById(R.id.tv_update).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
			assertTrue(info.isFinishing());
			// The robot applies the update asynchronously, so the test polls its state rather than
			// asserting at once.
			await(() -> "V0.14".equals(PairedRobot.state("version")));
			assertEquals("V0.14", PairedRobot.state("version"));
			PairedRobot.settle();
		} finally {
			// Restored in finally so later tests find the robot at "V0.13" even if an assertion
			// failed.
			PairedRobot.setState("version", "V0.13");
		}
	}

	@Test
	public void anAppUpdateIsDownloadedCheckedAndInstalled() throws Exception {
		PairedRobot.paired();
		byte[] apk = "the new app".getBytes();
		// "%032x" left-pads with zeros, so the hex string is always 32 characters; a digest whose
		// first byte is 0x0a gives "0a…", not "a…".
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
		RobotUpdateMD update = new RobotUpdateMD();
		update.setUpdatetype(Constent.UPDATE_APP);
		update.setVersionNumber("1.2.0");
		// The shadowed DownloadManager only records requests, so this URL is never contacted; the
		// test writes the downloaded file itself below.
		update.setUrl("http://127.0.0.1:1/robot.apk");
		update.setMd5(md5);
		UpdateInfoActivity info = open(update);
		info.findViewById(R.id.tv_update).performClick();
		assertTrue(info.isFinishing());
		// For an app update, the click starts APPUpdateService and finishes the screen instead of
		// updating in place.
		Intent start = shadowOf(info).getNextStartedService();
		assertEquals(APPUpdateService.class.getName(), start.getComponent().getClassName());

		// startCommand(0, 1) delivers the captured intent with flags 0 and start id 1, which
		// should enqueue exactly one download.
		Robolectric.buildService(APPUpdateService.class, start).create().startCommand(0, 1).get();
		ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		DownloadManager.Request request = downloads.getRequest(0);
		assertEquals(Uri.parse("http://127.0.0.1:1/robot.apk"), shadowOf(request).getUri());
		File file = new File(shadowOf(request).getDestination().getPath());
		// The destination is named from the MD5 plus ".apk", so the expected file name is known
		// before the download.
		assertEquals(md5 + ".apk", file.getName());
		// The download manager fetches the file and reports it done.
		file.getParentFile().mkdirs();
		// Writes exactly the bytes whose MD5 was put on the model, so the service's check on the
		// finished file passes and the install goes ahead.
		Files.write(file.toPath(), apk);
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// Id 0 is the id the shadow gave the single enqueued request, the one getRequest(0) looked
		// up.
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		// Runs the main looper so the service's completion receiver handles the broadcast before
		// the install intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());

		// Restarted by the system after it killed the process, the service has no intent.
		APPUpdateService restarted = Robolectric.buildService(APPUpdateService.class).create().get();
		// A null intent is what a sticky service receives after the system recreates it; the
		// service must stop itself rather than start another download.
		restarted.onStartCommand(null, 0, 2);
		assertTrue(shadowOf(restarted).isStoppedBySelf());
		PairedRobot.settle();
	}
}
