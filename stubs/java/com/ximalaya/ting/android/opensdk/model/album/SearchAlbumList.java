package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

/** Stand-in for the Ximalaya open SDK's SearchAlbumList: one page of albums, the answer of CommonRequest.getSearchedAlbums. */
public class SearchAlbumList {
	private final List<Album> albums;

	public SearchAlbumList(List<Album> albums) {
		this.albums = albums;
	}

	public List<Album> getAlbums() {
		return albums;
	}
}
