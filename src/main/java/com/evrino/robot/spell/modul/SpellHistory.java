/*
 * Holds the same four strings as SpellBook with the same getters and setters; the two classes
 * share no code, so moving a choice between them means copying each field.
 */
package com.evrino.robot.spell.modul;

/**
 * 上次选择的教材（tbl_history）
 */
public class SpellHistory {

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
