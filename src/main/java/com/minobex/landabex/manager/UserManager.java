/*
 * Tracks the logged-in user through a login flag on the User row and mirrors it in
 * BaseApplication's static mUserNo and mCurrentUser. Login sets both and saves the row, logout
 * clears them, and getLoginUser reads the flagged row back.
 */
package com.minobex.landabex.manager;

import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.db.DBManagerImpl;
import com.minobex.landabex.mode.User;

import java.sql.SQLException;
import java.util.List;

public class UserManager extends DBManagerImpl {

	public static UserManager instance = new UserManager(User.class);

	private UserManager() {
	}

	private UserManager(Class<User> clazz) {
		super(clazz);
	}

	public static UserManager getInstance() {
		return instance;
	}

	public void loginAction(User user) {
		try {
			user.setLogin(1);
			// The static fields are set before saving, so they stay set even if allDicStr or
			// insertOrUpdate throws.
			BaseApplication.mUserNo = user.userNo;
			BaseApplication.mCurrentUser = user;
			user.allDicStr();
			UserManager.this.insertOrUpdate(user);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void logoutAction(String userNo) {

		try {
			User user;
			user = (User) dao.queryForId(userNo);
			if (user != null) {
				user.setLogin(0);
				user.allDicStr();
				update(user);
			}
			// These are cleared even when no row matches userNo. A SQLException from queryForId
			// jumps to the catch and leaves them set.
			BaseApplication.mCurrentUser = null;
			BaseApplication.mUserNo = null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public User getLoginUser() {
		User user = null;

		try {
			// If several rows carry the flag, the first one returned wins; any exception is
			// swallowed and null is returned.
			List<User> list = dao.queryForEq("isLogin", 1);
			if (list != null && list.size() > 0) {
				user = list.get(0);
			}
		} catch (Exception e) {

		}
		if (user != null)
			user.parseAllDicMap();
		return user;
	}
}
