/*
 * Community post holding its author, a dictionary-valued type and anonymity, counters and flags,
 * media, praises and comments, plus location names.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable
public class Community implements BaseModel {
	private static final long serialVersionUID = 6079788363862247150L;

	public int tcId;
	public DicMap type;
	public User user;
	public DicMap isAnous;
	public String isAnousStr;
	public String title;
	public String content;
	public int praiseNum;
	public int evalNum;
	public int isDel;
	public int isPraise;
	public List<Praise> praises;
	public List<Comment> comments;
	public List<Idxe> idxes;
	public String createTime;
	public String summary;
	public String shareUrl;
	public String groupId;
	 
	public String provinceName,cityName;
	
	/**
	 * Non-static inner class, so each Praise instance belongs to an enclosing Community. It
	 * carries a user number and a nickname.
	 */
	public class Praise{
		public String userNo;
		public String nick;
	}
	
}
