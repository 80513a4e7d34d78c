/*
 * Pairs one condition with one action under an id and a status, all written through setters;
 * status has no getter, and serializing an instance also serializes its condition and action
 * objects.
 */
package com.evrino.robot.timetask.modul;

import java.io.Serializable;

/**
 * 定时任务：如果（时间）就（动作）
 */
public class IftttModel implements Serializable {

	private String id;
	private String status;
	private IfActionModel ifActionModel;
	private ThenActionModel thenActionModel;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public IfActionModel getIfActionModel() {
		return ifActionModel;
	}

	public void setIfActionModel(IfActionModel ifActionModel) {
		this.ifActionModel = ifActionModel;
	}

	public ThenActionModel getThenActionModel() {
		return thenActionModel;
	}

	public void setThenActionModel(ThenActionModel thenActionModel) {
		this.thenActionModel = thenActionModel;
	}
}
