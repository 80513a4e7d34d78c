/*
 * Serves the spelling feature from englishwords.db, the file DatabaseUtil copies from resources,
 * opened writable at dbVersion. Words are chosen by narrowing textbook fields step by step:
 * getGrade lists grades, getBooks lists version/title/book sets for a grade, getUnits lists the
 * units of a book and getWords returns the words of one unit. getSearchWords instead matches text
 * anywhere in a word. InsertHistory stores the latest book choice and getLastHistory reads it
 * back. Queries bind their arguments and read columns by position, so they depend on the column
 * order declared in DatabaseHelper.
 */
package com.evrino.robot.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrino.robot.spell.modul.SpellBook;
import com.evrino.robot.spell.modul.SpellHistory;
import com.evrino.robot.spell.modul.SpellWord;

import java.util.ArrayList;
import java.util.List;

public class LocalWordsHelper {
	private DatabaseHelper localDBHelper;
	private SQLiteDatabase db;

	/**
	 * Opening through DatabaseHelper can run its onCreate on this file, which adds any table of
	 * the shared schema that the file lacks.
	 */
	public LocalWordsHelper(Context context) {
		this.localDBHelper = new DatabaseHelper(context, DatabaseUtil.dbName,null, DatabaseUtil.dbVersion);
		this.db = localDBHelper.getWritableDatabase();
	}

	
	public void InsertWords(String grade, String version, String title, String book, String unit, String english, String chinese) {
		String sql = "insert into tbl_words(grade,version,title,book,unit,english,chinese) values(?,?,?,?,?,?,?)";
		// String.valueOf stores a null argument as the text "null" rather than SQL NULL, so the
		// not null constraints never reject it.
		db.execSQL(sql, new Object[]{String.valueOf(grade), String.valueOf(version), String.valueOf(title),
				String.valueOf(book), String.valueOf(unit), String.valueOf(english), String.valueOf(chinese)});
	}

	public void InsertHistory(String grade, String version, String title, String book) {

		String sql = "insert into tbl_history(grade,version,title,book) values(?,?,?,?);";
		db.execSQL(sql, new Object[]{String.valueOf(grade), String.valueOf(version), String.valueOf(title),
				String.valueOf(book)});
	}

	public SpellHistory getLastHistory() {//获取上次选择的记录
		// The id column autoincrements, so the highest id is the most recent insert.
		String sql = "select * from tbl_history order by id desc limit 1;";
		SpellHistory spellHistory = new SpellHistory();
		Cursor cursor = db.rawQuery(sql, null);
		// An empty table gives null rather than an empty SpellHistory, so callers must check for
		// null. Column 0, the id, is skipped.
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			spellHistory.setGrade(cursor.getString(1));
			spellHistory.setVersion(cursor.getString(2));
			spellHistory.setTitle(cursor.getString(3));
			spellHistory.setBook(cursor.getString(4));
			cursor.close();
		} else {
			spellHistory = null;
			cursor.close();
		}
		return spellHistory;
	}

	/**
	 * 年级
	 */
	public List<String> getGrade(){
		List<String> grades = new ArrayList<String>();
		// distinct removes repeated grades; without an order by, the order is whatever SQLite
		// returns.
		String sql = "select distinct grade from tbl_words;";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			grades.add(cursor.getString(0));
		}
		cursor.close();
		return grades;
	}
	
	public void Close() {
		try {
			if (localDBHelper != null) {
				localDBHelper.close();
			}
			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public List<String> getUnits(String grade, String version, String title, String book) {
		List<String> units = new ArrayList<String>();
		// This query lists book before title, unlike the method parameters, and the binding order
		// grade, version, book, title follows the placeholders.
		String sql = "select distinct unit from tbl_words where grade = ? and version = ? and book = ? and title = ?;";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(grade), String.valueOf(version),
				String.valueOf(book), String.valueOf(title)});
		while (cursor.moveToNext()) {
			units.add(cursor.getString(0));
		}
		cursor.close();
		return units;
	}

	public List<SpellBook> getBooks(String grade) {
		List<SpellBook> books = new ArrayList<SpellBook>();
		// Each distinct version/title/book combination becomes one SpellBook; grade is not
		// selected, so it is copied from the argument.
		String sql = "select distinct version,title,book from tbl_words where grade = ?;";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(grade)});
		while (cursor.moveToNext()) {
			SpellBook spellBook = new SpellBook();
			spellBook.setGrade(grade);
			spellBook.setVersion(cursor.getString(0));
			spellBook.setTitle(cursor.getString(1));
			spellBook.setBook(cursor.getString(2));
			books.add(spellBook);
		}
		cursor.close();
		return books;
	}

	public List<SpellWord> getWords(String grade, String version, String title,
                                    String book, String unit) {
		List<SpellWord> words = new ArrayList<SpellWord>();
		// Column 0 (id) is not read; columns 1 to 7 follow the order of tbl_words.
		String sql = "select * from tbl_words where grade = ? and version = ? and title = ? and book = ? and unit = ?;";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(grade), String.valueOf(version),
				String.valueOf(title), String.valueOf(book), String.valueOf(unit)});
		while (cursor.moveToNext()) {
			SpellWord spellWord = new SpellWord();
			spellWord.setGrade(cursor.getString(1));
			spellWord.setVersion(cursor.getString(2));
			spellWord.setTitle(cursor.getString(3));
			spellWord.setBook(cursor.getString(4));
			spellWord.setUnit(cursor.getString(5));
			spellWord.setEnglish(cursor.getString(6));
			spellWord.setChinese(cursor.getString(7));
			words.add(spellWord);
		}
		cursor.close();
		return words;
	}

	public List<SpellWord> getSearchWords(String search_txt) {
		List<SpellWord> words = new ArrayList<SpellWord>();
		String sql = "select * from tbl_words where english like ? or chinese like ? ;";
		// Wraps the text in % so it matches anywhere in english or chinese: "app" matches "apple"
		// and "happy". An empty text matches every row, and any % or _ inside the text acts as a
		// wildcard.
		String pattern = "%" + search_txt + "%";
		Cursor cursor = db.rawQuery(sql, new String[]{pattern, pattern});
		while (cursor.moveToNext()) {
			SpellWord spellWord = new SpellWord();
			spellWord.setGrade(cursor.getString(1));
			spellWord.setVersion(cursor.getString(2));
			spellWord.setTitle(cursor.getString(3));
			spellWord.setBook(cursor.getString(4));
			spellWord.setUnit(cursor.getString(5));
			spellWord.setEnglish(cursor.getString(6));
			spellWord.setChinese(cursor.getString(7));
			words.add(spellWord);
		}
		cursor.close();
		return words;
	}
}
