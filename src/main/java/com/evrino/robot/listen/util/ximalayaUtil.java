package com.evrino.robot.listen.util;

import com.ximalaya.ting.android.opensdk.model.album.Album;

/**
 * Hands the album from the tracks screen to the bulk operation screen, which the Intent cannot
 * carry.
 */
public class ximalayaUtil {
	private static Album myAlbum;

	public static Album getMyAlbum() {
		return myAlbum;
	}

	public static void setMyAlbum(Album album) {
		myAlbum = album;
	}
}
