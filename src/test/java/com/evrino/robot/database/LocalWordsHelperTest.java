/*
 * Tests the shipped spelling-word database. DatabaseUtil copies it into the app's storage, and
 * LocalWordsHelper then reads grades, books, units and words from it and searches words by English
 * or Chinese text. Each test copies the database before building the helper, since the helper
 * reads the copied file.
 */
package com.evrino.robot.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evrino.robot.spell.modul.SpellBook;
import com.evrino.robot.spell.modul.SpellWord;
import com.evrino.robot.spell.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalWordsHelperTest {

	@Test
	public void shippedWordsAreCopiedAndAnswerTheDefaultBook() {
		Context context = RuntimeEnvironment.getApplication();
		DatabaseUtil databaseUtil = new DatabaseUtil(context);
		// A fresh Robolectric app has no copy yet, so the check is false until copyDataBase runs.
		assertFalse(databaseUtil.checkDataBase());
		databaseUtil.copyDataBase();
		assertTrue(databaseUtil.checkDataBase());

		LocalWordsHelper helper = new LocalWordsHelper(context);
		assertTrue(helper.getGrade().containsAll(Arrays.asList("三年级", "四年级")));
		List<String> books = new ArrayList<String>();
		// Every book returned for the default grade carries that grade and the default title, and
		// the books come back in the order 上册, then 下册.
		for (SpellBook book : helper.getBooks(Constant.GRADE)) {
			assertEquals(Constant.GRADE, book.getGrade());
			assertEquals(Constant.TITLE, book.getTitle());
			books.add(book.getBook());
		}
		assertEquals(Arrays.asList("上册", "下册"), books);
		assertEquals(Arrays.asList("Unit 1", "Unit 2", "Unit 3", "Unit 4"),
				helper.getUnits(Constant.GRADE, Constant.VERSION, Constant.TITLE, Constant.BOOK));

		List<SpellWord> words = helper.getWords(Constant.GRADE, Constant.VERSION, Constant.TITLE, Constant.BOOK, "Unit 1");
		// The default book's Unit 1 holds seven words; the first is "ruler", and every word keeps
		// its unit name.
		assertEquals(7, words.size());
		assertEquals("ruler", words.get(0).getEnglish());
		assertEquals("尺子", words.get(0).getChinese());
		assertEquals("Unit 1", words.get(6).getUnit());
		helper.Close();
	}

	@Test
	public void searchMatchesEnglishOrChinese() {
		Context context = RuntimeEnvironment.getApplication();
		new DatabaseUtil(context).copyDataBase();
		LocalWordsHelper helper = new LocalWordsHelper(context);

		List<String> found = new ArrayList<String>();
		// The search matches inside longer words, so "pen" also finds "pencil", which is listed
		// before "pen".
		for (SpellWord word : helper.getSearchWords("pen")) {
			found.add(word.getEnglish());
		}
		assertEquals(Arrays.asList("pencil", "pen"), found);
		// A Chinese query is matched against the Chinese column, and the result carries the word's
		// grade.
		List<SpellWord> books = helper.getSearchWords("故事书");
		assertEquals(1, books.size());
		assertEquals("storybook", books.get(0).getEnglish());
		assertEquals("四年级", books.get(0).getGrade());
		helper.Close();
	}
}
