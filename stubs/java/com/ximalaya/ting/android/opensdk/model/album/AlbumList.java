package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

/** Stand-in for the Ximalaya open SDK's AlbumList: one page of albums, the answer of CommonRequest.getAlbums. */
public class AlbumList {
	private final List<Album> albums;

	public AlbumList(List<Album> albums) {
		this.albums = albums;
	}

	public List<Album> getAlbums() {
		return albums;
	}
}
