/*
 * Checks that the robot's task reply is split into one task per line, that each line is split into
 * id, condition and action fields, and that a parsed task is turned back into insert and update
 * commands.
 */
package com.evrino.robot.timetask.util;

import static org.junit.Assert.assertEquals;

import com.evrino.robot.timetask.modul.IftttModel;

import org.junit.Test;

import java.util.List;

public class TimeTaskConstentTest {

	@Test
	public void robotTasksAreParsedAndSentBack() {
		// Each line has the form id#time@repeat#action@text.
		List<IftttModel> tasks = TimeTaskConstent.ExtractIFTTT_MOMENT_TASK(
				"5#2024-03-01 07:30@1,0,0,0,0,0,1#1251@Good morning\n6#2024-03-02 20:00@0,0,0,0,0,0,0#1251@Sleep");
		assertEquals(2, tasks.size());
		IftttModel task = tasks.get(0);
		assertEquals("5", task.getId());
		// The reply holds no condition id, so 01 is supplied by the parser.
		assertEquals("01", task.getIfActionModel().getId());
		assertEquals("2024-03-01 07:30", task.getIfActionModel().getName());
		assertEquals("1,0,0,0,0,0,1", task.getIfActionModel().getRepeatDate());
		assertEquals("1251", task.getThenActionModel().getId());
		assertEquals("Good morning", task.getThenActionModel().getAction());

		// The insert command leaves out the task id, while the update command puts it before the
		// quoted condition.
		assertEquals("operate_ifttt insert_moment_task \"2024-03-01 07:30@1,0,0,0,0,0,1\" 1251 \"Good morning\"",
				TimeTaskConstent.insert_IFTTT_MOMENT_TASK(task));
		assertEquals("operate_ifttt update_moment_task 5 \"2024-03-01 07:30@1,0,0,0,0,0,1\" 1251 \"Good morning\"",
				TimeTaskConstent.update_IFTTT_MOMENT_TASK(task));
	}
}
