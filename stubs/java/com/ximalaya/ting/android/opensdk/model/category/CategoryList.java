package com.ximalaya.ting.android.opensdk.model.category;

import java.util.List;

/** Stand-in for the Ximalaya open SDK's CategoryList, the answer of CommonRequest.getCategories. */
public class CategoryList {
	private final List<Category> categories;

	public CategoryList(List<Category> categories) {
		this.categories = categories;
	}

	public List<Category> getCategories() {
		return categories;
	}
}
