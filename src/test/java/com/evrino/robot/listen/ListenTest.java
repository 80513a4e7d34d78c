/*
 * Robolectric tests of the listening screens against a TestRobot whose folders are plain files on
 * disk. They cover a story list read from the robot, played there and deleted there, and the
 * education list deleting a story. They also cover the player bar reading and steering the robot
 * player's name, pause, loop mode and volume, and uploading phone audio to the robot's music
 * folder with and without storage or a target folder. connect runs before each test; settle drains
 * the main looper after steps that post work. status asks the robot itself, so asserts check the
 * robot's side and not only the screen.
 */
package com.evrino.robot.listen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.glinkwin.com.glink.ssudp.TestRobot.await;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrino.robot.Global;
import com.evrino.robot.MainActivity;
import com.evrino.robot.R;
import com.evrino.robot.listen.modul.AudioFloder;
import com.evrino.robot.listen.util.ListenConstent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import www.glinkwin.com.glink.ssudp.SSUDPClientGroup;
import www.glinkwin.com.glink.ssudp.TestRobot;

@RunWith(RobolectricTestRunner.class)
public class ListenTest {

	@Before
	public void connect() throws Exception {
		// Every test starts with the client group on Global and the robot marked connected.
		Global.getInstance().setSsudpClientGroup(SSUDPClientGroup.getInstance());
		TestRobot.connected();
	}

	/** Runs what is posted now and what falls due in the next 200 ms (the screens' short delays). */
	static void settle() {
		// idle runs what is already queued, and idleFor then moves the clock on so short delayed
		// posts run too.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	static ListenMainNewActivity player(Intent intent) {
		// The settle after setup lets the first fragment attach before callers look it up.
		ListenMainNewActivity main = Robolectric.buildActivity(ListenMainNewActivity.class, intent).setup().get();
		settle();
		return main;
	}

	static Fragment shown(ListenMainNewActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.listen_frame);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static JSONObject status() throws Exception {
		// Sends GET_PLAYER_STATUS to the robot and returns its "return" object. Tests read name,
		// pause, loop and volume from it.
		return new JSONObject(TestRobot.command(ListenConstent.GET_PLAYER_STATUS)).getJSONObject("return");
	}

