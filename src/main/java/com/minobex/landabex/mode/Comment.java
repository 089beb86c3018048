/*
 * Comment entry holding its id, text, creation time string, delete flag and the sending and
 * receiving users.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Comment implements BaseModel {
	private static final long serialVersionUID = 6079788363862247150L;

	public int tcComId;
	public String content;
	public String createTime;
	public User fromUser;
	public User toUser;
	public int isDel;
}
