/*
 * Robolectric tests of the live view against the test robot. start() connects, builds the activity
 * and waits for the video spinner to go, and close() tears the activity and its video surface down
 * after each test. Tests drive the screen through clicks, synthetic drags and direct calls on the
 * video view. They then check the robot's state, files written under the camera paths, or sound
 * heard by the shadow audio track.
 */
package com.evrino.robot.look;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.glinkwin.com.glink.ssudp.TestRobot.await;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.look.view.VedioPlayer;
import com.evrino.robot.util.DataUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import robot.Robot;
import www.glinkwin.com.glink.common.FilePathManager;
import www.glinkwin.com.glink.ssudp.SSUDPClientGroup;
import www.glinkwin.com.glink.ssudp.TestRobot;

/** The live view: the robot's video, snapshots and recordings on the phone, steering, sound and talk. */
@RunWith(RobolectricTestRunner.class)
public class LookNewActivityTest {
	/**
	 * Set by start() and used by close(), so every test here calls start() first.
	 */
	ActivityController<LookNewActivity> controller;

	LookNewActivity start() throws Exception {
		CloudDiskTest.connect();
		controller = Robolectric.buildActivity(LookNewActivity.class).setup();
		LookNewActivity look = controller.get();
		View spinner = look.findViewById(R.id.pb_video);
		// Waiting for the spinner to go makes each test begin with the view past its loading
		// state.
		await(() -> spinner.getVisibility() == View.GONE);
		assertEquals(View.GONE, spinner.getVisibility());
		return look;
	}

	/** The window goes and with it the video surface. */
	@After
	public void close() {
		// Drops the audio listeners tests add, so one test's listener does not collect the next
		// test's sound.
		ShadowAudioTrack.resetTest();
		LookNewActivity look = controller.get();
		controller.pause().stop().destroy();
		// Called by hand after destroy so the video view lets go of its surface. As
		// aRecordingIsFinishedWhenAnotherStartsAndWhenTheViewGoes shows, this also finishes any
		// open recording.
		look.mView.surfaceDestroyed(look.mView.getHolder());
	}

	/**
	 * Returns the file whose name starts with prefix and whose lastModified is latest. On a tie
	 * the one listed later wins because of >=, and null comes back if none match.
	 */
	static File newest(String dir, String prefix) {
		File newest = null;
		for (File f : new File(dir).listFiles())
			if (f.getName().startsWith(prefix) && (newest == null || f.lastModified() >= newest.lastModified()))
				newest = f;
		return newest;
	}

	@Test
	public void theRobotsResolutionIsShownAndTheChosenOneIsStreamed() throws Exception {
		// The robot reports 1080p while the stored default is index 0, so the switcher must show
		// the robot's value and store index 1.
		TestRobot.connected().setVideoResolution(1920, 1080);
		DataUtils.setDefaultVideoResolution(RuntimeEnvironment.getApplication(), 0);
		LookNewActivity look = start();
		ViewGroup switcher = (ViewGroup) look.findViewById(R.id.video_format_switcher);
		TextView selected = (TextView) switcher.getChildAt(0);
		await(() -> selected.getText().equals("1080P"));
		assertEquals("1080P", selected.getText());
		assertEquals(1, DataUtils.getDefaultVideoResolution(look));

		int[] width = new int[1];
		// Frames of stream types 0x0e and 0x0f carry the width little-endian in bytes 4 and 5;
		// bytes 0x00 and 0x05 give 0 | 5 << 8 = 1280.
		SSUDPClientGroup.OnStreamRecvedListener frames = c -> {
			if (c.stream.type == 0x0e || c.stream.type == 0x0f)
				width[0] = c.stream.buffer[4] & 0xff | (c.stream.buffer[5] & 0xff) << 8;
		};
		SSUDPClientGroup.getInstance().addOnStreamRecvedListener(frames);
		// Opens the format list and picks its first entry, which the asserts show is 720P stored
		// as index 0.
		selected.performClick();
		((ViewGroup) switcher.getChildAt(1)).getChildAt(0).performClick();
		assertEquals("720P", selected.getText());
		assertEquals(0, DataUtils.getDefaultVideoResolution(look));
		// The listener is handed frames while the test waits, hence the one-element array and the
		// wait for a 1280-wide frame before it is removed.
		await(() -> width[0] == 1280);
		SSUDPClientGroup.getInstance().removeOnStreamRecvedListener(frames);
		assertEquals(1280, width[0]);
	}

