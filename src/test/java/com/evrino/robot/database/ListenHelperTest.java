/*
 * Tests ListenHelper's favourite-track table on Robolectric's app database. Tracks are stored
 * under a type and read back per type in insertion order. They are removed either one at a time by
 * track id or all at once by type.
 */
package com.evrino.robot.database;

import static org.junit.Assert.assertEquals;

import com.evrino.robot.listen.modul.FaveriteTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenHelperTest {

	private static FaveriteTrack track(String trackid, String name, int type) {
		FaveriteTrack faveriteTrack = new FaveriteTrack();
		faveriteTrack.setTrackid(trackid);
		faveriteTrack.setName(name);
		faveriteTrack.setUrl("http://127.0.0.1/" + trackid + ".mp3");
		faveriteTrack.setType(type);
		return faveriteTrack;
	}

	@Test
	public void favouritesAreKeptPerTypeAndRemovedByTrackOrType() {
		ListenHelper helper = new ListenHelper(RuntimeEnvironment.getApplication());
		// The apostrophe in the name checks that text with a quote character is stored and read
		// back unchanged.
		helper.InsertFaveriteTrack(track("101", "Goldilocks' Bears", 1));
		helper.InsertFaveriteTrack(track("102", "Three Pigs", 1));
		helper.InsertFaveriteTrack(track("201", "Twinkle", 3));

		List<FaveriteTrack> stories = helper.getFaveriteTrack(1);
		assertEquals(2, stories.size());
		FaveriteTrack first = stories.get(0);
		assertEquals("101", first.getTrackid());
		assertEquals("Goldilocks' Bears", first.getName());
		assertEquals("http://127.0.0.1/101.mp3", first.getUrl());
		assertEquals(1, first.getType());

		helper.deleteFaveriteTrack("101");
		assertEquals("102", helper.getFaveriteTrack(1).get(0).getTrackid());
		// Clearing type 1 leaves the type-3 track, which the last assertion confirms.
		helper.truncateFaveriteTrack(1);
		assertEquals(0, helper.getFaveriteTrack(1).size());
		assertEquals(1, helper.getFaveriteTrack(3).size());
		helper.Close();
	}
}
