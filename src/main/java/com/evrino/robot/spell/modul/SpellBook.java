/*
 * Plain holder for four strings describing a textbook, grade, version, title and book, each with a
 * getter and setter; nothing is checked, and every field starts as null.
 */
package com.evrino.robot.spell.modul;

/**
 * 教材：年级、版本、标题、册
 */
public class SpellBook {

	private String grade;
	private String version;
	private String title;
	private String book;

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
}
