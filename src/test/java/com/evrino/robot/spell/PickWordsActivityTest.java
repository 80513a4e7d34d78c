/*
 * Robolectric tests of the word picker screen over the word database that @Before copies in. The
 * screen moves between a book's units, a unit's words, book choice and search. Tests tap rows and
 * buttons, then read the study plan and history back through WordsHelper. find() idles the main
 * looper before each lookup, and confirm() accepts the latest dialog and returns its message.
 */
package com.evrino.robot.spell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrino.robot.Global;
import com.evrino.robot.R;
import com.evrino.robot.database.DatabaseUtil;
import com.evrino.robot.database.WordsHelper;
import com.evrino.robot.listen.view.SearchView;
import com.evrino.robot.spell.modul.SpellWord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import www.glinkwin.com.glink.ssudp.SSUDPClientGroup;

@RunWith(RobolectricTestRunner.class)
public class PickWordsActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private PickWordsActivity activity;

	@Before
	public void words() {
		// Sets the shared client group in Global and copies the word database before each test, so
		// WordsHelper and the screens have the word data.
		Global.getInstance().setSsudpClientGroup(SSUDPClientGroup.getInstance());
		new DatabaseUtil(context).copyDataBase();
	}

	private void start() {
		activity = Robolectric.buildActivity(PickWordsActivity.class).setup().get();
	}

	private View find(int id) {
		// Posted UI work runs first, so lists and labels reflect the last click.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	private void tapRow(int list, int row) {
		ListView view = (ListView) find(list);
		// Builds the row view from the adapter and clicks it through the ListView, so the item
		// listener runs even for rows not laid out.
		view.performItemClick(view.getAdapter().getView(row, null, view), row, row);
	}

	/** The latest dialog's message, after tapping its OK. */
	static String confirm() {
		// Reads the message before tapping OK, then idles so work posted by the OK handler, such
		// as the toast, is done on return.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	/**
	 * Each entry is the unit, a space and the English word, so an entry from Unit 2 begins with
	 * those six characters.
	 */
	private List<String> plan() {
		WordsHelper helper = new WordsHelper(context);
		List<String> plan = new ArrayList<String>();
		for (SpellWord word : helper.getWordsPlan())
			plan.add(word.getUnit() + " " + word.getEnglish());
		helper.Close();
		return plan;
	}

	@Test
	public void theCurrentBooksUnitsOpenTheirWordsWhichGoToThePlan() {
		WordsHelper helper = new WordsHelper(context);
		// Recording a book in history makes it the current book at start, shown as grade and as
		// title-volume.
		helper.InsertHistory("四年级", "人教版", "人教版（三年级起点）", "上册");
		helper.Close();
		start();
		assertEquals("四年级", text(R.id.t_book_grade));
		assertEquals("人教版（三年级起点）-上册", text(R.id.t_book_title));
		tapRow(R.id.l_book_unit, 0);
		// Unit 1 of this book has 6 words; next unit moves to Unit 2 with 5, and one more next
		// shows the no-more toast.
		assertEquals(6, ((ListView) find(R.id.l_book_words)).getCount());

		find(R.id.tv_nextUnit).performClick();
		assertEquals("Unit 2", text(R.id.t_words_unit));
		assertEquals(5, ((ListView) find(R.id.l_book_words)).getCount());
		find(R.id.tv_nextUnit).performClick();
		assertEquals(context.getString(R.string.spell_noMore), ShadowToast.getTextOfLatestToast());

		// Tapping the first word unchecks it, leaving 4 of Unit 2's 5 words, which both the dialog
		// and the plan count.
		tapRow(R.id.l_book_words, 0);
		find(R.id.tv_addPlan).performClick();
		assertEquals("Add these 4 words to the study plan?", confirm());
		assertEquals(context.getString(R.string.spell_addSuccess), ShadowToast.getTextOfLatestToast());
		List<String> plan = plan();
		assertEquals(4, plan.size());
		for (String word : plan)
			assertEquals("Unit 2", word.substring(0, 6));

		// The first back returns from the words to the book's 2 units; the second finishes the
		// screen.
		find(R.id.layout_left).performClick();
		assertEquals(2, ((ListView) find(R.id.l_book_unit)).getCount());
		find(R.id.layout_left).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void choosingABookRecordsItAndShowsItsUnits() {
		start();
		// Without a recorded book, the third-grade book is current and has 4 units.
		assertEquals("三年级", text(R.id.t_book_grade));
		assertEquals(4, ((ListView) find(R.id.l_book_unit)).getCount());

		find(R.id.t_choise_book).performClick();
		find(R.id.n_choose_grade).performClick();
		// Item 2 of the grade popup is the fourth grade; picking the first book records it as the
		// last history entry and shows its 2 units.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(2);
		assertEquals("四年级", text(R.id.n_choose_grade));
		tapRow(R.id.l_book_title, 0);
		assertEquals("四年级", text(R.id.t_book_grade));
		assertEquals(2, ((ListView) find(R.id.l_book_unit)).getCount());
		WordsHelper helper = new WordsHelper(context);
		assertEquals("四年级", helper.getLastHistory().getGrade());
		helper.Close();
	}

	@Test
	public void searchedWordsThatAreCheckedGoToThePlanAndTheSearchIsKept() {
		start();
		find(R.id.right_img).performClick();
		SearchView search = (SearchView) find(R.id.main_search_layout);
		// The search view's second child starts the search; a word with no match shows the
		// no-result view.
		search.setText("zebra");
		search.getChildAt(1).performClick();
		assertEquals(View.VISIBLE, find(R.id.tv_noResult).getVisibility());
		find(R.id.tv_search_back).performClick();

		search = (SearchView) find(R.id.main_search_layout);
		search.setText("pen");
		search.getChildAt(1).performClick();
		assertEquals("pen", text(R.id.tv_search_input));
		assertEquals(2, ((ListView) find(R.id.list_searchWords)).getCount());
		// Search results start unchecked, so adding with none picked opens no dialog. Picking row
		// 1 adds one word, which belongs to Unit 1.
		find(R.id.tv_addPlan).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		tapRow(R.id.list_searchWords, 1);
		find(R.id.tv_addPlan).performClick();
		assertEquals("确定将这1个单词加入学习计划？", confirm());
		assertEquals(Arrays.asList("Unit 1 pen"), plan());

		find(R.id.tv_search_back).performClick();
		ListView history = (ListView) find(R.id.list_searchHistory);
		// Both searches are kept in history, and the delete button clears it.
		assertEquals(2, history.getCount());
		find(R.id.tv_spellhistory_delete).performClick();
		assertEquals(0, ((ListView) find(R.id.list_searchHistory)).getCount());
	}
}
