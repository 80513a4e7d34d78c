package com.ximalaya.ting.android.opensdk.model.category;

import org.json.JSONObject;

import java.io.Serializable;

/** Stand-in for the Ximalaya open SDK's Category: one entry of the catalogue's "categories". */
public class Category implements Serializable {
	private long id;
	private String categoryName;

	public Category() {
	}

	public Category(JSONObject json) {
		id = json.optLong("id");
		categoryName = json.optString("category_name");
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCategoryName() {
		return categoryName;
	}
}
