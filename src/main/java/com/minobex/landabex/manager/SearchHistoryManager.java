/*
 * Gives SearchHistory a singleton manager whose clearByType deletes every row of one type with a
 * raw SQL statement run through the inherited dao.
 */
package com.minobex.landabex.manager;

import android.annotation.SuppressLint;

import com.minobex.landabex.db.DBManagerImpl;
import com.minobex.landabex.mode.SearchHistory;

import java.sql.SQLException;

public class SearchHistoryManager extends DBManagerImpl {

	public static SearchHistoryManager instance = new SearchHistoryManager(SearchHistory.class);

	private SearchHistoryManager() {
	}

	private SearchHistoryManager(Class<SearchHistory> clazz) {
		super(clazz);
	}

	public static SearchHistoryManager getInstance() {
		return instance;
	}

	@SuppressLint("DefaultLocale")
	public boolean clearByType(Class<?> clazz, String type) {
		boolean result = false;
		try {
			// The table name comes from the class's simple name. For example,
			// clearByType(SearchHistory.class, TYPE_LIBRARY) runs delete from SearchHistory where
			// type = ?, with library bound as the parameter.
			String sql = "delete from " + clazz.getSimpleName() + " where type = ?";
			int deleteCount = dao.executeRaw(sql, type);
			// Returns true only when at least one row was removed; no match and a SQLException
			// both give false.
			if (deleteCount > 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
}
