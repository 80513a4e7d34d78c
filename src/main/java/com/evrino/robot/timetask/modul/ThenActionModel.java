/*
 * Holds an action's id, name and action text; name can only be set, while id and action are also
 * read back through getters.
 */
package com.evrino.robot.timetask.modul;

import java.io.Serializable;

/**
 * 动作：id "1251" 为TTS，action 为要说的话
 */
public class ThenActionModel implements Serializable {

	private String id;
	private String name;
	private String action;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
