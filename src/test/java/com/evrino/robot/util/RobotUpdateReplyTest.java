/*
 * Checks parsing of the robot's update reply, whose #-separated fields are the need-update flag,
 * the date, the version number and the note. A reply without those fields, such as Error, gives a
 * need-update flag of 0.
 */
package com.evrino.robot.util;

import static org.junit.Assert.assertEquals;

import com.evrino.robot.modul.RobotUpdateMD;

import org.junit.Test;

public class RobotUpdateReplyTest {

	@Test
	public void updateReplyIsParsedAndAShortReplyMeansNoUpdate() {
		RobotUpdateMD update = Constent.EXTRACT_UPDATE_ROBOT("1#2024-03-01#2.0.1#Faster walking");
		assertEquals("1", update.getNeedUpate());
		assertEquals("2024-03-01", update.getDate());
		assertEquals("2.0.1", update.getVersionNumber());
		assertEquals("Faster walking", update.getVersionNote());

		assertEquals("0", Constent.EXTRACT_UPDATE_ROBOT("Error").getNeedUpate());
	}
}
