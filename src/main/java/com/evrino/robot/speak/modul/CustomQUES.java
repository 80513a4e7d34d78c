/*
 * Serializable bean of three strings, so one question and answer can travel whole in an Intent or
 * Bundle; the id is kept as text.
 */
package com.evrino.robot.speak.modul;

import java.io.Serializable;

/**
 * 自定义问答：机器人上的编号、问题和回答
 */
public class CustomQUES implements Serializable {

	private String id;
	private String input;
	private String output;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInput() {
		return input;
	}

	public void setInput(String input) {
		this.input = input;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}
}
