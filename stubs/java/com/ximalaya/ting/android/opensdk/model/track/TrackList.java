package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;

/** Stand-in for the Ximalaya open SDK's TrackList: one page of tracks, the answer of CommonRequest.getTracks. */
public class TrackList {
	private final List<Track> tracks;

	public TrackList(List<Track> tracks) {
		this.tracks = tracks;
	}

	public List<Track> getTracks() {
		return tracks;
	}
}
