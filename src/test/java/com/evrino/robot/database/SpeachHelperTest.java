package com.evrino.robot.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrino.robot.speak.modul.SpeachMD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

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
		helper.InsertSpeach(speach("ABCD1234EFGH5678", "Hello"));
		helper.InsertSpeach(speach("ABCD1234EFGH5678", "It's time to sleep"));
		helper.InsertSpeach(speach("WXYZ8765EFGH4321", "Other robot"));

		List<SpeachMD> list = helper.getAllSpeach("ABCD1234EFGH5678");
		assertEquals(2, list.size());
		assertEquals("Hello", list.get(0).getText());
		assertEquals("It's time to sleep", list.get(1).getText());
		assertEquals("ABCD1234EFGH5678", list.get(1).getStrcid());
		assertTrue(list.get(0).getDate().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));

		helper.DeleteSpeach(list.get(0));
		list = helper.getAllSpeach("ABCD1234EFGH5678");
		assertEquals(1, list.size());
		assertEquals("It's time to sleep", list.get(0).getText());
		assertEquals(1, helper.getAllSpeach("WXYZ8765EFGH4321").size());
		helper.Close();
	}
}
