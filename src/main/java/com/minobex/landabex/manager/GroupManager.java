/*
 * Holds one eagerly created GroupManager bound to the TGroup model, exposing only the inherited
 * DBManagerImpl operations through getInstance.
 */
package com.minobex.landabex.manager;

import com.minobex.landabex.db.DBManagerImpl;
import com.minobex.landabex.mode.TGroup;

public class GroupManager extends DBManagerImpl {

	public static GroupManager instance = new GroupManager(TGroup.class);

	private GroupManager() {}

	private GroupManager(Class<TGroup> clazz) {
		super(clazz);
	}

	public static GroupManager getInstance() {
		return instance;
	}

}
