/*
 * Holds one word entry: an int id, the four textbook strings also found in SpellBook, and the
 * unit, English text and Chinese text, each read and written through plain getters and setters
 * with no checks.
 */
package com.evrino.robot.spell.modul;

/**
 * 单词：tbl_words / tbl_wordsplan 的一行
 */
public class SpellWord {

	/**
	 * Primitive int, so a word whose id was never set reads 0 rather than null.
	 */
	private int id;
	private String grade;
	private String version;
	private String title;
	private String book;
	private String unit;
	private String english;
	private String chinese;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBook() {
		return book;
	}

	public void setBook(String book) {
		this.book = book;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getEnglish() {
		return english;
	}

	public void setEnglish(String english) {
		this.english = english;
	}

	public String getChinese() {
		return chinese;
	}

	public void setChinese(String chinese) {
		this.chinese = chinese;
	}
}
