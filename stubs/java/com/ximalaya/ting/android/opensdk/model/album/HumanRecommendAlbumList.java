package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

/**
 * Stand-in for the Ximalaya open SDK's HumanRecommendAlbumList, the answer of
 * CommonRequest.getRecommendAlbum: one group of recommended albums per category.
 */
public class HumanRecommendAlbumList {
	private final List<HumanRecommendAlbum> albumList;

	public HumanRecommendAlbumList(List<HumanRecommendAlbum> albumList) {
		this.albumList = albumList;
	}

	public List<HumanRecommendAlbum> getAlbumList() {
		return albumList;
	}
}