	@Test
	public void theVideoControlsAreHiddenAndShownWhenAsked() throws Exception {
		VedioPlayer player = (VedioPlayer) start().findViewById(R.id.viedoPlayer);
		View controls = player.findViewById(R.id.mMediaController), formats = player.findViewById(R.id.video_format_switcher);
		player.hideController();
		assertEquals(View.GONE, controls.getVisibility());
		assertEquals(View.GONE, formats.getVisibility());
		player.showController();
		assertEquals(View.VISIBLE, controls.getVisibility());
		assertEquals(View.VISIBLE, formats.getVisibility());
	}

	@Test
	public void snapshotsAndRecordingsOfTheVideoAreSavedOnThePhone() throws Exception {
		LookNewActivity look = start();
		look.findViewById(R.id.img_photo).performClick();
		File photo = newest(FilePathManager.getCamPhotoPath(TestRobot.CID), "photo");
		// The click writes the snapshot at once, so the newest photo file must be under three
		// seconds old.
		assertTrue(System.currentTimeMillis() - photo.lastModified() < 3000);
		View record = look.findViewById(R.id.img_record);
		TextView time = (TextView) look.findViewById(R.id.mRecordingInfoTextView);
		record.performClick();
		assertTrue(record.isSelected());
		assertEquals("00:00", time.getText().toString());
		File avi = newest(FilePathManager.getCamVideoPath(TestRobot.CID), "video");
		// The recording file grows while the stream runs and must pass 100000 bytes before the
		// test stops it.
		await(() -> avi.length() > 100000);
		record.performClick();
		assertFalse(record.isSelected());
		// Advances the main looper two seconds so the delayed hide of the recording time label
		// runs.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(View.GONE, time.getVisibility());

		// AVI layout: the RIFF size at offset 4 is the file length minus 8, and offset 48 holds
		// the total frame count. The idx1 chunk at the end holds 16 bytes per frame after its
		// 4-byte tag and 4-byte size, so the tag starts frames * 16 + 8 bytes from the end.
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(avi.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(b.array(), 0, 4));
		assertEquals(avi.length() - 8, b.getInt(4));
		int frames = b.getInt(48);
		assertTrue(frames > 0);
		assertEquals(frames * 16 + 8, b.array().length - new String(b.array(), "ISO-8859-1").lastIndexOf("idx1"));
	}

	@Test
	public void aRecordingIsFinishedWhenAnotherStartsAndWhenTheViewGoes() throws Exception {
		LookNewActivity look = start();
		String dir = FilePathManager.getCamVideoPath(TestRobot.CID);
		File first = new File(dir, "first.avi"), second = new File(dir, "second.avi");
		// Starting a second recording must close the first with a correct RIFF size and an index,
		// and surfaceDestroyed must close the second.
		assertTrue(look.mView.fileRecorder(first.getPath()));
		await(() -> first.length() > 100000);
		assertTrue(look.mView.fileRecorder(second.getPath()));
		await(() -> second.length() > 100000);
		look.mView.surfaceDestroyed(look.mView.getHolder());
		for (File avi : new File[] {first, second}) {
			byte[] b = Files.readAllBytes(avi.toPath());
			assertEquals(avi.length() - 8, ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt(4));
			assertTrue(new String(b, "ISO-8859-1").contains("idx1"));
		}
	}

