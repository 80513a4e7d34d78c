/*
 * A Robolectric test of the photo wall with two JPEGs on the robot and one capture on the phone.
 * It checks that robot photos are listed and downloaded and that thumbnails show. It also checks
 * that a selection spanning robot and phone is deleted on both sides. jpeg() writes images of one
 * colour, and photos() reads the names the grid adapter holds.
 */
package com.evrino.robot.look;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static www.glinkwin.com.glink.ssudp.TestRobot.await;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrino.robot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import www.glinkwin.com.glink.common.FilePathManager;
import www.glinkwin.com.glink.ssudp.TestRobot;

/** The photo wall: the robot's camera photos and the phone's captures, picked and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PhotoWallTest {

	/**
	 * Writes a 64 by 48 JPEG filled with one colour, so any thumbnail pixel should show that
	 * colour.
	 */
	static void jpeg(File file, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/**
	 * Reads names from the adapter's DownloadMD items, not from laid-out rows.
	 */
	static List<String> photos(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.add(((com.evrino.robot.look.modul.DownloadMD) grid.getAdapter().getItem(i)).getFilename());
		return names;
	}

	@Test
	public void robotPhotosAreShownAndPickedPhotosDeletedOnRobotAndPhone() throws Exception {
		CloudDiskTest.connect();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File robotRed = TestRobot.robot().file(CloudDiskTest.USR + "/camphoto/red.jpg");
		File robotBlue = TestRobot.robot().file(CloudDiskTest.USR + "/camphoto/blue.jpg");
		jpeg(robotRed, Color.RED);
		jpeg(robotBlue, Color.BLUE);
		File camphoto = new File(FilePathManager.getCamPhotoPath(TestRobot.CID));
		File capture = new File(camphoto, "photo2024-1-2 3-4-5.jpg");
		jpeg(capture, Color.GREEN);
		File localRed = new File(camphoto, "red.jpg");
		// Removing the local copy first means its presence later proves the wall downloaded it
		// from the robot.
		localRed.delete();

		ActivityController<PhotoWallActivity> controller = Robolectric.buildActivity(PhotoWallActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PhotoWallActivity.class).putExtra("isVideo", false)).setup();
		PhotoWallActivity wall = controller.get();
		GridView grid = (GridView) wall.findViewById(R.id.gridView_photo);
		// The grid fills in later, so the test waits until the phone capture is listed and then
		// expects the robot names too.
		await(() -> photos(grid).contains(capture.getName()));
		List<String> shown = photos(grid);
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("red.jpg", "blue.jpg")));
		int red = shown.indexOf("red.jpg");
		await(() -> ((ImageView) grid.getAdapter().getView(red, null, grid).findViewById(R.id.img_photo_thumb)).getDrawable() != null);
		// Equal lengths show the local copy is the whole robot file.
		assertEquals(robotRed.length(), localRed.length());
		Bitmap thumb = ((android.graphics.drawable.BitmapDrawable) ((ImageView) grid.getAdapter().getView(red, null, grid)
				.findViewById(R.id.img_photo_thumb)).getDrawable()).getBitmap();
		// Red above 200 and blue below 60 leaves room for JPEG error while still telling red from
		// blue.
		assertTrue(Color.red(thumb.getPixel(10, 10)) > 200 && Color.blue(thumb.getPixel(10, 10)) < 60);

		// Before select mode a click picks nothing, so the selection stays empty.
		grid.getAdapter().getView(red, null, grid).performClick();
		assertEquals("[]", ((com.evrino.robot.look.adapter.ImageAdapter) grid.getAdapter()).getmSeletedImg().toString());
		// right_tv enters select mode, shown by the bottom bar; red and the capture are then
		// picked, giving a count of 2.
		wall.findViewById(R.id.right_tv).performClick();
		assertEquals(View.VISIBLE, wall.findViewById(R.id.layout_select_bottom_2).getVisibility());
		grid.getAdapter().getView(red, null, grid).performClick();
		grid.getAdapter().getView(shown.indexOf(capture.getName()), null, grid).performClick();
		assertEquals("2", ((TextView) wall.findViewById(R.id.tv_select_count)).getText().toString());
		// Deleting removes red from robot and phone and the capture from the phone, while blue,
		// not picked, stays.
		wall.findViewById(R.id.tv_select_delete).performClick();
		await(() -> !photos(grid).contains("red.jpg") && photos(grid).contains("blue.jpg"));
		assertFalse(robotRed.exists());
		assertFalse(localRed.exists());
		assertFalse(capture.exists());
		assertTrue(robotBlue.exists());
		assertFalse(photos(grid).contains(capture.getName()));
		controller.pause().stop().destroy();
	}
}
