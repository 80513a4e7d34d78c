/*
 * Unit tests of SpeakConstent's parsing of the robot's custom question list and of the shell
 * commands it builds to insert or update one question.
 */
package com.evrino.robot.speak.util;

import static org.junit.Assert.assertEquals;

import com.evrino.robot.speak.modul.CustomQUES;

import org.junit.Test;

import java.util.List;

public class SpeakConstentTest {

	@Test
	public void robotQuestionListIsParsedUpToABrokenLine() {
		// Lines have the form id#question@answer. Parsing stops at the first line without that
		// form, so "9#x@y" after "broken" is dropped and two items remain.
		List<CustomQUES> list = SpeakConstent.Extract_GET_CUSTOM("3#What is your name@Moore\n7#How old are you@Two\nbroken\n9#x@y");
		assertEquals(2, list.size());
		assertEquals("3", list.get(0).getId());
		assertEquals("What is your name", list.get(0).getInput());
		assertEquals("Moore", list.get(0).getOutput());
		assertEquals("Two", list.get(1).getOutput());
	}

	@Test
	public void questionCommandsQuoteTheirText() {
		CustomQUES ques = new CustomQUES();
		ques.setId("7");
		ques.setInput("Say \"hi\"");
		ques.setOutput("Cost $5");
		// Each text is wrapped in double quotes, with inner quotes escaped as \" and $ as \$;
		// update puts the id before the two texts.
		assertEquals("/pilot-app/pilot-bin/moorebotedu insert \"Say \\\"hi\\\"\" \"Cost \\$5\"", SpeakConstent.ADD_CUSTOM(ques));
		assertEquals("/pilot-app/pilot-bin/moorebotedu update 7 \"Say \\\"hi\\\"\" \"Cost \\$5\"", SpeakConstent.UPDATE_CUSTOM(ques));
	}
}