	static File write(File file, int size) throws Exception {
		byte[] bytes = new byte[size];
		// Seeding Random with the size makes files of equal size identical. Parent folders are
		// created first, so the robot's folders need not exist.
		new Random(size).nextBytes(bytes);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	@Test
	public void storiesOnTheRobotAreListedPlayedThereAndDeleted() throws Exception {
		File stories = TestRobot.robot().file(ListenConstent.DELETE_DIR_STORY);
		// The quotes and the $ check that the name reaches the robot unchanged.
		String quoted = "Goldilocks \"and\" $3 Bears.mp3";
		write(new File(stories, quoted), 3000);
		write(new File(stories, "Three Pigs.mp3"), 40000);
		// The folder "old" is not audio, so the list is expected to hold one row fewer than the
		// folder's entries: three entries give two rows.
		new File(stories, "old").mkdirs();

		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		home.findViewById(R.id.btn_listen).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ListenChoiseActivity.class.getName(), intent.getComponent().getClassName());
		ListenChoiseActivity choise = Robolectric.buildActivity(ListenChoiseActivity.class, intent).setup().get();
		choise.findViewById(R.id.ly_story).performClick();
		ListenMainNewActivity main = player(shadowOf(choise).getNextStartedActivity());
		assertEquals("Stories", text(shown(main).getView(), R.id.center_title));

		main.findViewById(R.id.layout_local).performClick();
		settle();
		ListView list = shown(main).getView().findViewById(R.id.localstory_list);
		await(() -> list.getCount() > 0);
		settle();
		assertEquals(View.GONE, main.findViewById(R.id.tv_initFail).getVisibility());
		assertEquals(stories.list().length - 1, list.getCount());
		assertEquals(quoted, ((AudioFloder) list.getItemAtPosition(0)).getName());
		View row = list.getChildAt(1);
		assertEquals("Three Pigs.mp3", text(row, R.id.tv_name_mp3));
		// 40000 bytes show as "39KB", since 40000 / 1024 is about 39.06 and the fraction is
		// dropped.
		assertEquals("39KB", text(row, R.id.tv_size_mp3));

		// A tap plays the file on the robot by its name, quotes and $ included.
		shadowOf(list).performItemClick(0);
		await(() -> text(main.getWindow().getDecorView(), R.id.musicname_tv2).equals(quoted));
		assertEquals(quoted, status().getString("name"));
		assertEquals(0, status().getInt("pause"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_pause2).getVisibility());

		// The swipe menu's delete item removes the file on the robot and the list reloads.
		((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
		// The reload is done when the count again equals entries minus one (one file plus "old"
		// gives one row) and the file is gone from disk.
		await(() -> list.getCount() == stories.list().length - 1 && !new File(stories, "Three Pigs.mp3").exists());
		assertFalse(new File(stories, "Three Pigs.mp3").exists());
		settle();
		for (int i = 0; i < list.getCount(); i++)
			assertNotEquals("Three Pigs.mp3", ((AudioFloder) list.getItemAtPosition(i)).getName());

		main.findViewById(R.id.layout_left).performClick();
		settle();
		// layout_left goes back to the ListenMainFragment.
		assertTrue(shown(main) instanceof com.evrino.robot.listen.fragment.ListenMainFragment);
	}

	@Test
	public void educationListsTheRobotsStoriesAndDeletesThere() throws Exception {
		File tale = write(new File(TestRobot.robot().file(ListenConstent.DELETE_DIR_STORY), "Old Tale.mp3"), 2000);
		ListenMainNewActivity main = player(new Intent().putExtra("Listen_Type", ListenConstent.LISTEN_EDUCATION));
		main.findViewById(R.id.layout_local).performClick();
		settle();
		ListView list = shown(main).getView().findViewById(R.id.localstory_list);
		await(() -> list.getCount() > 0);
		settle();
		int row = 0;
		// The row is found by name, so the test does not depend on the list's order.
		while (!((AudioFloder) list.getItemAtPosition(row)).getName().equals("Old Tale.mp3"))
			row++;
		((ViewGroup) ((ViewGroup) list.getChildAt(row)).getChildAt(1)).getChildAt(0).performClick();
		// The reload that follows the delete ends before the next test.
		await(() -> !tale.exists() && !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(tale.exists());
	}

	@Test
	public void thePlayerBarShowsAndSteersTheRobotsPlayer() throws Exception {
		File music = TestRobot.robot().file(ListenConstent.DELETE_DIR_MUSIC);
		write(new File(music, "Bingo.mp3"), 32000);
		write(new File(music, "Bingo 2.mp3"), 32000);
		// Order mode, volume 40 and Bingo.mp3 are set on the robot before the screen opens. The
		// bar must show all three on its first load.
		TestRobot.command(ListenConstent.PLAY_MODE_ORDER);
		TestRobot.command(ListenConstent.playVolume(40));
		TestRobot.command(ListenConstent.playSONG("Bingo.mp3"));

		ListenMainNewActivity main = player(new Intent().putExtra("Listen_Type", ListenConstent.LISTEN_MUSIC));
		View bar = main.getWindow().getDecorView();
		SeekBar volume = main.findViewById(R.id.playVolume_seekbar);
		await(() -> text(bar, R.id.musicname_tv2).equals("Bingo.mp3"));
		assertEquals(40, volume.getProgress());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_pause2).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_mode_order).getVisibility());

		// Pause sets the robot's pause flag to 1 and swaps in the play button; play sets it back
		// to 0.
		main.findViewById(R.id.btn_pause2).performClick();
		await(() -> main.findViewById(R.id.btn_play2).getVisibility() == View.VISIBLE);
		assertEquals(1, status().getInt("pause"));
		main.findViewById(R.id.btn_play2).performClick();
		await(() -> main.findViewById(R.id.btn_pause2).getVisibility() == View.VISIBLE);
		assertEquals(0, status().getInt("pause"));

		main.findViewById(R.id.btn_playNext2).performClick();
		await(() -> !text(bar, R.id.musicname_tv2).equals("Bingo.mp3"));
		// After next, the bar's name must match what the robot now plays.
		assertEquals(status().getString("name"), text(bar, R.id.musicname_tv2));

		// Each mode button asks for the next mode: order, random, one, order.
		int[] buttons = {R.id.btn_mode_order, R.id.btn_mode_random, R.id.btn_mode_one};
		String[] loops = {"random_loop", "current_loop", "all_loop"};
		// Trace: i=0 clicks order, shows random and sets random_loop. i=1 clicks random, shows one
		// and sets current_loop. i=2 clicks one, shows buttons[(2+1)%3] (order) and sets all_loop.
		for (int i = 0; i < 3; i++) {
			int next = buttons[(i + 1) % 3];
			main.findViewById(buttons[i]).performClick();
			await(() -> main.findViewById(next).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, main.findViewById(buttons[i]).getVisibility());
			assertEquals(loops[i], status().getString("loop"));
		}

		volume.setProgress(70);
		// setProgress alone is not treated as a release. Calling onStopTrackingTouch sends the
		// value as a finger lift would.
		main.onStopTrackingTouch(volume);
		// status can throw while the robot's answer is not ready, so the wait treats an exception
		// as not done yet.
		await(() -> {
			try {
				return status().getInt("volume") == 70;
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals(70, status().getInt("volume"));

		// The 4 s poll shows what the robot plays when it changes on its own.
		TestRobot.command(ListenConstent.playSONG("Bingo.mp3"));
		// Four seconds of looper time brings the next status poll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		await(() -> text(bar, R.id.musicname_tv2).equals("Bingo.mp3"));
		assertEquals("Bingo.mp3", text(bar, R.id.musicname_tv2));
	}

	/** The upload result icon a row shows, 0 when none. */
	static int icon(View row) {
		ImageView icon = row.findViewById(R.id.img_upload_complete);
		// A hidden icon counts as 0; a shown one gives its drawable's resource id.
		return icon.getVisibility() == View.VISIBLE ? shadowOf(icon.getDrawable()).getCreatedFromResId() : 0;
	}

	@Test
	public void withoutStorageTheUploadListIsEmpty() throws Exception {
		// With storage removed, selecting all and uploading finds nothing. Both counts stay "0"
		// and the bottom bar stays visible.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ActivityController<LocalUploadActivity> controller = Robolectric.buildActivity(LocalUploadActivity.class,
				new Intent().putExtra("Listen_Type", ListenConstent.LISTEN_MUSIC)).setup();
		LocalUploadActivity upload = controller.get();
		upload.findViewById(R.id.layout_all_check).performClick();
		upload.findViewById(R.id.btn_upload).performClick();
		assertEquals("0", text(upload.getWindow().getDecorView(), R.id.id_total_count));
		assertEquals("0", text(upload.getWindow().getDecorView(), R.id.tv_select_count));
		assertEquals(View.VISIBLE, upload.findViewById(R.id.id_bottom_ly).getVisibility());
		// Destroying the controller ends the screen before the next test.
		controller.pause().stop().destroy();
	}

	@Test
	public void phoneAudioIsUploadedToTheRobotsMusicFolder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Only Twinkle.mp3 is registered in MediaStore. The list is still expected to show two
		// rows, the .mp3 and the .ogg, and not notes.txt.
		ContentValues song = new ContentValues();
		song.put(MediaStore.Audio.Media.DISPLAY_NAME, "Twinkle.mp3");
		song.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
		File phone = new File(Environment.getExternalStorageDirectory(), "Music");
		File twinkle = write(new File(phone, "Twinkle.mp3"), 300000);
		write(new File(phone, "Lullaby.ogg"), 5000);
		write(new File(phone, "notes.txt"), 10);
		File robotMusic = TestRobot.robot().file(ListenConstent.DELETE_DIR_MUSIC);
		// The target is deleted first, so the byte comparison below can only pass on a fresh copy.
		new File(robotMusic, "Twinkle.mp3").delete();

		ListenMainNewActivity main = player(new Intent().putExtra("Listen_Type", ListenConstent.LISTEN_MUSIC));
		main.findViewById(R.id.layout_upload).performClick();
		ActivityController<LocalUploadActivity> controller = Robolectric.buildActivity(LocalUploadActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		LocalUploadActivity upload = controller.get();
		ListView list = upload.findViewById(R.id.list_music);
		await(() -> list.getCount() == 2);
		settle();
		assertEquals("2", text(upload.getWindow().getDecorView(), R.id.id_total_count));
		// The row order is not fixed, so t is Twinkle's position and 1 - t the other file's.
		int t = ((AudioFloder) list.getItemAtPosition(0)).getName().equals("Twinkle.mp3") ? 0 : 1;

		try {
			shadowOf(list).performItemClick(t);
			assertEquals("1", text(upload.getWindow().getDecorView(), R.id.tv_select_count));
			upload.findViewById(R.id.btn_upload).performClick();
			assertEquals(View.VISIBLE, upload.findViewById(R.id.ly_upload_title).getVisibility());
			// One selected file shows "Files left: 1" while the upload runs.
			assertEquals("Files left: 1", text(upload.getWindow().getDecorView(), R.id.tv_fileleft));
			await(() -> upload.findViewById(R.id.id_bottom_ly).getVisibility() == View.VISIBLE);
			// The uploaded copy must match the phone file byte for byte.
			assertArrayEquals(Files.readAllBytes(twinkle.toPath()), Files.readAllBytes(new File(robotMusic, "Twinkle.mp3").toPath()));
			settle();
			// A finished upload shows the success icon on its row and clears the selection.
			assertEquals(R.drawable.ic_img_success_green, icon(list.getChildAt(t)));
			assertEquals("0", text(upload.getWindow().getDecorView(), R.id.tv_select_count));

			// Without the robot's music folder the file fails and the queue goes on.
			assertTrue(robotMusic.renameTo(new File(robotMusic.getPath() + ".away")));
			upload.findViewById(R.id.layout_all_check).performClick();
			assertEquals("2", text(upload.getWindow().getDecorView(), R.id.tv_select_count));
			upload.findViewById(R.id.btn_upload).performClick();
			await(() -> upload.findViewById(R.id.id_bottom_ly).getVisibility() == View.VISIBLE
					&& "0".equals(text(upload.getWindow().getDecorView(), R.id.tv_select_count)));
			settle();
			// Both files fail, and the robot's music folder is not recreated by the attempt.
			assertEquals(R.drawable.ic_img_fail_green, icon(list.getChildAt(t)));
			assertEquals(R.drawable.ic_img_fail_green, icon(list.getChildAt(1 - t)));
			assertFalse(robotMusic.exists());
		} finally {
			// The folder is restored even when an assert fails, so later tests find it.
			new File(robotMusic.getPath() + ".away").renameTo(robotMusic);
			controller.pause().stop().destroy();
		}
	}
}
