/*
 * Mutable holder of player state, set field by field with no validation or derived values.
 */
package com.evrino.robot.listen.modul;

/**
 * 机器人播放器的状态
 */
public class PlayerMD {

	private long id;
	private String loop;
	private String mode;
	private String name;
	/**
	 * An int rather than a boolean; this class gives its values no meaning.
	 */
	private int pause;
	/**
	 * Length and position are plain ints; nothing here keeps time_pos within time_len.
	 */
	private int time_len;
	private int time_pos;
	private String url;
	/**
	 * Stored as given; no range is enforced here.
	 */
	private int volume;

	public void setId(long id) {
		this.id = id;
	}

	public String getLoop() {
		return loop;
	}

	public void setLoop(String loop) {
		this.loop = loop;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPause() {
		return pause;
	}

	public void setPause(int pause) {
		this.pause = pause;
	}

	public void setTime_len(int time_len) {
		this.time_len = time_len;
	}

	public void setTime_pos(int time_pos) {
		this.time_pos = time_pos;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}
}
