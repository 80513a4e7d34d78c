package com.ximalaya.ting.android.opensdk.model.tag;

import java.io.Serializable;

/** Stand-in for the Ximalaya open SDK's Tag: one tag name of a category. */
public class Tag implements Serializable {
	private final String tagName;

	public Tag(String tagName) {
		this.tagName = tagName;
	}

	public String getTagName() {
		return tagName;
	}
}
