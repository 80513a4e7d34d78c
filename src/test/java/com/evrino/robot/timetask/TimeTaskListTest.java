/*
 * Runs the timed-task list against a test robot seeded with two tasks. The soon list shows both
 * tasks, and both the add button and a row click start the editor. Saving an edited task rewrites
 * that task on the robot. The task is then deleted on the robot directly, so a later save from the
 * editor and a swipe delete from the list both fail. The editor stays open after its error toast,
 * and the list reloads to show only the remaining task.
 */
package com.evrino.robot.timetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static www.glinkwin.com.glink.ssudp.TestRobot.await;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.fragment.OneFragmentTest;
import com.evrino.robot.timetask.util.TimeTaskConstent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import www.glinkwin.com.glink.ssudp.TestRobot;

@RunWith(RobolectricTestRunner.class)
public class TimeTaskListTest {

	@Test
	public void aListedTaskIsEditedOnTheRobotAndAFailedDeleteReloads() throws Exception {
		// Tasks are given as condition and spoken-text pairs. The all-zero repeat flags mark tasks
		// that do not repeat.
		OneFragmentTest.robotTasks(OneFragmentTest.day(1) + " 08:00@0,0,0,0,0,0,0", "wake up",
				OneFragmentTest.day(2) + " 09:00@0,0,0,0,0,0,0", "walk");
		TimeTaskList list = Robolectric.buildActivity(TimeTaskList.class).setup().get();
		View root = list.getWindow().getDecorView();
		// The list loads asynchronously, so the test waits until both tasks appear before
		// clicking.
		await(() -> OneFragmentTest.texts(root, R.id.list_scene_ifttt_soon_choise).size() == 2);
		list.findViewById(R.id.tv_scene_ifttt_soon_choise).performClick();
		ListView soon = (ListView) list.findViewById(R.id.list_scene_ifttt_soon_choise);
		// Rows become child views only after layout, so the test waits for both before reading the
		// first row's time.
		await(() -> soon.getChildCount() == 2);
		assertEquals(OneFragmentTest.day(1) + " 08:00", ((TextView) soon.getChildAt(0).findViewById(R.id.tv_if_selected)).getText().toString());

		list.findViewById(R.id.layout_task_add).performClick();
		// The add button starts the editor on its own. The row click then starts it with the
		// chosen task's intent, which is kept and reused below.
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals(TimeTaskAddActivity.class.getName(), add.getComponent().getClassName());
		soon.performItemClick(soon.getChildAt(0), 0, 0);
		Intent edit = shadowOf(list).getNextStartedActivity();
		TimeTaskAddActivity task = Robolectric.buildActivity(TimeTaskAddActivity.class, edit).setup().get();
		TimeTaskAddActivityTest.speak(task, "get up");
		task.findViewById(R.id.right_img).performClick();
		await(task::isFinishing);
		String robotTasks = TestRobot.command(TimeTaskConstent.getIFTTT_MOMENT_TASK());
		// The robot replies with one line per task, in the form id#time@repeat#action@text.
		// Splitting at the first # drops the id, so only the edited task's content is compared:
		// the same time with the new text.
		assertEquals(OneFragmentTest.day(1) + " 08:00@0,0,0,0,0,0,0#1251@get up", robotTasks.split("\n")[0].split("#", 2)[1]);

		// Deleted on the robot meanwhile: saving and deleting here fail, and the list is reloaded.
		TestRobot.command(TimeTaskConstent.delete_IFTTT_MOMENT_TASK(robotTasks.split("#")[0]));
		// A new editor built from the same intent still refers to the task that no longer exists
		// on the robot.
		task = Robolectric.buildActivity(TimeTaskAddActivity.class, edit).setup().get();
		task.findViewById(R.id.right_img).performClick();
		String error = RuntimeEnvironment.getApplication().getString(R.string.timetask_ifttt_error);
		await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(task.isFinishing());
		OneFragmentTest.swipeDelete(soon, 0);
		// After the failed delete the list is reloaded from the robot, and it now holds only walk.
		await(() -> OneFragmentTest.texts(root, R.id.list_scene_ifttt_soon_choise).size() == 1);
		assertEquals(Arrays.asList("walk"), OneFragmentTest.texts(root, R.id.list_scene_ifttt_soon_choise));
	}
}
