/*
 * Gives CommunityMessage rows a singleton manager that lists unread messages and saves a message
 * after flattening its object fields into their JSON string columns.
 */
package com.minobex.landabex.manager;

import com.minobex.landabex.db.DBManagerImpl;
import com.minobex.landabex.mode.CommunityMessage;

import java.sql.SQLException;
import java.util.List;

public class CommunityMessageManager extends DBManagerImpl {

	public static CommunityMessageManager instance = new CommunityMessageManager(CommunityMessage.class);

	private CommunityMessageManager() {
	}

	private CommunityMessageManager(Class<CommunityMessage> clazz) {
		super(clazz);
	}

	public static CommunityMessageManager getInstance() {
		return instance;
	}
	
	public List<CommunityMessage> queryUnRead(){
		List<CommunityMessage> list = null;
		try {
			// Returns rows whose hasRead is 0, newest createTime first, since orderBy false sorts
			// descending. A SQLException yields null, not an empty list.
			list = dao.queryBuilder().orderBy("createTime", false).where().eq("hasRead", 0).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public boolean insertObject(CommunityMessage obj){
		// Fills userStr, tcTypeStr and idxeStr first, since user, tcType and idxes are not
		// database fields and would otherwise not be stored.
		obj.objectToString();
		return insert(obj);
	}
}