	/**
	 * Sends down, a halfway move and up, 50 ms apart, from the view's centre, so the drag ends at
	 * the centre plus dx, dy.
	 */
	static void drag(View view, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test
	public void dragsTurnTheRobotByTheirShareOfTheViewAndFullScreenDragsOverTheVideo() throws Exception {
		LookNewActivity look = start();
		Robot robot = TestRobot.robot();
		int head = robot.shell.part("head"), tilt = robot.shell.part("tilt");
		View pad = look.findViewById(R.id.gestures), video = look.findViewById(R.id.viedoPlayer);
		// A drag across a quarter of the pad's width is 250 per mille, turning the head by 250 *
		// 90 / 1000 = 22 in integer steps.
		drag(pad, pad.getWidth() / 4f, pad.getHeight() / 10f);
		await(() -> robot.shell.part("head") != head);
		assertEquals(head + 250 * 90 / 1000, robot.shell.part("head"));
		// In portrait a drag on the video itself must leave the tilt unchanged.
		drag(video, 0, video.getHeight() / 4f);
		assertEquals(tilt, robot.shell.part("tilt"));

		// The expand button only requests landscape; the test applies the landscape configuration
		// itself and checks the activity stays, with its title bar hidden.
		look.findViewById(R.id.expand).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, look.getRequestedOrientation());
		Configuration landscape = new Configuration(look.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		assertFalse(look.isFinishing());
		assertEquals(View.GONE, look.findViewById(R.id.title).getVisibility());
		// In full screen a quarter-height drag on the video tilts by 250 * 45 / 1000 = 11.
		drag(video, 0, video.getHeight() / 4f);
		await(() -> robot.shell.part("tilt") != tilt);
		assertEquals(tilt + 250 * 45 / 1000, robot.shell.part("tilt"));

		// The first back leaves full screen for portrait; only the second finishes the activity.
		look.onBackPressed();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, look.getRequestedOrientation());
		assertFalse(look.isFinishing());
		look.onBackPressed();
		assertTrue(look.isFinishing());
	}

	@Test
	public void theRobotIsHeardAndTheMicrophoneReachesItWhileSwitchedOn() throws Exception {
		LookNewActivity look = start();
		ByteArrayOutputStream heard = new ByteArrayOutputStream();
		// Every buffer written to an audio track is copied into heard, so its size counts the
		// bytes played.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> heard.write(data, 0, data.length));
		look.findViewById(R.id.img_voice).performClick();
		await(() -> heard.size() > 3200);
		assertTrue(look.findViewById(R.id.img_voice).isSelected());
		// Switches the sound off again before the microphone part.
		look.findViewById(R.id.img_voice).performClick();

		Robot robot = TestRobot.robot();
		// micSamples on the test robot must grow by more than 1600 while the mic is on, and the
		// label flips between the end and start texts.
		int before = robot.micSamples;
		look.findViewById(R.id.rl_mic).performClick();
		assertEquals(look.getString(R.string.look_mic_end), ((TextView) look.findViewById(R.id.tv_mic)).getText().toString());
		await(() -> robot.micSamples > before + 1600);
		look.findViewById(R.id.rl_mic).performClick();
		assertEquals(look.getString(R.string.look_mic_start), ((TextView) look.findViewById(R.id.tv_mic)).getText().toString());
		assertTrue(robot.micSamples > before + 1600);
	}

	@Test
	public void photosAndFilesOpenFromTheLiveViewAndLeadBackToIt() throws Exception {
		LookNewActivity look = start();
		// Here the default is false, so the extra must be present and true, the opposite of the
		// look menu's photo entry.
		assertTrue(LookChoiseActivityTest.open(look, R.id.layout_look_photo, PhotoWallActivity.class).getBooleanExtra("isVideo", false));
		Intent files = LookChoiseActivityTest.open(look, R.id.imageButtonFile, Cloud_disk.class);
		assertEquals("all", files.getStringExtra("file_type"));
		// Opening files finishes the live view, and backing out of the file screen starts the live
		// view again.
		assertTrue(look.isFinishing());

		ActivityController<Cloud_disk> disk = Robolectric.buildActivity(Cloud_disk.class, files).setup();
		disk.get().findViewById(R.id.layout_left).performClick();
		assertEquals(LookNewActivity.class.getName(), shadowOf(disk.get()).getNextStartedActivity().getComponent().getClassName());
		disk.pause().stop().destroy();
	}
}
