/*
 * Robolectric tests of the robot tab of MainActivity, the TwoFragment view, against a robot set up
 * by PairedRobot.paired. They cover the status shown for a wrong saved password and the help
 * screens that lead to entering the right one, the Wi-Fi and battery polling, and the time-zone
 * format sent for each robot version. They also cover the once-a-day robot-update screen, the
 * background chosen in SettingActivity, flings and phone shakes that move robot parts, and the
 * buttons that open other screens. Movement counters come from the robot's "parts" state map, so
 * each gesture check compares against the count read just before it; most tests end with
 * PairedRobot.settle.
 */
package com.evrino.robot.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.glinkwin.com.glink.ssudp.TestRobot.await;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrino.robot.MainActivity;
import com.evrino.robot.NetManagerActivity;
import com.evrino.robot.NetWorkUnavaliableActivity;
import com.evrino.robot.PairedRobot;
import com.evrino.robot.PwdInputActivity;
import com.evrino.robot.R;
import com.evrino.robot.SettingActivity;
import com.evrino.robot.UpdateInfoActivity;
import com.evrino.robot.database.DeviceHelper;
import com.evrino.robot.listen.ListenChoiseActivity;
import com.evrino.robot.look.LookChoiseActivity;
import com.evrino.robot.modul.RobotUpdateMD;
import com.evrino.robot.speak.SpeakChoiseActivity;
import com.evrino.robot.util.Constent;
import com.evrino.robot.util.DataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.TimeZone;

import www.glinkwin.com.glink.common.FilePathManager;
import www.glinkwin.com.glink.database.DeviceList;
import www.glinkwin.com.glink.ssudp.TestRobot;
import www.glinkwin.com.glink.zip.Unzip;

