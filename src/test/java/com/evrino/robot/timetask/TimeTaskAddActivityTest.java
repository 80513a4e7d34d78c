/*
 * Tests the timed-task editor and its chain of sub-screens without real navigation. opened()
 * builds the next screen from the intent that the current screen started for a result, and
 * closed() delivers the finished screen's result back to its caller. Calls to closed() must
 * therefore run innermost first, in reverse of the order the screens were opened. speak() uses
 * this pair to set a spoken-text action. The tests cover the sensor screen's default times, row
 * reuse in the two condition adapters, and a full task built from a time, repeat days and text
 * that ends up on the test robot.
 */
package com.evrino.robot.timetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.glinkwin.com.glink.ssudp.TestRobot.await;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.fragment.OneFragmentTest;
import com.evrino.robot.interfaces.AdapterInterface;
import com.evrino.robot.timetask.adapter.AddIfAdapter;
import com.evrino.robot.timetask.adapter.SceneIfAdapter;
import com.evrino.robot.timetask.modul.IfActionModel;
import com.evrino.robot.timetask.util.TimeTaskConstent;
import com.evrino.robot.timetask.view.TimeSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import www.glinkwin.com.glink.ssudp.TestRobot;

@RunWith(RobolectricTestRunner.class)
public class TimeTaskAddActivityTest {

	/** The screen an activity started for a result, started as Android would. */
	static <T extends Activity> T opened(Activity from, Class<T> screen) {
		// Each call takes the next recorded for-result start of the calling screen. The assertion
		// fails at once if a different screen was started.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		// Building the screen with the started intent gives it the extras its caller put in.
		return Robolectric.buildActivity(screen, started.intent).setup().get();
	}

