/*
 * Tests WordsHelper's three tables: planned words that are kept once each, the book history whose
 * newest entry is the "last" one, and search terms listed newest first without repeats. JUnit
 * creates a new test instance for each test, so each test gets its own helper, and the @After
 * method closes it.
 */
package com.evrino.robot.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evrino.robot.spell.modul.SpellHistory;
import com.evrino.robot.spell.modul.SpellWord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WordsHelperTest {

	/**
	 * Built when the test instance is created, which happens once per test method, and closed
	 * after each test.
	 */
	private WordsHelper helper = new WordsHelper(RuntimeEnvironment.getApplication());

	@After
	public void close() {
		helper.Close();
	}

	@Test
	public void planKeepsEachWordOnceAndDeletesById() {
		helper.InsertWordsPlan("三年级", "人教版", "人教版（三年级起点）", "上册", "Unit 1", "pen", "钢笔");
		// Inserting the identical word a second time adds no row; the plan still holds two words
		// after three inserts.
		helper.InsertWordsPlan("三年级", "人教版", "人教版（三年级起点）", "上册", "Unit 1", "pen", "钢笔");
		helper.InsertWordsPlan("三年级", "人教版", "人教版（三年级起点）", "上册", "Unit 1", "bag", "书包");

		List<SpellWord> plan = helper.getWordsPlan();
		assertEquals(2, plan.size());
		SpellWord pen = plan.get(0);
		assertEquals(Arrays.asList("三年级", "人教版", "人教版（三年级起点）", "上册", "Unit 1", "pen", "钢笔"),
				Arrays.asList(pen.getGrade(), pen.getVersion(), pen.getTitle(), pen.getBook(), pen.getUnit(),
						pen.getEnglish(), pen.getChinese()));

		// Deletes by the word object read from the plan, and the remaining entry is "bag".
		helper.deleteWordsPlan(pen);
		plan = helper.getWordsPlan();
		assertEquals(1, plan.size());
		assertEquals("bag", plan.get(0).getEnglish());
	}

	@Test
	public void lastHistoryIsTheNewestBookOrNullWhenNone() {
		// With no history rows, null is returned rather than an empty entry.
		assertNull(helper.getLastHistory());
		helper.InsertHistory("三年级", "人教版", "人教版（三年级起点）", "上册");
		// The later insert is the one reported as last, so the grade is "四年级".
		helper.InsertHistory("四年级", "人教版", "人教版（三年级起点）", "上册");

		SpellHistory last = helper.getLastHistory();
		assertEquals("四年级", last.getGrade());
		assertEquals("人教版", last.getVersion());
		assertEquals("人教版（三年级起点）", last.getTitle());
		assertEquals("上册", last.getBook());
	}

	@Test
	public void searchHistoryListsNewestFirstWithoutRepeats() {
		helper.InsertSearchHistory("cat");
		helper.InsertSearchHistory("dog");
		// Searching "cat" again moves it to the front instead of adding a copy, giving "cat",
		// "dog".
		helper.InsertSearchHistory("cat");
		assertEquals(Arrays.asList("cat", "dog"), helper.getSearchHistory());

		helper.deleteSearchHistory();
		assertEquals(0, helper.getSearchHistory().size());
	}
}
