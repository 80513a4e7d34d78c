/*
 * Plain bean with no logic and not Serializable; strcid ties a line to a device, and the date is
 * held as a String with no parsing here.
 */
package com.evrino.robot.speak.modul;

/**
 * tbl_speachs 的一行：说过的话
 */
public class SpeachMD {

	private int id;
	private String strcid;
	private String text;
	private String date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStrcid() {
		return strcid;
	}

	public void setStrcid(String strcid) {
		this.strcid = strcid;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
