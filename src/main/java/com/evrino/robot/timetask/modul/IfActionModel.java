/*
 * Holds four strings describing a trigger condition; it is Serializable because IftttModel, which
 * is Serializable, keeps one as a field, so serializing a task with a non-null condition needs
 * this type serializable too.
 */
package com.evrino.robot.timetask.modul;

import java.io.Serializable;

/**
 * 条件：id "01" 为时间；name 为开始时间；repeatDate 为七天的标志 "0,1,..."，下标 0 为星期日
 */
public class IfActionModel implements Serializable {

	private String id;
	private String name;
	private String repeatDate;
	private String limitEndTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRepeatDate() {
		return repeatDate;
	}

	public void setRepeatDate(String repeatDate) {
		this.repeatDate = repeatDate;
	}

	public String getLimitEndTime() {
		return limitEndTime;
	}

	public void setLimitEndTime(String limitEndTime) {
		this.limitEndTime = limitEndTime;
	}
}
