/*
 * Tests SpeachHelper's stored speeches. Speeches are kept per robot id in insertion order and
 * stamped with their insert time to the minute. Each one is deleted by the record that was read
 * back.
 */
package com.evrino.robot.database;

import static org.junit.Assert.assertEquals;

import com.evrino.robot.speak.modul.SpeachMD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SpeachHelperTest {

	private static SpeachMD speach(String strcid, String text) {
		SpeachMD speachMD = new SpeachMD();
		speachMD.setStrcid(strcid);
		speachMD.setText(text);
		return speachMD;
	}

	@Test
	public void speachesAreKeptPerRobotAndDeletedById() {
		SpeachHelper helper = new SpeachHelper(RuntimeEnvironment.getApplication());
		// A zone where it is now 18:00, so a 12-hour clock would store 06:00.
		TimeZone zone = TimeZone.getDefault();
		long now = System.currentTimeMillis();
		// now % 86400000 is the milliseconds since UTC midnight, so this offset makes local time
		// exactly 18:00. For example, at 09:30 UTC the offset is 18 h − 9.5 h = +8.5 h, and late
		// in the UTC day it is negative.
		TimeZone.setDefault(new SimpleTimeZone((int) (18 * 3600000L - now % 86400000L), "Evening"));
		// Formatted with the 24-hour "HH" pattern while the evening zone is in force; a 12-hour
		// "hh" pattern would give "06:00" and the dates would not match.
		String before = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now));
		try {
			helper.InsertSpeach(speach("ABCD1234EFGH5678", "Hello"));
		} finally {
			// The default zone is JVM-wide, so it is restored in finally for the inserts that
			// follow and for other tests.
			TimeZone.setDefault(zone);
		}
		helper.InsertSpeach(speach("ABCD1234EFGH5678", "It's time to sleep"));
		helper.InsertSpeach(speach("WXYZ8765EFGH4321", "Other robot"));

		List<SpeachMD> list = helper.getAllSpeach("ABCD1234EFGH5678");
		assertEquals(2, list.size());
		assertEquals("Hello", list.get(0).getText());
		assertEquals("It's time to sleep", list.get(1).getText());
		assertEquals("ABCD1234EFGH5678", list.get(1).getStrcid());
		assertEquals(before, list.get(0).getDate());

		// Deletes using the record read back, which carries what the helper needs to find the row.
		helper.DeleteSpeach(list.get(0));
		list = helper.getAllSpeach("ABCD1234EFGH5678");
		assertEquals(1, list.size());
		assertEquals("It's time to sleep", list.get(0).getText());
		// The other robot's speech is untouched by listing or deleting the first robot's speeches.
		assertEquals(1, helper.getAllSpeach("WXYZ8765EFGH4321").size());
		helper.Close();
	}
}
