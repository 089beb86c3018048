/*
 * Holds one eagerly created CategoryManager bound to the Category model, giving callers the
 * inherited DBManagerImpl operations through getInstance.
 */
package com.minobex.landabex.manager;

import com.minobex.landabex.db.DBManagerImpl;
import com.minobex.landabex.mode.Category;

public class CategoryManager extends DBManagerImpl {

	public static CategoryManager instance = new CategoryManager(Category.class);

	private CategoryManager() {}

	private CategoryManager(Class<Category> clazz) {
		super(clazz);
	}

	public static CategoryManager getInstance() {
		return instance;
	}

}
