/*
 * Serializable bean for update details, so it can be passed whole in an Intent or Bundle; every
 * field is set and read as given, with no parsing or checks.
 */
package com.evrino.robot.modul;

import java.io.Serializable;

/**
 * 升级信息：updatetype 1 为APP，2 为机器人；needUpate "1" 表示有新版本
 */
public class RobotUpdateMD implements Serializable {

	private int updatetype;
	/**
	 * A String, so it has to be compared as the text "1", not as a number.
	 */
	private String needUpate;
	private String date;
	private String versionNumber;
	private String versionNote;
	/**
	 * md5 and url are kept as received; nothing here downloads or verifies anything.
	 */
	private String md5;
	private String url;

	public int getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
	}

	public String getNeedUpate() {
		return needUpate;
	}

	public void setNeedUpate(String needUpate) {
		this.needUpate = needUpate;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	public String getVersionNote() {
		return versionNote;
	}

	public void setVersionNote(String versionNote) {
		this.versionNote = versionNote;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
