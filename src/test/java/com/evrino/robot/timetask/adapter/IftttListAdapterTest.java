package com.evrino.robot.timetask.adapter;

import static org.junit.Assert.assertEquals;

import com.evrino.robot.timetask.TimeTaskList;
import com.evrino.robot.timetask.util.DaysOfWeek;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IftttListAdapterTest {

	@Test
	public void repeatFlagsFromSundayAreShownAsDayNames() {
		IftttListAdapter adapter = new IftttListAdapter(RuntimeEnvironment.getApplication(), TimeTaskList.TAG_SOON);
		assertEquals("Sun, Wed", adapter.getRepeatText(new DaysOfWeek(0), "1,0,0,1,0,0,0"));
		assertEquals("Saturday", adapter.getRepeatText(new DaysOfWeek(0), "0,0,0,0,0,0,1"));
		assertEquals("Every day", adapter.getRepeatText(new DaysOfWeek(0), "1,1,1,1,1,1,1"));
		assertEquals("Never", adapter.getRepeatText(new DaysOfWeek(0), "0,0,0,0,0,0,0"));
	}
}
