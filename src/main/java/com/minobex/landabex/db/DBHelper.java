/*
 * Opens the app's SQLite database through OrmLite and keeps its schema. On first open it builds
 * one table per model class, and on upgrade it adds a column to the User table. DaoFactory obtains
 * this helper, and the DAOs are built from it.
 */
package com.minobex.landabex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.minobex.landabex.mode.Category;
import com.minobex.landabex.mode.City;
import com.minobex.landabex.mode.CommunityMessage;
import com.minobex.landabex.mode.Dictionary;
import com.minobex.landabex.mode.SearchHistory;
import com.minobex.landabex.mode.TGroup;
import com.minobex.landabex.mode.User;
import com.minobex.landabex.utils.LogUtil;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {
	
	private static final String DATABASE_NAME = "landabex.db";
    /**
     * Raising this value makes OrmLite call onUpgrade on existing installs, and onUpgrade only
     * acts when the new version equals 5.
     */
    private static final int DATABASE_VERSION = 5;
 
    public DBHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    public DBHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,int databaseVersion) {
        // The name and version arguments are not used here, so the database is always landabex.db
        // at version 5.
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		LogUtil.d(DATABASE_NAME+"oncreate database");
		// All tables share one try block, so if one createTable fails, the tables after it are not
		// created and the error is only logged.
		try {
			
			TableUtils.createTable(connectionSource, City.class);
			TableUtils.createTable(connectionSource, SearchHistory.class);
			TableUtils.createTable(connectionSource, Category.class);
			TableUtils.createTable(connectionSource, Dictionary.class);
			TableUtils.createTable(connectionSource, User.class);
			TableUtils.createTable(connectionSource, TGroup.class);
			
			TableUtils.createTable(connectionSource, CommunityMessage.class);
			
			
		} catch (SQLException e) {
			LogUtil.e(DBHelper.class.getName() + " 创建数据库失败");
			e.printStackTrace();
		}

	}
	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			LogUtil.d(DATABASE_NAME+"onupgrade database");
			// Only the target version is checked, so an upgrade from any older version to 5 runs
			// the same ALTER. If it throws, for example because the column already exists, the
			// error is logged and ignored.
			if(newVersion==5){
				database.execSQL("alter table User add tsdId Varchar(512)");
			}
		} catch (Exception e) {
			LogUtil.d(DBHelper.class.getName()+"更新数据库失败");
			e.printStackTrace();
		}
	}

}
