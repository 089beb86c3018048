/*
 * Wraps one OrmLite DAO per entity class and turns its calls into simple results: success flags,
 * counts, lists or single objects. The constructor takes the entity class, gets the DAO from the
 * DaoFactory singleton and keeps both, and every method then works on that DAO. Raw SQL helpers
 * use the class's simple name as the table name. SQL errors are caught, printed and mapped to
 * false, 0 or null instead of being thrown, so callers must check return values.
 */
package com.minobex.landabex.db;

import android.annotation.SuppressLint;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.minobex.landabex.utils.LogUtil;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.List;
import java.util.Map;

/**
 * DAO数据库操作具体实现类
 */
@SuppressLint("DefaultLocale")
public class DBManagerImpl implements DBManager {
	
	/**
	 * Entity class whose simple name serves as the table name in getCount and
	 * deleteByCurrentUserId.
	 */
	Class clazz;
	protected Dao dao;
	/**
	 * Leaves clazz and dao unset, so dao must be assigned before any method here is used.
	 */
	public DBManagerImpl(){
		
	}
	
	public DBManagerImpl(Class clz){
		this.clazz=clz;
		
		// May be null if DaoFactory could not build the DAO, since that failure is only logged
		// there.
		dao=(Dao)DaoFactory.getInstance().getDao(clz);
	}

