/*
 * Carries seven text fields, the same ones SpellWord has minus the id; it offers setters only, so
 * this class itself gives no way to read the values back once they are set.
 */
package com.evrino.robot.spell.modul;

/**
 * words.xls 的一行
 */
public class Words {

	private String grade;
	private String version;
	private String title;
	private String book;
	private String unit;
	private String english;
	private String chinese;

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBook(String book) {
		this.book = book;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setEnglish(String english) {
		this.english = english;
	}

	public void setChinese(String chinese) {
		this.chinese = chinese;
	}
}
