/*
 * Group record whose @DatabaseField members map to ORMLite columns, with groupId as the id. Tag
 * names, the two user lists and the DicMap fields carry no annotation, so they exist only on the
 * in-memory object.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.field.DatabaseField;

import java.util.List;

public class TGroup implements BaseModel {
	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true)
	public String groupId;

	@DatabaseField
	public String name;

	@DatabaseField
	public String imgIdxName;

	@DatabaseField
	public String description;

	@DatabaseField
	public String userNo;

	@DatabaseField
	public String createTime;

	public String tagName;

	public String tagNames;

	@DatabaseField
	public int memberCn;
	

	@DatabaseField
	public int isSelect;
	
	
	public List<User> cms;
	public List<User> supers;
	public DicMap province;
	
	public DicMap city;
	public DicMap county;
	public DicMap status;
	public DicMap isLimit;

	public TGroup(){}
	/**
	 * Sets only groupId and name; memberCn and isSelect stay 0 and every other field stays null.
	 */
	public TGroup(String groupId,String name){
		this.groupId = groupId;
		this.name = name;
	}
	
}
