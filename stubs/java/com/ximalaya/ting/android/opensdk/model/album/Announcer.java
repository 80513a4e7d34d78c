package com.ximalaya.ting.android.opensdk.model.album;

import java.io.Serializable;

/** Stand-in for the Ximalaya open SDK's announcer of an album: the catalogue's "announcer". */
public class Announcer implements Serializable {
	private final String nickname;

	public Announcer(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}
}
