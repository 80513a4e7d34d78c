/*
 * Tests the list adapter for timed tasks in two ways: turning seven repeat flags into day names,
 * and rebinding a recycled row's spoken text. task() builds a minimal task with a fixed,
 * non-repeating time and the given action code and text.
 */
package com.evrino.robot.timetask.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.timetask.TimeTaskList;
import com.evrino.robot.timetask.modul.IfActionModel;
import com.evrino.robot.timetask.modul.IftttModel;
import com.evrino.robot.timetask.modul.ThenActionModel;
import com.evrino.robot.timetask.util.DaysOfWeek;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IftttListAdapterTest {

	@Test
	public void repeatFlagsFromSundayAreShownAsDayNames() {
		IftttListAdapter adapter = new IftttListAdapter(RuntimeEnvironment.getApplication(), TimeTaskList.TAG_SOON);
		// The flags run from Sunday, so 1,0,0,1,0,0,0 gives Sun, Wed in short form. A single day
		// is spelled out in full, all seven give Every day, and none give Never.
		assertEquals("Sun, Wed", adapter.getRepeatText(new DaysOfWeek(0), "1,0,0,1,0,0,0"));
		assertEquals("Saturday", adapter.getRepeatText(new DaysOfWeek(0), "0,0,0,0,0,0,1"));
		assertEquals("Every day", adapter.getRepeatText(new DaysOfWeek(0), "1,1,1,1,1,1,1"));
		assertEquals("Never", adapter.getRepeatText(new DaysOfWeek(0), "0,0,0,0,0,0,0"));
	}

	static IftttModel task(String action, String text) {
		IfActionModel when = new IfActionModel();
		when.setName("2030-01-01 08:00");
		when.setRepeatDate("0,0,0,0,0,0,0");
		ThenActionModel then = new ThenActionModel();
		then.setId(action);
		then.setAction(text);
		IftttModel task = new IftttModel();
		task.setIfActionModel(when);
		task.setThenActionModel(then);
		return task;
	}

	@Test
	public void aRowReusedForAnotherActionShowsNoSpokenText() {
		IftttListAdapter adapter = new IftttListAdapter(RuntimeEnvironment.getApplication(), TimeTaskList.TAG_SOON);
		// Only the first task uses action 1251 with spoken text. The second uses code 12 and has a
		// null text.
		adapter.setDataAndUpdateUI(Arrays.asList(task("1251", "Good night"), task("12", null)));
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		View row = adapter.getView(0, null, list);
		TextView then = (TextView) row.findViewById(R.id.tv_then_selected);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tts_output) + ":Good night", then.getText().toString());
		// Binding the second task into the first row's view must clear Good night instead of
		// leaving it shown.
		adapter.getView(1, row, list);
		assertEquals("", then.getText().toString());
	}
}
