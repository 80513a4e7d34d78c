/*
 * Drives the robot tab's fragment, which sorts the robot's timed tasks into past, today and soon
 * lists. robotTasks empties the test robot's task list by command and inserts fresh tasks before
 * MainActivity is built, so the fragment loads exactly those. The lists are then compared by the
 * text each task speaks, and swipeDelete removes a row through its swipe menu. The day and weekday
 * helpers build dates and repeat flags relative to the current date, so the expected lists hold on
 * any day.
 */
package com.evrino.robot.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static www.glinkwin.com.glink.ssudp.TestRobot.await;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrino.robot.Global;
import com.evrino.robot.MainActivity;
import com.evrino.robot.R;
import com.evrino.robot.timetask.TimeTaskAddActivity;
import com.evrino.robot.timetask.modul.IftttModel;
import com.evrino.robot.timetask.util.TimeTaskConstent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import www.glinkwin.com.glink.ssudp.SSUDPClientGroup;
import www.glinkwin.com.glink.ssudp.TestRobot;

@RunWith(RobolectricTestRunner.class)
public class OneFragmentTest {

	/** The date `days` from today, and the repeat flags of that date's weekday (index 0 Sunday). */
	public static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static String weekday(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		char[] flags = "0,0,0,0,0,0,0".toCharArray();
		// The flags are seven digits separated by commas, so digit i sits at character 2 × i;
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so a Tuesday (3) sets character 4 and gives
		// "0,0,1,0,0,0,0".
		flags[2 * (c.get(Calendar.DAY_OF_WEEK) - 1)] = '1';
		return new String(flags);
	}

	/** The robot's timed tasks replaced by these {start@repeat, text to speak} pairs. */
	public static void robotTasks(String... tasks) throws Exception {
		// The client group is set on Global before connecting, so the commands below reach the
		// test robot.
		Global.getInstance().setSsudpClientGroup(SSUDPClientGroup.getInstance());
		TestRobot.connected();
		// Each listed task line begins with its id before '#', which is what the delete command
		// takes; blank lines are skipped, and the robot ends with no tasks.
		for (String line : TestRobot.command(TimeTaskConstent.getIFTTT_MOMENT_TASK()).split("\n"))
			if (!line.isEmpty())
				TestRobot.command(TimeTaskConstent.delete_IFTTT_MOMENT_TASK(line.split("#")[0]));
		// Arguments are taken in pairs; an odd count makes tasks[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < tasks.length; i += 2)
			TestRobot.command("operate_ifttt insert_moment_task \"" + tasks[i] + "\" 1251 \"" + tasks[i + 1] + "\"");
	}

	/** The texts to speak of the tasks a list shows. */
	public static List<String> texts(View root, int list) {
		ListView view = (ListView) root.findViewById(list);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < view.getCount(); i++)
			texts.add(((IftttModel) view.getItemAtPosition(i)).getThenActionModel().getAction());
		return texts;
	}

	/** Taps the delete item of a row's swipe menu. */
	public static void swipeDelete(ListView list, int row) {
		// Row views exist only after the list lays them out, hence the wait; child 1 of a row is
		// its swipe menu and that menu's first child is the delete item.
		await(() -> list.getChildCount() > row);
		((ViewGroup) ((ViewGroup) list.getChildAt(row)).getChildAt(1)).getChildAt(0).performClick();
	}

	@Test
	public void theRobotsTasksAreListedByDayAndDeletedBySwipe() throws Exception {
		// "once today" at 23:59 is still to come today, and "once yesterday" is past. The weekly
		// tasks start a week ago with the repeat flag of today's or tomorrow's weekday, so they
		// fall into the today and soon lists.
		robotTasks(day(0) + " 23:59@0,0,0,0,0,0,0", "once today", day(1) + " 08:00@0,0,0,0,0,0,0", "once tomorrow",
				day(-1) + " 08:00@0,0,0,0,0,0,0", "once yesterday", day(-7) + " 07:30@" + weekday(0), "weekly today",
				day(-7) + " 07:30@" + weekday(1), "weekly tomorrow");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tb1).performClick();
		// Idling the main looper lets the tab switch commit and attach the fragment before its
		// view is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		View tab = null;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments())
			if (fragment instanceof OneFragment)
				tab = fragment.getView();
		View view = tab;
		// The lists fill asynchronously from the robot, so the test waits until the past list
		// holds its one task.
		await(() -> texts(view, R.id.list_scene_ifttt_past_choise).size() == 1);
		assertEquals(Arrays.asList("once today", "weekly today"), texts(view, R.id.list_scene_ifttt_today_choise));
		assertEquals(Arrays.asList("once tomorrow", "weekly tomorrow"), texts(view, R.id.list_scene_ifttt_soon_choise));
		assertEquals(Arrays.asList("once yesterday"), texts(view, R.id.list_scene_ifttt_past_choise));
		ListView today = (ListView) view.findViewById(R.id.list_scene_ifttt_today_choise);
		await(() -> today.getChildCount() == 2);
		// Rows show only the time for today's tasks, and the spoken text is prefixed with
		// "Speak:".
		assertEquals("23:59", ((TextView) today.getChildAt(0).findViewById(R.id.tv_if_selected)).getText().toString());
		assertEquals("Speak:once today", ((TextView) today.getChildAt(0).findViewById(R.id.tv_then_selected)).getText().toString());

		// The future tab shows the soon list and hides today's list.
		view.findViewById(R.id.layout_future).performClick();
		ListView soon = (ListView) view.findViewById(R.id.list_scene_ifttt_soon_choise);
		assertEquals(View.VISIBLE, soon.getVisibility());
		assertEquals(View.GONE, today.getVisibility());
		swipeDelete(soon, 0);
		await(() -> texts(view, R.id.list_scene_ifttt_soon_choise).size() == 1);
		assertEquals(Arrays.asList("weekly tomorrow"), texts(view, R.id.list_scene_ifttt_soon_choise));
		// The swipe deletion reaches the robot itself, not just the list.
		assertFalse(TestRobot.command(TimeTaskConstent.getIFTTT_MOMENT_TASK()).contains("once tomorrow"));

		view.findViewById(R.id.right_img).performClick();
		assertEquals(TimeTaskAddActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
