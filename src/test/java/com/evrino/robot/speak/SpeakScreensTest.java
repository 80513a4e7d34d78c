/*
 * Robolectric tests of the speech screen and the custom question screens, run after
 * CloudDiskTest.connect(). Sent text must reach the robot's spoken list and appear in a history
 * whose long-press popup copies or deletes. Custom questions are added and changed through the
 * edit screen that save() drives, and the robot's list is read back with the GET_CUSTOM command.
 * texts() reads one column of a list by building each row's view.
 */
package com.evrino.robot.speak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.glinkwin.com.glink.ssudp.TestRobot.await;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.look.CloudDiskTest;
import com.evrino.robot.speak.util.SpeakConstent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import robot.Robot;
import www.glinkwin.com.glink.ssudp.TestRobot;

/** Text the robot speaks with its history, and the robot's custom questions and answers. */
@RunWith(RobolectricTestRunner.class)
public class SpeakScreensTest {

	/**
	 * Builds each row's view from the adapter rather than taking the ListView's children, so rows
	 * not laid out are read too.
	 */
	static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		return texts;
	}

	@Test
	public void sentTextIsSpokenByTheRobotAndKeptInAHistoryToCopyOrDeleteFrom() throws Exception {
		CloudDiskTest.connect();
		Robot robot = TestRobot.robot();
		SpeachNewActivity speech = Robolectric.buildActivity(SpeachNewActivity.class).setup().get();
		ListView history = (ListView) speech.findViewById(R.id.lv_speachhistory);
		EditText input = (EditText) speech.findViewById(R.id.et_speach_input);
		// Quotes and a dollar sign check that the text reaches the robot unchanged through the
		// command quoting.
		input.setText("Good morning, \"Moore\" $5");
		// Any input shows the clear button.
		assertEquals(View.VISIBLE, speech.findViewById(R.id.img_speach_delete).getVisibility());
		speech.findViewById(R.id.tv_speach_send).performClick();
		// Sending clears the input at once; the history row and the robot's spoken text come
		// later, hence the wait.
		assertEquals("", input.getText().toString());
		await(() -> texts(history, R.id.tv_chatcontent).contains("Good morning, \"Moore\" $5"));
		assertEquals("Good morning, \"Moore\" $5", robot.shell.spoken.get(robot.shell.spoken.size() - 1));
		// lastIndexOf picks the newest row in case the history already holds the same text.
		int row = texts(history, R.id.tv_chatcontent).lastIndexOf("Good morning, \"Moore\" $5");

		history.getAdapter().getView(row, null, history).findViewById(R.id.tv_chatcontent).performLongClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// button1 copies the row's text to the clipboard and closes the popup.
		popup.getContentView().findViewById(R.id.button1).performClick();
		ClipboardManager clipboard = (ClipboardManager) speech.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Good morning, \"Moore\" $5", clipboard.getText().toString());
		assertFalse(popup.isShowing());

		int rows = history.getAdapter().getCount();
		history.getAdapter().getView(row, null, history).findViewById(R.id.tv_chatcontent).performLongClick();
		// button2 deletes the row, leaving one row fewer.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button2).performClick();
		assertEquals(rows - 1, history.getAdapter().getCount());
		assertFalse(texts(history, R.id.tv_chatcontent).contains("Good morning, \"Moore\" $5"));
	}

	/** Fills in and saves the question screen that the list screen opened. */
	static Activity save(Activity list, String question, String answer) {
		// The list screen must have just started the edit screen; that intent is reused so the
		// edit screen gets the same extras. The finish comes later than the save click, so the
		// helper waits for it.
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(CustomAddUpdateActivity.class.getName(), intent.getComponent().getClassName());
		Activity edit = Robolectric.buildActivity(CustomAddUpdateActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.et_question)).setText(question);
		((EditText) edit.findViewById(R.id.et_answer)).setText(answer);
		edit.findViewById(R.id.right_tv).performClick();
		await(edit::isFinishing);
		return edit;
	}

	@Test
	public void customQuestionsAreAddedChangedAndDeletedOnTheRobot() throws Exception {
		CloudDiskTest.connect();
		ActivityController<SpeakCustomActivity> controller = Robolectric.buildActivity(SpeakCustomActivity.class).setup();
		SpeakCustomActivity custom = controller.get();
		ListView list = (ListView) custom.findViewById(R.id.list_custom_speak);

		custom.findViewById(R.id.right_tv).performClick();
		assertTrue(save(custom, "Who made you?", "Evrino").isFinishing());
		// Pausing and resuming makes the list reload from the robot, where the new question must
		// show with its answer.
		controller.pause().resume();
		await(() -> texts(list, R.id.tv_question).contains("Who made you?"));
		int row = texts(list, R.id.tv_question).indexOf("Who made you?");
		assertEquals("Evrino", texts(list, R.id.tv_answer).get(row));

		// Tapping a row opens the edit screen for it; saving the same question with a new answer
		// must replace the answer on the robot, as GET_CUSTOM shows.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		save(custom, "Who made you?", "A robot maker");
		controller.pause().resume();
		await(() -> texts(list, R.id.tv_answer).contains("A robot maker"));
		assertTrue(TestRobot.command(SpeakConstent.GET_CUSTOM).contains("#Who made you?#A robot maker"));

		int rows = list.getAdapter().getCount();
		ViewGroup swiped = (ViewGroup) list.getAdapter().getView(row, null, list);
		((ViewGroup) swiped.getChildAt(1)).getChildAt(0).performClick();
		await(() -> list.getAdapter().getCount() == rows - 1);
		assertFalse(texts(list, R.id.tv_question).contains("Who made you?"));
		assertFalse(TestRobot.command(SpeakConstent.GET_CUSTOM).contains("Who made you?"));
	}

	@Test
	public void emptyOrRefusedQuestionsStayOnTheEditScreen() throws Exception {
		CloudDiskTest.connect();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomAddUpdateActivity.class)
				.putExtra("Type", SpeakConstent.CUSTOM_UPDATA);
		// An update for id 999999, which no step here added. With the answer empty, the save shows
		// the empty-input toast. With both fields filled, the robot's refusal shows the error
		// toast and the screen stays open.
		com.evrino.robot.speak.modul.CustomQUES gone = new com.evrino.robot.speak.modul.CustomQUES();
		gone.setId("999999");
		intent.putExtra("Custom_map", gone);
		Activity edit = Robolectric.buildActivity(CustomAddUpdateActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.et_question)).setText("Where?");
		edit.findViewById(R.id.right_tv).performClick();
		assertEquals(edit.getString(R.string.custom_input_empty), ShadowToast.getTextOfLatestToast());

		((EditText) edit.findViewById(R.id.et_answer)).setText("Here");
		edit.findViewById(R.id.right_tv).performClick();
		await(() -> edit.getString(R.string.timetask_ifttt_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(edit.getString(R.string.timetask_ifttt_error), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}
}
