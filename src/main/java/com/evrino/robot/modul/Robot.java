/*
 * Plain bean: a name, a cid and a pair flag, each read and written through its own getter and
 * setter, with no checks.
 */
package com.evrino.robot.modul;

/**
 * 扫描到的机器人，以及它是否已经绑定
 */
public class Robot {

	private String name;
	private String cid;
	private boolean pair;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public boolean isPair() {
		return pair;
	}

	public void setPair(boolean pair) {
		this.pair = pair;
	}
}