	/** Hands a finished screen's result back to the one that started it. */
	static void closed(Activity from, Activity screen) {
		// Only a screen that has called finish() has a result ready to hand back.
		assertTrue(screen.isFinishing());
		// The screen's own intent is passed so that the caller can match it to the request it
		// made.
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Chooses the text to speak through the action screens. */
	static void speak(Activity add, String text) {
		add.findViewById(R.id.layout_scene_then).performClick();
		SceneThenActivity then = opened(add, SceneThenActivity.class);
		then.findViewById(R.id.layout_scene_then_play_tts).performClick();
		TTSActivity tts = opened(then, TTSActivity.class);
		((EditText) tts.findViewById(R.id.et_tts)).setText(text);
		tts.findViewById(R.id.right_img).performClick();
		// Results return innermost first: the text screen reports to the action screen, then the
		// action screen reports to the editor.
		closed(then, tts);
		closed(add, then);
	}

	@Test
	public void theSensorScreenShowsTheDefaultTimesItReturns() throws Exception {
		OneFragmentTest.robotTasks();
		// Only the actionModelId extra is supplied, so the start and end times shown are the
		// screen's defaults.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IfSensorActivity.class).putExtra("actionModelId", "02");
		IfSensorActivity sensor = Robolectric.buildActivity(IfSensorActivity.class, intent).setup().get();
		String start = ((TextView) sensor.findViewById(R.id.txt_start_time)).getText().toString();
		String end = ((TextView) sensor.findViewById(R.id.txt_end_time)).getText().toString();
		// Confirming returns the displayed start and end times under currStarTime and currEndTime.
		sensor.findViewById(R.id.right_img).performClick();
		assertEquals(shadowOf(sensor).getResultIntent().getStringExtra("currStarTime"), start);
		assertEquals(shadowOf(sensor).getResultIntent().getStringExtra("currEndTime"), end);
	}

	@Test
	public void aConditionRowReusedAfterOneWithoutATimeShowsItsTime() {
		Context context = RuntimeEnvironment.getApplication();
		// Both rows share id 01. The first has no name, and the second is named 08:00.
		IfActionModel none = new IfActionModel(), eight = new IfActionModel();
		none.setId("01");
		eight.setId("01");
		eight.setName("08:00");
		AddIfAdapter add = new AddIfAdapter(context);
		SceneIfAdapter scene = new SceneIfAdapter(context);
		for (BaseAdapter adapter : Arrays.asList(add, scene)) {
			((AdapterInterface) adapter).setDataAndUpdateUI(Arrays.asList(none, eight));
			ListView list = new ListView(context);
			// Row 1 is bound into the view just created for row 0, which reproduces ListView
			// recycling. The time label must become visible and show 08:00 even though the reused
			// row had no time.
			View row = adapter.getView(1, adapter.getView(0, null, list), list);
			assertEquals(View.VISIBLE, row.findViewById(R.id.tv_if_item).getVisibility());
			assertEquals("08:00", ((TextView) row.findViewById(R.id.tv_if_item)).getText().toString());
		}
	}

	@Test
	public void aTimeWithRepeatDaysAndATextMakeANewTaskOnTheRobot() throws Exception {
		OneFragmentTest.robotTasks();
		Context context = RuntimeEnvironment.getApplication();
		TimeTaskAddActivity add = Robolectric.buildActivity(TimeTaskAddActivity.class).setup().get();
		add.findViewById(R.id.right_img).performClick();
		// Saving before any condition or action is chosen only shows the setup toast.
		assertEquals(context.getString(R.string.timetask_toast_setup), ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.layout_scene_if).performClick();
		SceneIfActivity sceneIf = opened(add, SceneIfActivity.class);
		ListView conditions = (ListView) sceneIf.findViewById(R.id.list_model_choise);
		// The first condition row opens the time screen.
		conditions.performItemClick(conditions.getChildAt(0), 0, 0);
		IfTimeActivity time = opened(sceneIf, IfTimeActivity.class);
		time.findViewById(R.id.layout_repeat_setting).performClick();
		RepeatTimeActivity repeat = opened(time, RepeatTimeActivity.class);
		// Sunday and Wednesday are selected, which the time screen shows as Sun, Wed once the
		// repeat screen's result is handed back.
		repeat.findViewById(R.id.RLayout_Sunday).performClick();
		repeat.findViewById(R.id.RLayout_Wednesday).performClick();
		repeat.findViewById(R.id.right_img).performClick();
		closed(time, repeat);
		assertEquals("Sun, Wed", ((TextView) time.findViewById(R.id.txt_repeat)).getText().toString());
		time.findViewById(R.id.layout_start_time).performClick();
		// The start-time click opens a TimeSelector dialog. Its current time is accepted
		// unchanged, so the expected value comes from the dialog and not from a fixed clock.
		TimeSelector selector = (TimeSelector) ShadowDialog.getLatestDialog();
		String start = selector.getTime();
		selector.findViewById(R.id.ts_ok).performClick();
		assertEquals(start, ((TextView) time.findViewById(R.id.txt_start_time)).getText().toString());
		time.findViewById(R.id.right_img).performClick();
		closed(sceneIf, time);
		closed(add, sceneIf);

		speak(add, "Good night");
		ListView actions = (ListView) add.findViewById(R.id.list_scene_then_choise);
		// The spoken action is swiped away, so saving with only a condition must show the setup
		// toast again. The toast record is reset first so that the assertion sees a new toast.
		OneFragmentTest.swipeDelete(actions, 0);
		assertEquals(0, actions.getCount());
		ShadowToast.reset();
		add.findViewById(R.id.right_img).performClick();
		assertEquals(context.getString(R.string.timetask_toast_setup), ShadowToast.getTextOfLatestToast());
		// The text carries leading and trailing spaces, but the expected command holds "Good
		// morning" without them.
		speak(add, "  Good morning ");
		add.findViewById(R.id.right_img).performClick();
		// The editor finishes only once the robot has taken the new task, which happens
		// asynchronously.
		await(add::isFinishing);
		assertTrue(add.isFinishing());
		// The stored command ends with the chosen start time, then the repeat flags counted from
		// Sunday (1,0,0,1,0,0,0 for Sunday and Wednesday), then action code 1251 and the trimmed
		// text.
		assertTrue(TestRobot.command(TimeTaskConstent.getIFTTT_MOMENT_TASK())
				.endsWith("#" + start + "@1,0,0,1,0,0,0#1251@Good morning"));
	}
}
