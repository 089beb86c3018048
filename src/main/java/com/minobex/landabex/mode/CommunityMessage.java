/*
 * Persisted community message whose user, tcType and idxes objects are not database fields; they
 * travel through the userStr, tcTypeStr and idxeStr JSON columns.
 * CommunityMessageManager.insertObject calls objectToString before saving, and parseObject
 * rebuilds the objects after loading.
 */
package com.minobex.landabex.mode;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable
public class CommunityMessage implements BaseModel {

	private static final long serialVersionUID = 6079788363862247150L;
	@DatabaseField(id = true)
	public int tcComId;
	@DatabaseField
	public int tcId;
	public DicMap tcType;
	@DatabaseField
	public String tcTitle;
	@DatabaseField
	public String tcContent;
	@DatabaseField
	public String comContent;
	public User user;
	@DatabaseField
	public String userStr;
	@DatabaseField
	public String idxeStr;
	
	public List<Idxe> idxes;
	@DatabaseField
	public String createTime;
	@DatabaseField
	public int tcUreadNum;
	
	@DatabaseField
	public String tcTypeStr;
	@DatabaseField
	public String groupId;
	@DatabaseField
	public int hasRead;
	
	public void parseObject(){
		// An empty or null string leaves the object field as it was instead of clearing it.
		if(!TextUtils.isEmpty(userStr)){
			Gson gson = new Gson();
			user = gson.fromJson(userStr, User.class);
		}
		
		if(!TextUtils.isEmpty(tcTypeStr)){
			Gson gson = new Gson();
			tcType = gson.fromJson(tcTypeStr, DicMap.class);
		}
		
		if(!TextUtils.isEmpty(idxeStr)){
			Gson gson = new Gson();
			idxes = gson.fromJson(idxeStr, new TypeToken<List<Idxe>>() {
			}.getType());
		}
	}
	public void objectToString(){
		// A null object leaves its string column unchanged, so an earlier JSON value is kept.
		if(user != null){
			Gson gson = new Gson();
			userStr = gson.toJson(user);
		}
		if(tcType != null){
			Gson gson = new Gson();
			tcTypeStr = gson.toJson(tcType);
		}
		
		if(idxes != null){
			Gson gson = new Gson();
			idxeStr = gson.toJson(idxes);
		}
	}
}
