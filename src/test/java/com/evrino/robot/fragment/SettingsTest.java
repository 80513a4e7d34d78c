/*
 * Drives SettingActivity, whose rows each replace the fragment in setting_frame and whose top-left
 * button goes back to the list or closes the screen. open pairs the test robot, builds the screen
 * and opens one page. page clicks a row, idles the main looper so the fragment commit runs, and
 * calls PairedRobot.settle before reading the current fragment. The tests check what each page
 * shows and what it changes on the test robot. Robot state, Build.lan and system properties that a
 * test changes are restored in finally blocks.
 */
package com.evrino.robot.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.glinkwin.com.glink.ssudp.TestRobot.await;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrino.robot.Build;
import com.evrino.robot.Global;
import com.evrino.robot.NetManagerActivity;
import com.evrino.robot.PairedRobot;
import com.evrino.robot.R;
import com.evrino.robot.SettingActivity;
import com.evrino.robot.UpdateInfoActivity;
import com.evrino.robot.database.DeviceHelper;
import com.evrino.robot.modul.RobotUpdateMD;
import com.evrino.robot.util.Constent;
import com.evrino.robot.util.DataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import www.glinkwin.com.glink.database.DeviceList;
import www.glinkwin.com.glink.ssudp.SSUDPClient;
import www.glinkwin.com.glink.ssudp.TestRobot;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Assigned by open or directly by a test; every helper reads it, so one of those must come
	 * first.
	 */
	private SettingActivity setting;

	/** The settings screen as the robot tab's Settings opens it, with the page of the given row. */
	private Fragment open(int row) throws Exception {
		PairedRobot.paired();
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		return page(row);
	}

	private Fragment page(int row) throws InterruptedException {
		setting.findViewById(row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PairedRobot.settle();
		return setting.getSupportFragmentManager().findFragmentById(R.id.setting_frame);
	}

	private void back() throws InterruptedException {
		setting.findViewById(R.id.layout_left).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PairedRobot.settle();
	}

	/**
	 * The result is cast to the caller's expected type, so a mismatched type fails with
	 * ClassCastException at the call site.
	 */
	private <T extends View> T view(int id) {
		return setting.findViewById(id);
	}

	/**
	 * Only VISIBLE counts; INVISIBLE and GONE both return false.
	 */
	private static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	@Test
	public void everyRowOpensItsPageAndBackReturnsToTheList() throws Exception {
		open(R.id.tv_About);
		back();
		// With Build.lan at "EN", the WeChat and sound-effects rows are hidden.
		assertFalse(shown(view(R.id.tv_WeChatPublicNumber)));
		assertFalse(shown(view(R.id.tv_SoundEffects)));
		// Build.lan is set before the next screen is built, so that screen shows every row; it is
		// static, so it is reset in finally.
		Build.lan = "ZH";
		try {
			// rows and pages are parallel arrays: the row at index i must open the page class at
			// the same index.
			int[] rows = {R.id.tv_deviceManager, R.id.tv_robotSecure, R.id.tv_RobotInfo, R.id.tv_language, R.id.tv_systemvol,
					R.id.tv_SoundEffects, R.id.tv_standbyTime, R.id.tv_changeBackground, R.id.tv_WeChatPublicNumber,
					R.id.tv_FeedBack, R.id.tv_help, R.id.tv_About, R.id.tv_Action};
			Class<?>[] pages = {RobotListFragment.class, RobotSecureFragment.class, RobotInfoFragment.class,
					SystemLanguageFragment.class, SystemVolumeFragment.class, SoundEffectsFragment.class,
					RobotStandbyFragment.class, ChangeBackgroundFrament.class, WeChatPublicNumberFragment.class,
					FeedBackFragment.class, HelpFragment.class, RobotAboutFragment.class, ActionExpressFragment.class};
			setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
			for (int i = 0; i < rows.length; i++) {
				assertTrue(shown(view(rows[i])));
				assertEquals(pages[i], page(rows[i]).getClass());
				back();
				assertEquals(SettingMainFragment.class,
						setting.getSupportFragmentManager().findFragmentById(R.id.setting_frame).getClass());
			}
			// Going back from the list itself closes the settings screen.
			back();
			assertTrue(setting.isFinishing());
		} finally {
			Build.lan = "EN";
		}
	}

	@Test
	public void feedbackThanksAndHelpShowsTheManual() throws Exception {
		open(R.id.tv_FeedBack);
		view(R.id.tv_feedback3).performClick();
		Dialog thanks = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.setting_feedback_thankyou),
				((TextView) thanks.findViewById(R.id.dialog_message)).getText().toString());
		back();
		page(R.id.tv_help);
		// With Build.lan at "EN", the help page loads the English manual URL.
		assertEquals(Constent.HELP_WEB_URL_EN, shadowOf((WebView) view(R.id.wv_help)).getLastLoadedUrl());
	}

	@Test
	public void theDeviceListSwitchesAndDeletesRobotsAndAddsOne() throws Exception {
		PairedRobot.paired();
		SSUDPClient robot = Global.getInstance().getSsudpClient();
		String other = "WXYZ8765EFGH4321";
		// The second robot is saved without a connection, so its row shows the offline icon while
		// the paired robot shows full Wi-Fi.
		DeviceList.getInstance().deviceAdd(context, null, "Hall", other, "secret2");
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		page(R.id.tv_deviceManager);
		assertEquals(TestRobot.CID, ((TextView) view(R.id.tv_currentClient_cid)).getText().toString());
		assertEquals(R.drawable.ic_img_wifi_4, shadowOf(((ImageView) view(R.id.img_currentClient_status)).getDrawable()).getCreatedFromResId());
		ListView list = view(R.id.RobotListView);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(other, ((TextView) row.findViewById(R.id.tv_robot_name)).getText().toString());
		assertEquals(R.drawable.ic_img_offline, shadowOf(((ImageView) row.findViewById(R.id.img_robot_status)).getDrawable()).getCreatedFromResId());

		// Choosing an offline robot shows a toast but still makes it the global client and the
		// saved default.
		list.performItemClick(null, 0, 0);
		assertEquals(context.getString(R.string.setting_device_offline), ShadowToast.getTextOfLatestToast());
		assertEquals(other, Global.getInstance().getSsudpClient().clientCfg.strcid);
		assertEquals(other, DataUtils.getSharedPreferences(context).getString("DefaultCamStrcid", ""));
		assertEquals(other, ((TextView) view(R.id.tv_currentClient_cid)).getText().toString());
		// Row 0 now holds the first robot, so the second click switches back to the original
		// client object.
		list.performItemClick(null, 0, 0);
		assertEquals(robot, Global.getInstance().getSsudpClient());

		shadowOf(Looper.getMainLooper()).idle();
		// Layout makes the list create its row views, which hold the swipe menu.
		list.layout(0, 0, 480, 800);
		ViewGroup swipeRow = (ViewGroup) list.getChildAt(0);
		((ViewGroup) swipeRow.getChildAt(1)).getChildAt(0).performClick();
		assertEquals(1, new DeviceHelper(context).getDevices().size());
		assertEquals(1, DeviceList.getInstance().devices.size());
		assertTrue(shown(view(R.id.tv_noDevice)));

		view(R.id.layout_addDevice).performClick();
		assertEquals(NetManagerActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		PairedRobot.settle();
	}

	/**
	 * Fills the admin field and both new-password fields, then commits and waits for the robot.
	 */
	private void commit(String admin, String pwd1, String pwd2) throws InterruptedException {
		((EditText) view(R.id.et_admin_pwd)).setText(admin);
		((EditText) view(R.id.et_new_pwd1)).setText(pwd1);
		((EditText) view(R.id.et_new_pwd2)).setText(pwd2);
		view(R.id.btn_pwd_commit).performClick();
		PairedRobot.settle();
	}

	@Test
	public void theAdminAndConnectPasswordsChangeOnTheRobot() throws Exception {
		open(R.id.tv_robotSecure);
		try {
			page(R.id.layout_administration);
			// Mismatched new passwords are refused before length is checked.
			commit("admin", "abc123", "abc124");
			assertEquals(context.getString(R.string.setting_pwd_nomatch), ShadowToast.getTextOfLatestToast());
			// Five characters is refused as too short; the six-character "abc123" is accepted
			// later.
			commit("admin", "abc12", "abc12");
			assertEquals(context.getString(R.string.password_short), ShadowToast.getTextOfLatestToast());
			// A wrong admin password is refused by the robot, and the admin password stays
			// "admin".
			commit("nimda", "abc123", "abc123");
			await(() -> context.getString(R.string.setting_pwd_fail).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("admin", PairedRobot.state("adminPwd"));
			// With "abc-123" in the first field and "abc123" in the second, the commit still
			// succeeds and the robot stores "abc123".
			commit("admin", "abc-123", "abc123");
			await(() -> "abc123".equals(PairedRobot.state("adminPwd")));
			assertEquals(context.getString(R.string.setting_pwd_success), ShadowToast.getTextOfLatestToast());
			// Advancing the clock 500 ms lets the page's delayed close run, returning to the
			// secure page.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			PairedRobot.settle();
			assertEquals(RobotSecureFragment.class, setting.getSupportFragmentManager().findFragmentById(R.id.setting_frame).getClass());

			page(R.id.layout_connect);
			commit("abc123", "654321", "654321");
			// The client's stored connect password changes once the robot accepts the new one.
			await(() -> "654321".equals(Global.getInstance().getSsudpClient().clientCfg.strpwd));
			// Back before the page closes itself leaves the secure page shown.
			back();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals(RobotSecureFragment.class, setting.getSupportFragmentManager().findFragmentById(R.id.setting_frame).getClass());
			assertEquals("654321", PairedRobot.state("connPwd"));
			assertEquals("654321", new DeviceHelper(context).getDevicesItem(TestRobot.CID).get("pwd"));
			SSUDPClient client = Global.getInstance().getSsudpClient();
			// The client reconnects using the new password.
			await(() -> client.isConnected);
			assertTrue(client.isConnected);
			PairedRobot.settle();
		} finally {
			// Restores both passwords so later tests can still connect and administer the robot.
			PairedRobot.setState("adminPwd", TestRobot.ADMIN_PWD);
			PairedRobot.setState("connPwd", TestRobot.PWD);
		}
	}

	@Test
	public void robotInfoShowsTheVersionsAndChecksForUpdates() throws Exception {
		open(R.id.tv_RobotInfo);
		// The app version is shown beside the robot's firmware and software versions, which come
		// from the paired robot.
		assertEquals("v1.1.8", ((TextView) view(R.id.tv_app_version)).getText().toString());
		assertEquals("H1.0", ((TextView) view(R.id.tv_robot_firmware_Version)).getText().toString());
		assertEquals("V0.13", ((TextView) view(R.id.tv_robot_software_Version)).getText().toString());

		// The robot at "V0.13" is offered an update, so UpdateInfoActivity opens with a
		// robot-update model.
		view(R.id.layout_check_robot).performClick();
		PairedRobot.settle();
		Intent update = shadowOf(setting).getNextStartedActivity();
		assertEquals(UpdateInfoActivity.class.getName(), update.getComponent().getClassName());
		assertEquals(Constent.UPDATE_ROBOT, ((RobotUpdateMD) update.getSerializableExtra("robotUpdateMD")).getUpdatetype());
		// Without the version property, the app check finds nothing and shows the no-update
		// dialog.
		view(R.id.layout_check_app).performClick();
		PairedRobot.settle();
		assertEquals(context.getString(R.string.update_robot_tip_noUpdate),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
		// With this property set, the next app check offers an app update, as asserted below.
		System.setProperty("iflytek.update.version", "1.2.0");
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			view(R.id.layout_check_app).performClick();
			PairedRobot.settle();
			update = shadowOf(setting).getNextStartedActivity();
			assertEquals(Constent.UPDATE_APP, ((RobotUpdateMD) update.getSerializableExtra("robotUpdateMD")).getUpdatetype());
			// A robot newer than the server's version is not offered it.
			PairedRobot.setState("version", "V0.21");
			view(R.id.layout_check_robot).performClick();
			PairedRobot.settle();
			assertNull(shadowOf(setting).getNextStartedActivity());
			assertEquals(context.getString(R.string.update_robot_tip_noUpdate),
					((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
			// Leaving before the update service answers opens nothing.
			ActivityController<SettingActivity> left = Robolectric.buildActivity(SettingActivity.class).setup();
			setting = left.get();
			page(R.id.tv_RobotInfo);
			view(R.id.layout_check_app).performClick();
			// The screen is destroyed before the answer is awaited, so the answer reaches a screen
			// that is gone.
			left.pause().stop().destroy();
			PairedRobot.settle();
			assertNull(shadowOf(setting).getNextStartedActivity());
		} finally {
			// Clears the property and resets the robot version so later tests start unchanged.
			System.clearProperty("iflytek.update.version");
			PairedRobot.setState("version", "V0.13");
		}
	}

	@Test
	public void languageVolumeAndStandbyAreReadAndSetOnTheRobot() throws Exception {
		// Language 1 shows English as selected, volume 57 and standby 30 are read by their pages
		// below.
		PairedRobot.setState("language", 1);
		PairedRobot.setState("volume", 57);
		PairedRobot.setState("standby", 30);
		open(R.id.tv_language);
		assertTrue(shown(view(R.id.img_english)));
		view(R.id.layout_chinese).performClick();
		await(() -> shown(view(R.id.img_chinese)));
		assertFalse(shown(view(R.id.img_english)));
		assertEquals(0, PairedRobot.state("language"));
		back();

		page(R.id.tv_systemvol);
		SeekBar volume = view(R.id.SystemVolume_seekbar);
		// A robot volume of 57 shows as progress 14, and progress 3 is sent to the robot as 42.
		assertEquals(14, volume.getProgress());
		volume.setProgress(3);
		// setProgress does not end a touch, so the stop-tracking callback is called directly; that
		// is where the value is sent to the robot.
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		await(() -> (Integer) PairedRobot.state("volume") == 42);
		assertEquals(42, PairedRobot.state("volume"));
		back();

		page(R.id.tv_standbyTime);
		ListView standby = view(R.id.lv_standby);
		// Standby 30 selects row 2, and choosing row 0 sends 5 and moves the selection mark.
		assertTrue(shown(standby.getAdapter().getView(2, null, standby).findViewById(R.id.img_standbybody_select)));
		standby.performItemClick(null, 0, 0);
		await(() -> (Integer) PairedRobot.state("standby") == 5);
		PairedRobot.settle();
		assertTrue(shown(standby.getAdapter().getView(0, null, standby).findViewById(R.id.img_standbybody_select)));
		assertFalse(shown(standby.getAdapter().getView(2, null, standby).findViewById(R.id.img_standbybody_select)));
	}

	@Test
	public void soundEffectsSwitchOnRobotsThatHaveThem() throws Exception {
		// The robot's morph config file holds the sound effect; "2" shows minions selected, and
		// choosing nannan writes "3".
		File morph = TestRobot.robot().file("/pilot-app/pilot-config/morphtype.cfg");
		Files.write(morph.toPath(), "2".getBytes());
		Build.lan = "ZH";
		try {
			open(R.id.tv_SoundEffects);
			assertTrue(shown(view(R.id.img_minions)));
			view(R.id.layout_nannan).performClick();
			await(() -> shown(view(R.id.img_nannan)));
			assertFalse(shown(view(R.id.img_minions)));
			assertEquals("3", new String(Files.readAllBytes(morph.toPath())));
			back();

			// On a "V0.12" robot the page shows a dialog, and tapping minions leaves the file at
			// "3".
			PairedRobot.setState("version", "V0.12");
			page(R.id.tv_SoundEffects);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			view(R.id.layout_minions).performClick();
			PairedRobot.settle();
			assertEquals("3", new String(Files.readAllBytes(morph.toPath())));
		} finally {
			Build.lan = "EN";
			PairedRobot.setState("version", "V0.13");
		}
	}

	private static Map<?, ?> parts() {
		return (Map<?, ?>) PairedRobot.state("parts");
	}

	@Test
	public void actionsAndExpressionsMoveTheRobotInItsDemoMode() throws Exception {
		open(R.id.tv_Action);
		// Opening the action page puts the robot in demo mode (1), and going back sets it to 0.
		assertEquals(1, parts().get("demo"));
		ListView actions = view(R.id.actionlistView);
		// Action row 7 turns the head to 30, and expression row 5 sets the LED to 5.
		actions.performItemClick(null, 7, 7);
		await(() -> Integer.valueOf(30).equals(parts().get("head")));
		ListView expressions = view(R.id.expresslistView);
		expressions.performItemClick(null, 5, 5);
		await(() -> Integer.valueOf(5).equals(parts().get("led")));
		((EditText) view(R.id.et_motor_head_angle)).setText(" -45 ");
		view(R.id.bt_motor_head_angle).performClick();
		await(() -> Integer.valueOf(-45).equals(parts().get("head")));
		assertEquals(-45, parts().get("head"));
		back();
		await(() -> Integer.valueOf(0).equals(parts().get("demo")));
		assertEquals(0, parts().get("demo"));
	}
}
