package com.ximalaya.ting.android.opensdk.model.track;

import org.json.JSONObject;

/**
 * Stand-in for the Ximalaya open SDK's Track: one entry of an album's "tracks" in the catalogue.
 * A track that gives no 32 kbps or download URL, or no cover, uses its 64 kbps URL and its
 * album's cover.
 */
public class Track {
	private final long dataId;
	private final String trackTitle;
	private final int duration;
	private final long playCount;
	private final long downloadSize;
	private final String playUrl64;
	private final String playUrl32;
	private final String downloadUrl;
	private final String coverUrlMiddle;

	public Track(JSONObject json, JSONObject album) {
		dataId = json.optLong("id");
		trackTitle = json.optString("track_title");
		duration = json.optInt("duration");
		playCount = json.optLong("play_count");
		downloadSize = json.optLong("download_size");
		playUrl64 = json.optString("play_url_64");
		playUrl32 = json.optString("play_url_32", playUrl64);
		downloadUrl = json.optString("download_url", playUrl64);
		coverUrlMiddle = json.optString("cover_url_middle", album.optString("cover_url_large"));
	}

	public long getDataId() {
		return dataId;
	}

	public String getTrackTitle() {
		return trackTitle;
	}

	/** Seconds. */
	public int getDuration() {
		return duration;
	}

	public long getPlayCount() {
		return playCount;
	}

	/** Bytes. */
	public long getDownloadSize() {
		return downloadSize;
	}

	public String getPlayUrl64() {
		return playUrl64;
	}

	public String getPlayUrl32() {
		return playUrl32;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getCoverUrlMiddle() {
		return coverUrlMiddle;
	}
}