@RunWith(RobolectricTestRunner.class)
public class TwoFragmentTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static MainActivity main() {
		// setup runs create, start and resume, so the tab's fragment view exists on return.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Looks through the support fragments for the TwoFragment and throws an AssertionError when
	 * the tab is missing.
	 */
	private static View two(MainActivity main) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments())
			if (fragment instanceof TwoFragment)
				return fragment.getView();
		throw new AssertionError("no robot tab");
	}

	private static int part(String name) {
		// The "parts" state maps a part name to a movement counter. A part that never moved has no
		// entry and counts as 0.
		Integer value = ((Map<String, Integer>) PairedRobot.state("parts")).get(name);
		return value == null ? 0 : value;
	}

	private static int shownRes(View view, int id) {
		// The drawable's shadow records which resource id it was created from, so tests compare
		// against R.drawable ids instead of bitmaps.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aWrongSavedPasswordShowsTheErrorWhoseScreenTakesTheRightOne() throws Exception {
		PairedRobot.paired();
		// The wrong password is written both to the DeviceHelper table and to the DeviceList copy
		// for the CID, so the new main screen connects with "wrong1".
		new DeviceHelper(context).UpdatePWD(TestRobot.CID, "wrong1");
		DeviceList.getInstance().updatePWD(context, TestRobot.CID);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		View two = two(main);
		TextView status = two.findViewById(R.id.tv_robot_status);
		// The status text arrives asynchronously; the assert after the wait reports the actual
		// text if the wait ran out.
		await(() -> status.getText().toString().equals(main.getString(R.string.str_linkpassworderror)));
		assertEquals(main.getString(R.string.str_linkpassworderror), status.getText().toString());
		// While the password is wrong, the online title is gone and the network-error image shows.
		assertEquals(View.GONE, two.findViewById(R.id.rlaout_title1).getVisibility());
		assertTrue(two.findViewById(R.id.img_network_error).isShown());

		two.findViewById(R.id.rlaout_title2).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(NetWorkUnavaliableActivity.class.getName(), intent.getComponent().getClassName());
		// Main is paused here so that resume below acts as the return from the password screen.
		controller.pause();
		NetWorkUnavaliableActivity help = Robolectric.buildActivity(NetWorkUnavaliableActivity.class, intent).setup().get();
		help.findViewById(R.id.tv_wifi_config).performClick();
		assertEquals(NetManagerActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		// A second help screen is built from the same intent for the password path.
		help = Robolectric.buildActivity(NetWorkUnavaliableActivity.class, intent).setup().get();
		help.findViewById(R.id.tv_pwd_config).performClick();
		// The password path finishes the help screen and starts PwdInputActivity, which shows the
		// robot's CID.
		assertTrue(help.isFinishing());
		intent = shadowOf(help).getNextStartedActivity();
		PwdInputActivity input = Robolectric.buildActivity(PwdInputActivity.class, intent).setup().get();
		assertEquals(TestRobot.CID, ((TextView) input.findViewById(R.id.tv_strcid)).getText().toString());
		EditText pwd = input.findViewById(R.id.et_new_pwd1);
		// "12-34" is rejected with the too-short toast.
		pwd.setText("12-34");
		input.findViewById(R.id.btn_pwd_commit).performClick();
		assertEquals(input.getString(R.string.password_short), ShadowToast.getTextOfLatestToast());
		// The text set here must read back from the field as TestRobot.PWD. Committing then
		// finishes the screen and stores that value as the CID's "pwd".
		pwd.setText("12 34-56");
		assertEquals(TestRobot.PWD, pwd.getText().toString());
		input.findViewById(R.id.btn_pwd_commit).performClick();
		assertTrue(input.isFinishing());
		assertEquals(TestRobot.PWD, new DeviceHelper(context).getDevicesItem(TestRobot.CID).get("pwd"));

		// On resume the tab connects with the stored password, and the online title becomes
		// visible.
		controller.resume();
		View online = two.findViewById(R.id.rlaout_title1);
		await(() -> online.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, online.getVisibility());
		PairedRobot.settle();
	}

	@Test
	public void theRobotsWifiAndBatteryAreAskedEveryTenSeconds() throws Exception {
		PairedRobot.paired();
		// With ssid null, the first poll is expected to show ic_img_wifi_3. With "Home" set, the
		// next poll is expected to show ic_img_wifi_4.
		PairedRobot.setState("ssid", null);
		View two = two(main());
		ImageView wifi = two.findViewById(R.id.img_wifi);
		assertEquals(View.GONE, wifi.getVisibility());
		// Advancing the looper clock 5 s lets the first scheduled query run. The icon stays hidden
		// before that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		await(() -> wifi.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.ic_img_wifi_3, shownRes(two, R.id.img_wifi));
		// The battery text must be digits followed by a percent sign, such as "85%".
		assertTrue(((TextView) two.findViewById(R.id.tv_battery)).getText().toString().matches("\\d+%"));
		assertEquals(View.VISIBLE, two.findViewById(R.id.ly_battery).getVisibility());

		PairedRobot.setState("ssid", "Home");
		// Ten more seconds of looper time brings the next poll, which sees the new ssid.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		await(() -> shownRes(two, R.id.img_wifi) == R.drawable.ic_img_wifi_4);
		assertEquals(R.drawable.ic_img_wifi_4, shownRes(two, R.id.img_wifi));
		PairedRobot.settle();
	}

	@Test
	public void theTimeZoneGoesInTheFormatTheRobotsVersionTakes() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Fixing the default zone to Asia/Shanghai makes the expected offset GMT+08:00. The
		// finally block restores the old zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			PairedRobot.paired();
			// The state is overwritten first, so the wait can only pass on a value sent by the new
			// main screen.
			PairedRobot.setState("timezone", "");
			main();
			await(() -> "GMT+08:00".equals(PairedRobot.state("timezone")));
			assertEquals("GMT+08:00", PairedRobot.state("timezone"));

			// With version V11.5 the robot is expected to receive "zone id#offset", here
			// Asia/Shanghai#GMT+08:00. The earlier default version got only the offset.
			PairedRobot.setState("version", "V11.5");
			main();
			await(() -> !"GMT+08:00".equals(PairedRobot.state("timezone")));
			assertEquals("Asia/Shanghai#GMT+08:00", PairedRobot.state("timezone"));
			PairedRobot.settle();
		} finally {
			// The version and zone are restored even when an assert fails.
			PairedRobot.setState("version", "V0.13");
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aPendingRobotUpdateOpensItsScreenOnceADay() throws Exception {
		PairedRobot.paired();
		// A main screen closed earlier lets the next one check again.
		DataUtils.setCheckRobotUpdateTime(context);
		ActivityController<MainActivity> earlier = Robolectric.buildActivity(MainActivity.class).setup();
		PairedRobot.settle();
		earlier.pause().stop().destroy();
		// With the saved check time removed under this key, the next main screen counts as not
		// having checked today.
		DataUtils.getEditer(context).remove("LastCheckRotbootUpdate").commit();

		MainActivity main = main();
		// peek leaves the intent in place, so getNextStartedActivity below still returns it.
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(UpdateInfoActivity.class.getName(), intent.getComponent().getClassName());
		// The update screen's intent carries a RobotUpdateMD of type UPDATE_ROBOT for version
		// "ROBOT_V0.14".
		RobotUpdateMD update = (RobotUpdateMD) intent.getSerializableExtra("robotUpdateMD");
		assertEquals(Constent.UPDATE_ROBOT, update.getUpdatetype());
		assertEquals("ROBOT_V0.14", update.getVersionNumber());
		PairedRobot.settle();
	}

	@Test
	public void theBackgroundIsTheDefaultImageUntilAnotherIsChosenInTheSettings() throws Exception {
		PairedRobot.paired();
		// As HiActivity does on the first start.
		Unzip.unZip(context, "BackGround.zip", FilePathManager.backPath, true);
		MainActivity main = main();
		ImageView bg = two(main).findViewById(R.id.img_bg);
		// Comparing the top-left pixel with the same pixel of the decoded file tells which
		// background is shown.
		assertEquals(pixel("bg_mo_01.jpg"), ((BitmapDrawable) bg.getBackground()).getBitmap().getPixel(0, 0));

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.tv_changeBackground).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = setting.findViewById(R.id.lv_background);
		// Row 0 starts checked. Clicking row 1 only previews bg_mo_02 in the settings screen.
		assertTrue(list.isItemChecked(0));
		list.performItemClick(list.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		ImageView preview = setting.findViewById(R.id.img_bg);
		assertEquals(pixel("bg_mo_02.jpg"), ((BitmapDrawable) preview.getBackground()).getBitmap().getPixel(0, 0));
		// right_tv confirms the choice. After idling, main's background is bg_mo_02 and row 1
		// stays checked.
		setting.findViewById(R.id.right_tv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(pixel("bg_mo_02.jpg"), ((BitmapDrawable) bg.getBackground()).getBitmap().getPixel(0, 0));
		list = setting.findViewById(R.id.lv_background);
		assertTrue(list.isItemChecked(1));
		// A preview left without OK changes nothing.
		list.performItemClick(list.getChildAt(2), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		// layout_left leaves the preview of row 2 without confirming, so row 1 stays checked.
		setting.findViewById(R.id.layout_left).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((ListView) setting.findViewById(R.id.lv_background)).isItemChecked(1));

		// A newly built main screen also loads bg_mo_02, so the choice outlives the screen that
		// made it.
		ImageView later = two(main()).findViewById(R.id.img_bg);
		assertEquals(pixel("bg_mo_02.jpg"), ((BitmapDrawable) later.getBackground()).getBitmap().getPixel(0, 0));
		PairedRobot.settle();
	}

	private static int pixel(String name) {
		// Decodes the file from backPath, where the unzip at the start of the test put the images.
		return BitmapFactory.decodeFile(new File(FilePathManager.backPath, name).getPath()).getPixel(0, 0);
	}

	/**
	 * Sends a down at (150, 150), three moves at a quarter, a half and three quarters of (dx, dy)
	 * 10 ms apart, and an up at the full offset after 40 ms. With dx 120, x goes 150, 180, 210,
	 * 240, 270.
	 */
	private static void fling(View view, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = 150, y = 150;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 3; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test
	public void flingsTurnTheHeadOrMoveTheEyesAndPlayTheirAnimation() throws Exception {
		PairedRobot.paired();
		View two = two(main());
		PairedRobot.settle();
		View gestures = two.findViewById(R.id.bg_mo_gestures);
		// Arrays pair by index. A right fling turns the head +30 and shows robot_frame_right, and
		// a left fling turns it -30. A downward fling adds one blink. An upward fling moves the
		// eyeball +30 with robot_frame_left.
		String[] parts = {"head", "head", "blink", "eyeball"};
		int[] moves = {30, -30, 1, 30};
		float[][] flings = {{120, 10}, {-120, 10}, {10, 120}, {10, -120}};
		int[] frames = {R.drawable.robot_frame_right, R.drawable.robot_frame_left, R.drawable.robot_frame_blink,
				R.drawable.robot_frame_left};
		for (int i = 0; i < 4; i++) {
			int before = part(parts[i]);
			fling(gestures, flings[i][0], flings[i][1]);
			// The lambda needs an effectively final copy of the loop index.
			int n = i;
			await(() -> part(parts[n]) == before + moves[n]);
			assertEquals(before + moves[i], part(parts[i]));
			PairedRobot.settle();
			// 200 ms of looper time lets the animation reach the expected frame.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			assertEquals(frames[i], shownRes(two, R.id.img_robot));
		}
	}

	@Test
	public void shakingThePhoneShakesTheHeadWhileTheTabIsShown() throws Exception {
		PairedRobot.paired();
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer registered on the shadow SensorManager lets the tab find and listen to
		// it.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		MainActivity main = main();
		PairedRobot.settle();
		int before = part("shake");
		shake(sensors, accelerometer);
		await(() -> part("shake") == before + 1);
		assertEquals(before + 1, part("shake"));
		// A counted shake also leaves the phone's vibrator running.
		assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		PairedRobot.settle();

		// After switching to tab 3, a shake leaves the count unchanged, so shaking works only
		// while the robot tab is shown.
		main.findViewById(R.id.tb3).performClick();
		PairedRobot.settle();
		shake(sensors, accelerometer);
		PairedRobot.settle();
		assertEquals(before + 1, part("shake"));
	}

	private static void shake(SensorManager sensors, Sensor accelerometer) throws InterruptedException {
		// Sends two readings, every axis 0 and then every axis 200. Thread.sleep puts 100 ms of
		// real time, not looper time, between them.
		for (float v : new float[] {0, 200}) {
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {v, v, v}).build());
			Thread.sleep(100);
		}
	}

	@Test
	public void theButtonsOpenListenLookSpeakAndTheSettings() throws Exception {
		PairedRobot.paired();
		MainActivity main = main();
		View two = two(main);
		// Buttons and screens pair by index; each click must start the screen at the same
		// position.
		int[] buttons = {R.id.btn_listen, R.id.btn_look, R.id.btn_speak, R.id.right_tv};
		Class<?>[] screens = {ListenChoiseActivity.class, LookChoiseActivity.class, SpeakChoiseActivity.class,
				SettingActivity.class};
		for (int i = 0; i < 4; i++) {
			two.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		PairedRobot.settle();
	}
}
