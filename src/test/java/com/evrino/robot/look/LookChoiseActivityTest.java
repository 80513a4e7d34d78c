/*
 * Robolectric tests that tap entries of the look and speak menus and check which activity each tap
 * starts and with which extras. The open helper does the click and the class check and hands back
 * the intent, so the test only has to inspect extras.
 */
package com.evrino.robot.look;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evrino.robot.R;
import com.evrino.robot.speak.SpeachNewActivity;
import com.evrino.robot.speak.SpeakChoiseActivity;
import com.evrino.robot.speak.SpeakCustomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The look and speak menus open their screens. */
@RunWith(RobolectricTestRunner.class)
public class LookChoiseActivityTest {

	/**
	 * Each click queues one start request and getNextStartedActivity takes the oldest, so calls
	 * must alternate click and read. If the click started nothing, the intent is null and the
	 * assert throws.
	 */
	static Intent open(Activity menu, int entry, Class<?> screen) {
		menu.findViewById(entry).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void eachEntryOpensItsScreen() throws Exception {
		// The look menu is built only after CloudDiskTest.connect() has run.
		CloudDiskTest.connect();
		Activity look = Robolectric.buildActivity(LookChoiseActivity.class).setup().get();
		open(look, R.id.ly_look_video, LookNewActivity.class);
		// The default passed is true, so this passes only if the extra is present and false.
		assertFalse(open(look, R.id.ly_look_photos, PhotoWallActivity.class).getBooleanExtra("isVideo", true));
		Intent records = open(look, R.id.ly_look_record, Cloud_disk.class);
		assertEquals("record", records.getStringExtra("file_type"));
		assertFalse(records.getBooleanExtra("isVideo", true));
		// The left title button finishes the menu.
		look.findViewById(R.id.layout_left).performClick();
		assertTrue(look.isFinishing());

		Activity speak = Robolectric.buildActivity(SpeakChoiseActivity.class).setup().get();
		open(speak, R.id.ly_speech, SpeachNewActivity.class);
		open(speak, R.id.ly_teach, SpeakCustomActivity.class);
	}
}