	/**
	 * 根据传入对象插入到数据库
	 * @param obj
	 */
	@Override
	public boolean insert(Object obj) {
		boolean result=false;
		try{
			int i=dao.create(obj);
			if(i>0){
				result=true;
			}else{
				result=false;
			}
			
		}catch(Exception ex){
			LogUtil.e("insert exception "+ex.getMessage());
			ex.printStackTrace();
		}
		
		return result;
	}
	@Override
	public boolean insert(List<?> items){
		boolean result=false;
		int s=items.size();
		LogUtil.d("insertcreate size == "+s);
		// The returned flag reflects only the last item processed. For example, rows created 1
		// then 0 give false, and 0 then 1 give true. An exception stops the loop and returns
		// false, and items already created stay in the table.
		for(int i=0;i<s;i++){
			try{
				int temp=dao.create(items.get(i));
				LogUtil.d("insertcreate result == "+temp);
				if(temp>0){
					result=true;
				}else{
					result=false;
				}
				
			}catch(Exception ex){
				LogUtil.e("insertinsert exception "+ex.getMessage());
				ex.printStackTrace();
				result=false;
				break;
			}
		}
		
		
		return result;
	}
	/**
	 * 在同一个保存点内批量插入或更新，出错时回滚
	 * @param items
	 * @return
	 */
	public boolean insertOrUpdate(List<?> items){
		boolean result=false;
		int s=items.size();
		AndroidDatabaseConnection conn=null;
		Savepoint sp=null;
		final String pointName="pointName";
		
		try{
			// Opens a connection on the helper's writable database and turns off auto-commit on it
			// before setting the savepoint.
			conn= new AndroidDatabaseConnection(((DBHelper)DaoFactory.getInstance().getHelper()).getWritableDatabase(),true);
			dao.setAutoCommit(conn,false);
			 sp=conn.setSavePoint(pointName);
			for(int i=0;i<s;i++){
			
				Dao.CreateOrUpdateStatus cs= dao.createOrUpdate(items.get(i));
				int temp=cs.getNumLinesChanged();
				if(temp>0){
					result=true;
				}else{
					// An item that changes no rows stops the loop with false, but the rows written
					// before it are still committed below.
					result=false;
					break;
				}
				
			}
			conn.commit(sp);
		
		}catch(SQLException ex){
			LogUtil.e("--database create or update exception",ex);
			ex.printStackTrace();
			try{
				if(conn!=null){
					// Only an SQLException leads to a rollback to the savepoint. A failing
					// rollback is ignored, and the result stays false.
					conn.rollback(sp);
				}
			}catch(SQLException exp){
				
			}
			result=false;
		}finally{
			try{
				if(conn!=null){
					// Restores auto-commit on the connection whether the batch succeeded or not.
					conn.setAutoCommit(true);
					LogUtil.e("--database finally execute ");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			
		}
		
		return result;
	}
	@SuppressLint("DefaultLocale")
	public boolean clear(Class<?> clz){
		boolean result=false;
		try{
			// Deletes every row of the table named after clz, not clazz. It returns true only if
			// at least one row was removed, so clearing an empty table gives false.
			int s=dao.executeRaw("delete from "+clz.getSimpleName());
			
			if(s>0){
				result=true;
			}else{
				result=false;
			}
		}catch(SQLException e){
			e.printStackTrace();
		}
		
		return result;
	}
	/**
	 * 获取某个表的数据总数
	 * @return
	 */
	public int getCount(){
		GenericRawResults<String[]> rawResults;
		int count=0;
		try {
			 rawResults =
			              dao.queryRaw("select count(*) from " +clazz.getSimpleName());
			 // count(*) yields one row whose first column is the count as text, so ["12"] becomes
			 // 12. On error the count stays 0.
			 for(String[] str:rawResults){
				 LogUtil.d(clazz.getSimpleName()+" count=="+str[0]);
				 count=Integer.parseInt(str[0]);
			 }
			 rawResults.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
		
	}
	/**
	 * 清空某个表的数据
	 * @param clz
	 */
	public void clearTable(Class<?> clz){
		
		try{
			// Same delete as clear, but the affected row count is discarded.
			dao.executeRaw("delete from "+clz.getSimpleName());
			
		}catch(SQLException e){
			e.printStackTrace();
		}
	}
	/**
	 * 根据传入对象插入到数据库
	 * @param obj
	 */
	public boolean insertOrUpdate(Object obj) {
		boolean result=false;
		try{
			// createOrUpdate inserts when no row has the object's id and updates that row
			// otherwise. In either case, any changed line gives true.
			Dao.CreateOrUpdateStatus cs=dao.createOrUpdate(obj);
			int i=cs.getNumLinesChanged();
			if(i>0){
				result=true;
			}else{
				result=false;
			}
			
		}catch(Exception ex){
			LogUtil.e("insertOrUpdate exception "+ex.getMessage());
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 根据传入对象将数据库中的信息删除
	 * @param obj
	 */
	@Override
	public boolean delete(Object obj) {
		boolean result=false;
		try{
			int i=dao.delete(obj);
			if(i>0){
				result=true;
			}else{
				result=false;
			}
			
		}catch(SQLException e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 根据对象id删除
	 * @param obj
	 */
	public boolean deleteById(Object obj) {
		boolean result=false;
		try{
			int i=dao.deleteById(obj);
			if(i>0){
				result=true;
			}else{
				result=false;
			}
			
		}catch(SQLException e){
			e.printStackTrace();
		}
		
		return result;
	}
	@SuppressLint("DefaultLocale")
	public boolean deleteByCurrentUserId(String currentUserId){
		boolean result=false;
		try{
			LogUtil.d("deleteByCurrentUserId::delete table name =="+clazz.getSimpleName().toLowerCase()+"--currentUserId=="+currentUserId);
			// Lower-cases the simple class name for the table and binds currentUserId as a
			// parameter. For example, SearchHistory gives "delete from searchhistory where
			// currentUserId=?".
			int s=dao.executeRaw("delete from "+clazz.getSimpleName().toLowerCase()+" where currentUserId=?", currentUserId);
			
			if(s>0){
				result=true;
			}else{
				result=false;
			}
		}catch(SQLException e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 根据传入对象更新数据库内容
	 * @param obj
	 * @return
	 */
	@Override
	public boolean update(Object obj){
		boolean result=false;
		try {
			int i=dao.update(obj);
			if(i>0){
				result=true;
			}else{
				result=false;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		LogUtil.d(obj+"update "+result);
		return result;
	}
	@Override
	public Object queryById(Object id){
		Object obj=null;
		try {
			obj=dao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return obj;
		
	}
	@Override
	public List<?> queryRaw(String query,String... value){
		List<?> ls =null;
		
		try {
			
			// Each row comes back as a String[] of column values, with the values bound to the ?
			// placeholders in order.
			ls= dao.queryRaw(query,value).getResults();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		
		return ls;
	}

	@Override
	public List<?> queryAll() {
		List<?> temp=null;
		try{
			temp= dao.queryForAll();
		}	catch (SQLException e1) {
			e1.printStackTrace();
		}	 
		return temp;
	}

	
	@Override
	public int executeRaw(String sql,String... value){
		int i=0;
		try {
			i= dao.executeRaw(sql, value);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return i;
	}
	@Override
	public int updateRaw(String sql,String... value){
		int i=0;
		try {
			// Runs the statement through executeRaw and returns the number of changed rows, or 0
			// on error.
			i=dao.executeRaw(sql, value);
		} catch (SQLException e) {

			e.printStackTrace();
		}

		return i;
	}

	@Override
	public List queryByField(String columeName,Object objName){
		List list=null;
		try {
			list	 = dao.queryForEq(columeName, objName);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;

	}

	@Override
	public Object queryByFieldFirst(String columeName,Object objName){

		List res;
		try {
			res = dao.queryForEq(columeName, objName);
			// Returns the first row in the order the query delivers them, or null when nothing
			// matches or the query fails.
			if(res!=null&&res.size()>0){
				return res.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	
	
		return null;
	}
	@Override
	public List queryByFields(Map<String, Object> mss ){
		List list=null;
		try {
			list	 = dao.queryForFieldValues(mss);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}

	@Override
	public Object queryByFieldsFirst(Map<String, Object> mss ){
		List res;
		try {
			res = dao.queryForFieldValues(mss);
			if(res!=null&&res.size()>0){
				return res.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
		
	}

	@Override
	public List queryBuilderRaw(String columeName, boolean isDesc,
			String eqColumeName, String eqColumeValue) {
		List list=null;
		try {
			// orderBy takes an ascending flag, so isDesc true sorts descending. For example,
			// ("time", true, "userId", "7") gives the rows with userId 7, largest time first.
			list	 = dao.queryBuilder().orderBy(columeName, !isDesc).where().eq(eqColumeName, eqColumeValue).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	
}
