package com.minobex.landabex.db;

import java.util.List;
import java.util.Map;

/**
 * Propose: 操作数据库接口类
 */
public interface DBManager {
	
	/**
	 * 根据传入对象插入到数据库
	 * @param obj
	 */
	boolean insert(Object obj);
	/**
	 * 根据传入对象插入到数据库
	 * @param obj
	 */
	boolean insert(List<?> obj);

	
	/**
	 * 根据传入对象将数据库中的信息删除
	 * @param obj
	 */
	boolean delete(Object obj);
	
	/**
	 * 根据传入对象更新数据库内容
	 * @param obj
	 * @return
	 */
	boolean update(Object obj);
	
	
	/**
	 * 根据对象id查询内容，返回该对象id对应的对象
	 * @param id
	 * @return
	 */
	public Object queryById(Object id);
	
	/**
	 * 根据字段名或者对象属性的列名区查找
	 *如  “pro_name”:"android"
	 */
	public List queryByField(String columeName,Object objName);
	/**
	 * 根据字段名或者对象属性的列名区查找
	 *如  “pro_name”:"android"
	 *第一个
	 */
	public Object queryByFieldFirst(String columeName,Object objName);
	/**
	 * 根据字段名或者对象属性的列名查找多个
	 *如  “pro_name”:"android"
	 */
	public List queryByFields(Map<String, Object> mss );
	
	/**
	 * 根据字段名或者对象属性的列名查找多个
	 *如  “pro_name”:"android"
	 * 第一个
	 */
	public Object queryByFieldsFirst(Map<String, Object> mss );
	
	/**
	 * Results are filtered by eqColumeName equal to eqColumeValue and sorted by columeName.
	 */
	public List queryBuilderRaw(String columeName,boolean isDesc,String eqColumeName,String eqColumeValue);
	/**
	 * 查询所有内容
	 * @return
	 */
	public List queryAll();

	/**
	 * 执行原始的sql语句
	 * @param sql
	 * @return
	 */
	public List queryRaw(String sql,String... value);

	/**
	 * Returns the number of rows changed by the statement.
	 */
	public int executeRaw(String sql,String... value);


	public int updateRaw(String sql,String... value);

	
	
}
