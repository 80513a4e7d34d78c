/*
 * Holds a question and its answer for the robot, set through two setters.
 */
package com.evrino.robot.funny.modul;

/**
 * 教机器人说话：问题和回答
 */
public class Teach {

	private String question;
	private String answer;

	public void setQuestion(String question) {
		this.question = question;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
