/*
 * Holds one name string, with a plain getter and setter.
 */
package com.evrino.robot.listen.modul;

/**
 * 机器人本地的一个音频文件名
 */
public class LocalData {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
