/*
 * Robolectric tests of the third tab of MainActivity, the study-plan list. Each test writes its
 * words into the WordsHelper plan table first, then calls tab3 so the tab finds them when it
 * opens. The tests check that the list and its count show the plan, that the start button hands
 * the words to the TestRobot shell, and that a swipe deletes a row from both the list and the
 * table. They also check that a scrolled list is shown in full after a stop and restart, and that
 * three views each open their own screen.
 */
package com.evrino.robot.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static www.glinkwin.com.glink.ssudp.TestRobot.await;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evrino.robot.Global;
import com.evrino.robot.MainActivity;
import com.evrino.robot.R;
import com.evrino.robot.database.WordsHelper;
import com.evrino.robot.spell.PickWordsActivity;
import com.evrino.robot.spell.SpellHistoryActivity;
import com.evrino.robot.spell.SpellPlanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import robot.Shell;
import www.glinkwin.com.glink.ssudp.SSUDPClientGroup;
import www.glinkwin.com.glink.ssudp.TestRobot;

@RunWith(RobolectricTestRunner.class)
public class ThreeFragmentTest {

	/** Words put in the study plan as the word screens put them. */
	public static void plan(String... english) {
		// Each call opens its own helper. Every word becomes one plan row under the same grade,
		// textbook, term and unit strings.
		WordsHelper helper = new WordsHelper(RuntimeEnvironment.getApplication());
		for (String word : english)
			helper.InsertWordsPlan("三年级", "人教版", "人教版（三年级起点）", "上册", "Unit 1", word, "?");
		// The helper is closed before any activity is built, so this helper is not left open while
		// the tab reads the table.
		helper.Close();
	}

	/** The words the robot was last asked to spell. */
	public static String spelling() throws Exception {
		// The field is private, so setAccessible must come before get. The tests expect the
		// planned words joined by single spaces, so "pen" and "bag" give "pen bag".
		Field spelling = Shell.class.getDeclaredField("spelling");
		spelling.setAccessible(true);
		return (String) spelling.get(TestRobot.robot().shell);
	}

	private static ActivityController<MainActivity> tab3() throws Exception {
		// The client group is set on Global and the robot is marked connected before MainActivity
		// is built, so the new activity starts with both in place.
		Global.getInstance().setSsudpClientGroup(SSUDPClientGroup.getInstance());
		TestRobot.connected();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Clicking tb3 switches to the plan tab. Idling the main looper then runs the work that
		// click posted, so the plan views exist when the caller looks them up.
		main.get().findViewById(R.id.tb3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void thePlanIsListedSentToTheRobotAndDeletedBySwipe() throws Exception {
		plan("pen", "bag");
		Activity main = tab3().get();
		ListView list = (ListView) main.findViewById(R.id.list_plan_words);
		// Two planned words give two rows and the count label "2".
		assertEquals(2, list.getCount());
		assertEquals("2", ((TextView) main.findViewById(R.id.tv_planCounts)).getText().toString());

		main.findViewById(R.id.img_planStart).performClick();
		// Waits until the latest toast carries the text the test takes as success. Only then is
		// the robot's spelling field read, so the command has arrived before the check.
		await(() -> "拼写成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("pen bag", spelling());

		// Swiping row 0 removes "pen". A fresh helper then proves the table holds only "bag", not
		// just the adapter.
		OneFragmentTest.swipeDelete(list, 0);
		assertEquals(1, list.getCount());
		WordsHelper helper = new WordsHelper(RuntimeEnvironment.getApplication());
		assertEquals(1, helper.getWordsPlan().size());
		assertEquals("bag", helper.getWordsPlan().get(0).getEnglish());
		helper.Close();
	}

	@Test
	public void aLongPlanScrolledDownIsListedAgainOnReturn() throws Exception {
		// Thirty words, word0 to word29, make a list long enough that setSelection(20) can scroll
		// it.
		String[] words = new String[30];
		for (int i = 0; i < words.length; i++)
			words[i] = "word" + i;
		plan(words);
		ActivityController<MainActivity> main = tab3();
		ListView list = (ListView) main.get().findViewById(R.id.list_plan_words);
		main.get().findViewById(R.id.img_planStart).performClick();
		await(() -> "拼写成功".equals(ShadowToast.getTextOfLatestToast()));
		list.setSelection(20);
		// The list must have moved off the top before the lifecycle round trip, so the check below
		// covers a scrolled list.
		await(() -> list.getFirstVisiblePosition() > 0);

		// Pause through resume drives the activity's return path. Afterwards all 30 rows and the
		// count "30" must still show.
		main.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30, list.getCount());
		assertEquals("30", ((TextView) main.get().findViewById(R.id.tv_planCounts)).getText().toString());
	}

	@Test
	public void itOpensWordPickingHistoryAndThePlan() throws Exception {
		Activity main = tab3().get();
		// Views and screens pair by index. getNextStartedActivity consumes each intent, so every
		// check sees only the screen its own click started.
		int[] views = {R.id.layout_words, R.id.layout_history, R.id.img_planEdit};
		Class<?>[] screens = {PickWordsActivity.class, SpellHistoryActivity.class, SpellPlanActivity.class};
		for (int i = 0; i < views.length; i++) {
			main.findViewById(views[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
