/*
 * Plain mutable record of one favourite, with a getter and setter for each private field and no
 * checks or logic.
 */
package com.evrino.robot.listen.modul;

/**
 * 我的收藏（tbl_listen_my_favourite 的一行）
 */
public class FaveriteTrack {

	private int id;
	/**
	 * Kept as text, separate from the int id.
	 */
	private String trackid;
	private String name;
	private String url;
	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTrackid() {
		return trackid;
	}

	public void setTrackid(String trackid) {
		this.trackid = trackid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
