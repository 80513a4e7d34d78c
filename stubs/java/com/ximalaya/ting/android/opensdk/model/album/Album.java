package com.ximalaya.ting.android.opensdk.model.album;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Stand-in for the Ximalaya open SDK's Album: one entry of the catalogue's "albums". Its track
 * count is the length of its "tracks".
 */
public class Album implements Serializable {
	private long id;
	private String albumTitle;
	private String albumTags;
	private String coverUrlLarge;
	private long playCount;
	private long updatedAt;
	private long includeTrackCount;
	private Announcer announcer;

	public Album() {
	}

	public Album(JSONObject json) {
		id = json.optLong("id");
		albumTitle = json.optString("album_title");
		albumTags = json.optString("album_tags");
		coverUrlLarge = json.optString("cover_url_large");
		playCount = json.optLong("play_count");
		updatedAt = json.optLong("updated_at");
		JSONArray tracks = json.optJSONArray("tracks");
		includeTrackCount = tracks == null ? 0 : tracks.length();
		announcer = new Announcer(json.optString("announcer"));
	}

	public long getId() {
		return id;
	}

	public String getAlbumTitle() {
		return albumTitle;
	}

	public String getAlbumTags() {
		return albumTags;
	}

	public void setAlbumTags(String albumTags) {
		this.albumTags = albumTags;
	}

	public String getCoverUrlLarge() {
		return coverUrlLarge;
	}

	public long getPlayCount() {
		return playCount;
	}

	/** Epoch milliseconds. */
	public long getUpdatedAt() {
		return updatedAt;
	}

	public long getIncludeTrackCount() {
		return includeTrackCount;
	}

	public Announcer getAnnouncer() {
		return announcer;
	}
}
