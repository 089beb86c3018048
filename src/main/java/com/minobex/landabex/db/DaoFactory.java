/*
 * Holds one app-wide DBHelper from OrmLite's OpenHelperManager and hands out DAOs built by it. The
 * instance is created when the class loads, and its constructor already opens the helper, so
 * BaseApplication.mContext must be set before first use.
 */
package com.minobex.landabex.db;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.utils.LogUtil;

/**
 *  数据库操作dao创建工厂
 */
public class DaoFactory {



	private static DaoFactory instance=new DaoFactory();

	DBHelper dbHelper=null;
	private DaoFactory() {
		getHelper();
	}

	public static DaoFactory getInstance() {
		return instance;
	}

	public DBHelper getHelper() {
		LogUtil.d("gethelper dbhelper== "+dbHelper);
		
		if (dbHelper==null) {
				dbHelper = OpenHelperManager.getHelper(BaseApplication.mContext,DBHelper.class);
				LogUtil.d("gethelper init dbhelper finish ");
		}
		return dbHelper;
	}
	
	@SuppressWarnings("rawtypes")
	public Dao<?, ?> getDao(Class clazz){
		Dao dao=null;
		try{
			// Uses the field directly and relies on the constructor having set it. It returns null
			// when the DAO cannot be created.
			dao=dbHelper.getDao(clazz);
		}catch (Exception e) {
			LogUtil.d("getDao"+e.getMessage());
			e.printStackTrace();
		}
		return dao;
		
	}
	

}
