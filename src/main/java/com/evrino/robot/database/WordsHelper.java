/*
 * Gives the app's screens read and write access to one SQLite database, opened writable in the
 * constructor and shared by every method through db. A word catalogue in tbl_words is browsed from
 * the top down: getGrade lists grades, getBooks(grade) lists version/title/book triples, getUnits
 * narrows those to units, and getWords returns the words of one unit. tbl_history keeps chosen
 * books, tbl_words_search_history keeps recent search strings, and tbl_wordsplan keeps a word list
 * that getWordsPlan and deleteWordsPlan address by row id. Close ends use of the instance, and db
 * is not reopened afterwards.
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

public class WordsHelper {
	private DatabaseHelper localDBHelper;
	private SQLiteDatabase db;

	/**
	 * The database is opened once here, so each query runs on the same connection until Close is
	 * called.
	 */
	public WordsHelper(Context context) {
		localDBHelper = new DatabaseHelper(context, DatabaseUtil.localDB,
				null, DatabaseUtil.localDBVersion);
		db = localDBHelper.getWritableDatabase();
	}

	public void InsertWords(String grade, String version, String title,
			String book, String unit, String english, String chinese) {
		String sql = "insert into tbl_words(grade,version,title,book,unit,english,chinese) values(?,?,?,?,?,?,?)";
		db.execSQL(sql, new Object[] { grade, version, title, book, unit,
				english, chinese });
	}

	public void InsertHistory(String grade, String version, String title,
			String book) {
		String sql = "insert into tbl_history(grade,version,title,book) values(?,?,?,?);";
		db.execSQL(sql, new Object[] { grade, version, title, book });
	}

	/**
	 * Returns the newest tbl_history row by descending id, or null when the table is empty, so
	 * callers must check for null. Columns 1 to 4 are read by position, which assumes column 0 is
	 * id and the rest follow the insert order grade, version, title, book.
	 */
	public SpellHistory getLastHistory() {
		String sql = "select * from tbl_history order by id desc limit 1;";
		SpellHistory spellHistory = new SpellHistory();
		Cursor cursor = db.rawQuery(sql, null);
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
	 * Grades come back once each, in whatever order SQLite yields the distinct values.
	 */
	public List<String> getGrade() {
		List<String> grades = new ArrayList<String>();
		String sql = "select distinct grade from tbl_words;";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			grades.add(cursor.getString(0));
		}
		cursor.close();
		return grades;
	}

	/**
	 * Closes the helper first and then the database handle. Any exception from either is printed
	 * and swallowed, so the caller gets no signal of failure.
	 */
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

	/**
	 * String.valueOf turns a null argument into the text "null", so a null filter matches rows
	 * holding that literal text instead of failing at the bind. The placeholders list book before
	 * title, and the arguments follow that same order.
	 */
	public List<String> getUnits(String grade, String version, String title,
			String book) {
		List<String> units = new ArrayList<String>();
		String sql = "select distinct unit from tbl_words where grade = ? and version = ? and book = ? and title = ?;";

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(grade),
				String.valueOf(version), String.valueOf(book),
				String.valueOf(title) });
		while (cursor.moveToNext()) {
			units.add(cursor.getString(0));
		}
		cursor.close();

		return units;
	}

	public List<SpellBook> getBooks(String grade) {
		List<SpellBook> books = new ArrayList<SpellBook>();
		String sql = "select distinct version,title,book from tbl_words where grade = ?;";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(grade) });
		while (cursor.moveToNext()) {
			SpellBook book = new SpellBook();
			book.setGrade(grade);
			book.setVersion(cursor.getString(0));
			book.setTitle(cursor.getString(1));
			book.setBook(cursor.getString(2));
			books.add(book);
		}
		cursor.close();

		return books;
	}

	/**
	 * Columns 1 to 7 are read by position as laid out in the column comment below. The id is not
	 * copied, so these SpellWord objects do not carry the row id that deleteWordsPlan needs.
	 */
	public List<SpellWord> getWords(String grade, String version, String title,
			String book, String unit) {
		List<SpellWord> words = new ArrayList<SpellWord>();
		String sql = "select * from tbl_words where grade = ? and version = ? and title = ? and book = ? and unit = ?;";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(grade),
				String.valueOf(version), String.valueOf(title),
				String.valueOf(book), String.valueOf(unit) });
		while (cursor.moveToNext()) {
			SpellWord word = new SpellWord();
			// id,grade,version,title,book,unit,english,chinese
			word.setGrade(cursor.getString(1));
			word.setVersion(cursor.getString(2));
			word.setTitle(cursor.getString(3));
			word.setBook(cursor.getString(4));
			word.setUnit(cursor.getString(5));
			word.setEnglish(cursor.getString(6));
			word.setChinese(cursor.getString(7));
			
			words.add(word);
		}
		cursor.close();

		return words;
	}
	
	/**
	 * Column 1 is the search text. Ordering by descending id puts the most recent search first,
	 * which relies on InsertSearchHistory giving a repeated search a new id.
	 */
	public List<String> getSearchHistory(){
		List <String> history = new ArrayList<String>();
		String sql = "select * from tbl_words_search_history order by id desc ;";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			history.add(cursor.getString(1));
		}
		cursor.close();
		return history;
	}
	
	/**
	 * Deleting any earlier copy before inserting keeps each string once and moves a repeated
	 * search to the top. For example, searching "cat", then "dog", then "cat" again leaves the
	 * list as cat, dog.
	 */
	public void InsertSearchHistory(String searchwords){
		String sql = "delete from tbl_words_search_history where searchwords = ?;";
		db.execSQL(sql, new Object[] { searchwords });
		sql = "insert into tbl_words_search_history (searchwords) values(?);";
		db.execSQL(sql, new Object[] { searchwords });
	}
	
	public void deleteSearchHistory(){
		String sql = "delete from tbl_words_search_history ;";
		db.execSQL(sql);
	}
	
	/**
	 * The text is wrapped in % so it matches anywhere in either column: "app" finds "apple". An
	 * empty string gives "%%", which matches every row whose english or chinese is not null. Any %
	 * or _ the user types also acts as a LIKE wildcard.
	 */
	public  List<SpellWord> getSearchWords( String search_txt){
		List<SpellWord> words = new ArrayList<SpellWord>();
		String sql ="select * from tbl_words where english like ? or chinese like ? ;";
		String pattern = "%" + search_txt + "%";
		Cursor cursor = db.rawQuery(sql, new String[] { pattern, pattern });
		while (cursor.moveToNext()) {
			SpellWord word = new SpellWord();
			// id,grade,version,title,book,unit,english,chinese
			word.setGrade(cursor.getString(1));
			word.setVersion(cursor.getString(2));
			word.setTitle(cursor.getString(3));
			word.setBook(cursor.getString(4));
			word.setUnit(cursor.getString(5));
			word.setEnglish(cursor.getString(6));
			word.setChinese(cursor.getString(7));
			
			words.add(word);
		}
		cursor.close();
		
		return words;
	}
	
	/**
	 * Counts the rows equal to all seven values and inserts only when the count is zero, so adding
	 * the same word twice leaves a single plan row.
	 */
	public void InsertWordsPlan(String grade, String version, String title,
			String book, String unit, String english, String chinese){
		String query_sql="select count(*) from tbl_wordsplan where grade = ? and version = ? and title = ?"
				+" and book = ? and unit = ? and english = ? and chinese = ?;";
		
		String insert_sql = "insert into tbl_wordsplan(grade,version,title,book,unit,english,chinese) values(?,?,?,?,?,?,?)";
		
		Cursor cursor = db.rawQuery(query_sql, new String[] {
				String.valueOf(grade), String.valueOf(version),
				String.valueOf(title), String.valueOf(book),
				String.valueOf(unit), String.valueOf(english),
				String.valueOf(chinese) });
		
		// count(*) always yields exactly one row, so moveToFirst lands on it and getLong(0) holds
		// the count.
		cursor.moveToFirst();
		System.out.println(cursor.getLong(0));
		if (cursor.getLong(0)>0) {
			cursor.close();
		}
		else {
			db.execSQL(insert_sql, new Object[] { grade, version, title, book,
					unit, english, chinese });
			cursor.close();
		}
	}
	
	/**
	 * Unlike the other word queries, this copies column 0 into the id, which deleteWordsPlan uses
	 * to find the row.
	 */
	public List<SpellWord> getWordsPlan(){
		List<SpellWord> words = new ArrayList<SpellWord>();
		String sql = "select * from tbl_wordsplan ;";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			SpellWord word = new SpellWord();
			// id,grade,version,title,book,unit,english,chinese
			word.setId(cursor.getInt(0));
			word.setGrade(cursor.getString(1));
			word.setVersion(cursor.getString(2));
			word.setTitle(cursor.getString(3));
			word.setBook(cursor.getString(4));
			word.setUnit(cursor.getString(5));
			word.setEnglish(cursor.getString(6));
			word.setChinese(cursor.getString(7));
			
			words.add(word);
		}
		cursor.close();

		return words;
	}
	
	/**
	 * Deletes by id alone, so only a SpellWord obtained from getWordsPlan carries a matching id.
	 */
	public void deleteWordsPlan(SpellWord spellWord){
		int id = spellWord.getId();
		String sql = "delete from tbl_wordsplan where id = "+id+";";
		db.execSQL(sql);
	}
}
