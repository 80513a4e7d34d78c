/*
 * Runs the Cloud_disk screen under Robolectric against a connected test robot whose files sit in a
 * local folder under USR. Each test calls connect, writes files on the robot or phone side, builds
 * the screen through disk and finds its robot or phone page by fragment type. The helpers row and
 * rows read the list through its adapter, and await polls until the transfer or listing has
 * happened before files are compared byte for byte. The controller field holds the screen so the
 * @After method can end it.
 */
package com.evrino.robot.look;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.glinkwin.com.glink.ssudp.TestRobot.await;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evrino.robot.Global;
import com.evrino.robot.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import www.glinkwin.com.glink.common.FilePathManager;
import www.glinkwin.com.glink.ssudp.SSUDPClientGroup;
import www.glinkwin.com.glink.ssudp.TestRobot;

/** The robot disk: the robot's files browsed, downloaded and deleted, the phone's uploaded. */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskTest {
	/**
	 * The robot-side root of the user's files; test files are written under it.
	 */
	static final String USR = "/mnt/UDISK/sdmmc/usr";

	/** The connected robot, as HiActivity and the device list leave the app. */
	public static void connect() throws Exception {
		// The robot is connected before the global client group is set and the phone-side paths
		// for its id are made, since the screen reads all three when built.
		TestRobot.connected();
		Global.getInstance().setSsudpClientGroup(SSUDPClientGroup.getInstance());
		FilePathManager.initGlobalPath("Moorebot");
		FilePathManager.initUsrPath(TestRobot.CID);
	}

	static byte[] data(int size) {
		byte[] data = new byte[size];
		// Seeding with the size makes the bytes repeatable, so two calls with the same size give
		// the same data.
		new Random(size).nextBytes(data);
		return data;
	}

	/**
	 * Kept so close() can end the screen the test built.
	 */
	ActivityController<Cloud_disk> controller;

	/**
	 * fileType chooses which robot folders the screen opens on, "all" for the whole tree and
	 * "record" for recordings.
	 */
	Cloud_disk disk(String fileType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Cloud_disk.class)
				.putExtra("file_type", fileType).putExtra("isVideo", false);
		controller = Robolectric.buildActivity(Cloud_disk.class, intent).setup();
		return controller.get();
	}

	/** Leaving the disk ends its transfers and frees its place among the link's listeners. */
	@After
	public void close() {
		// Destroying the screen ends its transfers and releases its listener place on the link, so
		// the next test's screen can take it.
		controller.pause().stop().destroy();
	}

	/**
	 * Returns the view of the first fragment of that type, or null if none is attached.
	 */
	static View page(Cloud_disk disk, Class<? extends Fragment> type) {
		for (Fragment f : disk.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return f.getView();
		return null;
	}

	static View row(View page, int position) {
		ListView list = (ListView) page.findViewById(R.id.filelist);
		// The row is built fresh from the adapter, so rows off screen can be read and clicked with
		// the listeners the adapter sets.
		return list.getAdapter().getView(position, null, list);
	}

	/** Each row's name and, for files, its percentage of transfer. */
	static List<String> rows(View page) {
		ListView list = (ListView) page.findViewById(R.id.filelist);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(page, i);
			// The percentage is appended only while its view is visible, so a finished file reads
			// as its bare name.
			names.add(((TextView) row.findViewById(R.id.tv_filename)).getText()
					+ (row.findViewById(R.id.tv_process).getVisibility() == View.VISIBLE ? " " + ((TextView) row.findViewById(R.id.tv_process)).getText() : ""));
		}
		return names;
	}

	@Test
	public void robotFoldersAreBrowsedAndATickedFileIsDownloadedIntoTheSameFolderOnThePhone() throws Exception {
		connect();
		byte[] data = data(300000);
		TestRobot.robot().file(USR + "/document/trip").mkdirs();
		Files.write(TestRobot.robot().file(USR + "/document/trip/notes.txt").toPath(), data);
		Files.write(TestRobot.robot().file(USR + "/document/trip/tiny.txt").toPath(), data(100));
		// The download is expected in the same relative folder under the phone's document path.
		File local = new File(FilePathManager.getInstance().getDocumentPath(TestRobot.CID), "trip/notes.txt");
		File tiny = new File(local.getParent(), "tiny.txt");
		// Old copies are removed first, so earlier runs cannot meet the checks below.
		local.delete();
		tiny.delete();
		View page = page(disk("all"), RemoteFileListMgr.class);
		// The listing arrives from the robot after the page is shown, hence the wait.
		await(() -> rows(page).contains("Documents"));
		List<String> root = rows(page);
		// The first row is always the parent entry, even at the root.
		assertEquals("..", root.get(0));
		assertTrue(root.toString(), root.containsAll(java.util.Arrays.asList("Camera photos", "Camera videos")));

		row(page, root.indexOf("Documents")).performClick();
		await(() -> rows(page).contains("trip"));
		row(page, rows(page).indexOf("trip")).performClick();
		await(() -> rows(page).contains("notes.txt") && rows(page).contains("tiny.txt"));
		int notes = rows(page).indexOf("notes.txt"), small = rows(page).indexOf("tiny.txt");
		row(page, notes).findViewById(R.id.id_checkBox).performClick();
		row(page, small).findViewById(R.id.id_checkBox).performClick();
		page.findViewById(R.id.img_download).performClick();
		// The wait is on the tiny file and the cleared tick; notes, queued first at 300000 bytes,
		// is then read after the main looper is idled.
		await(() -> tiny.length() == 100 && !((CheckBox) row(page, small).findViewById(R.id.id_checkBox)).isChecked());
		// Idling runs any posted UI updates, so the rows read after it show the finished state.
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(data, Files.readAllBytes(local.toPath()));
		// No percentage remains on the rows once the transfers are done.
		assertEquals("notes.txt", rows(page).get(notes));
		assertEquals("tiny.txt", rows(page).get(small));

		// Row 0 is the parent entry; two taps climb from trip to the root, which must list as
		// before.
		row(page, 0).performClick();
		await(() -> rows(page).contains("trip"));
		row(page, 0).performClick();
		await(() -> rows(page).equals(root));
		assertEquals(root, rows(page));
	}

	@Test
	public void tickedRobotRecordingsAreDeleted() throws Exception {
		connect();
		// Both clips get the same 10 bytes, since data is seeded by size.
		Files.write(TestRobot.robot().file(USR + "/camvideo/clip1.avi").toPath(), data(10));
		Files.write(TestRobot.robot().file(USR + "/camvideo/clip2.avi").toPath(), data(10));
		Cloud_disk disk = disk("record");
		assertEquals(disk.getString(R.string.look_records), ((TextView) disk.findViewById(R.id.center_title)).getText());
		View page = page(disk, RemoteFileListMgr.class);
		// Deletion is tried only once the listing holds the file to tick.
		await(() -> rows(page).contains("clip2.avi"));

		row(page, rows(page).indexOf("clip2.avi")).findViewById(R.id.id_checkBox).performClick();
		page.findViewById(R.id.img_delete).performClick();
		// Only the ticked clip goes; the other stays both in the list and on the robot.
		await(() -> !rows(page).contains("clip2.avi") && rows(page).contains("clip1.avi"));
		assertFalse(TestRobot.robot().file(USR + "/camvideo/clip2.avi").exists());
		assertTrue(TestRobot.robot().file(USR + "/camvideo/clip1.avi").exists());
	}

	@Test
	public void tickedPhoneFilesAreUploadedToTheSameRobotFolder() throws Exception {
		connect();
		byte[] data = data(5000);
		// The phone's camera-video folder for this robot is the source of the upload.
		Files.write(new File(FilePathManager.getCamVideoPath(TestRobot.CID), "mine.avi").toPath(), data);
		File remote = TestRobot.robot().file(USR + "/camvideo/mine.avi");
		// The robot copy is removed first, so the wait below can only end by a new upload.
		remote.delete();
		Files.write(TestRobot.robot().file(USR + "/camvideo/theirs.avi").toPath(), data(10));
		Cloud_disk disk = disk("record");
		// The link's file transfer is free once the robot's page is listed.
		View robotPage = page(disk, RemoteFileListMgr.class);
		await(() -> rows(robotPage).contains("theirs.avi"));
		// The radio button swaps in the phone page, found next by its fragment type.
		disk.findViewById(R.id.rb_radio_local).performClick();
		View page = page(disk, LocalFileListMgr.class);
		await(() -> rows(page).contains("mine.avi"));

		row(page, rows(page).indexOf("mine.avi")).findViewById(R.id.id_checkBox).performClick();
		page.findViewById(R.id.btn_upload_local).performClick();
		// The wait ends when the robot file reaches the full size; its contents are then compared.
		await(() -> remote.length() == data.length);
		assertArrayEquals(data, Files.readAllBytes(remote.toPath()));
	}
}
