/*
 * Checks MainActivity after PairedRobot.paired() has run. The three tab buttons must swap which
 * fragment is shown and which icon is lit, and a back press must show the exit warning. A newer
 * app version, offered through system properties, must open UpdateInfoActivity until it is
 * cancelled. Each test ends with PairedRobot.settle so the robot replies it triggered arrive
 * before the next test.
 */
package com.evrino.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evrino.robot.fragment.OneFragment;
import com.evrino.robot.fragment.ThreeFragment;
import com.evrino.robot.fragment.TwoFragment;
import com.evrino.robot.modul.RobotUpdateMD;
import com.evrino.robot.util.Constent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Asserts that at most one fragment is visible and returns it, or null when none is.
	 */
	private static Fragment shown(MainActivity main) {
		Fragment shown = null;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments())
			if (!fragment.isHidden()) {
				assertNull("one tab shown", shown);
				shown = fragment;
			}
		return shown;
	}

	/**
	 * Returns the resource id the button's current drawable was made from, which shows which icon
	 * is lit.
	 */
	private static int icon(MainActivity main, int id) {
		return shadowOf(((ImageButton) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static Fragment select(MainActivity main, int tab) {
		main.findViewById(tab).performClick();
		// Idling the main looper lets the click's fragment transaction run before the check.
		shadowOf(Looper.getMainLooper()).idle();
		return shown(main);
	}

	@Test
	public void theTabsShowTheirFragmentAndLightTheirIcon() throws Exception {
		PairedRobot.paired();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// TwoFragment is the tab shown at start, with its icon pressed.
		Fragment two = shown(main);
		assertTrue(two instanceof TwoFragment);
		assertEquals(R.drawable.ic_img_tab2_pressed, icon(main, R.id.btn_img_two_fragment));

		assertTrue(select(main, R.id.tb1) instanceof OneFragment);
		assertEquals(R.drawable.ic_img_tab1_pressed, icon(main, R.id.btn_img_one_fragment));
		assertEquals(R.drawable.ic_img_tab2_normal, icon(main, R.id.btn_img_two_fragment));

		assertTrue(select(main, R.id.tb3) instanceof ThreeFragment);
		assertEquals(R.drawable.ic_img_tab3_pressed, icon(main, R.id.btn_img_three_fragment));
		assertEquals(R.drawable.ic_img_tab1_normal, icon(main, R.id.btn_img_one_fragment));

		// Coming back returns the same instance and the count stays at 3, so each tab's fragment
		// is made once and afterwards hidden or shown.
		assertSame(two, select(main, R.id.tb2));
		assertEquals(3, main.getSupportFragmentManager().getFragments().size());
		PairedRobot.settle();
	}

	@Test
	public void backWarnsFirstAndTheWarningLapsesAfterOneAndAHalfSeconds() throws Exception {
		PairedRobot.paired();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onBackPressed();
		assertEquals(main.getString(R.string.app_exit_tip), ShadowToast.getTextOfLatestToast());
		// 1700 ms is past the 1.5 s window the test name gives, so the first press no longer
		// counts.
		Thread.sleep(1700);
		// Clears the toast record so the next assertion sees only the second press's toast.
		ShadowToast.reset();
		// A second press after the window warns again instead of ending the process.
		main.onBackPressed();
		assertEquals(main.getString(R.string.app_exit_tip), ShadowToast.getTextOfLatestToast());
		PairedRobot.settle();
	}

	@Test
	public void aNewerAppOpensTheUpdateScreenOnceADayUntilCancelled() throws Exception {
		PairedRobot.paired();
		// Set before the activity starts; the finally block clears them so later tests see no
		// newer version.
		System.setProperty("iflytek.update.version", "1.2.0");
		System.setProperty("iflytek.update.url", "http://127.0.0.1:1/robot.apk");
		System.setProperty("iflytek.update.md5", "0123456789abcdef0123456789abcdef");
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			Intent update = shadowOf(main).getNextStartedActivity();
			assertEquals(UpdateInfoActivity.class.getName(), update.getComponent().getClassName());
			RobotUpdateMD md = (RobotUpdateMD) update.getSerializableExtra("robotUpdateMD");
			assertEquals(Constent.UPDATE_APP, md.getUpdatetype());
			assertEquals("1.2.0", md.getVersionNumber());
			assertEquals("http://127.0.0.1:1/robot.apk", md.getUrl());

			UpdateInfoActivity info = Robolectric.buildActivity(UpdateInfoActivity.class, update).setup().get();
			assertEquals("1.2.0", ((TextView) info.findViewById(R.id.tv_version)).getText().toString());
			info.findViewById(R.id.tv_cancel).performClick();
			// Cancel closes the update screen.
			assertTrue(info.isFinishing());

			// After cancelling, a second start on the same day starts no activity.
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(main).getNextStartedActivity());
			PairedRobot.settle();
		} finally {
			System.clearProperty("iflytek.update.version");
			System.clearProperty("iflytek.update.url");
			System.clearProperty("iflytek.update.md5");
		}
	}
}
