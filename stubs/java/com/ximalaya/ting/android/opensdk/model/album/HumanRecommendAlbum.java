package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

/** Stand-in for the Ximalaya open SDK's group of recommended albums of one category. */
public class HumanRecommendAlbum {
	private final String categoryName;
	private final List<Album> albumList;

	public HumanRecommendAlbum(String categoryName, List<Album> albumList) {
		this.categoryName = categoryName;
		this.albumList = albumList;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public List<Album> getAlbumList() {
		return albumList;
	}
}
