/*
 * System message with id, text, url, dictionary-valued type, creation time, read flag and group
 * id.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Message implements BaseModel {
	private static final long serialVersionUID = 1L;
	public int sysMesId;
	public String title;
	public String content;
	public String url;
	public DicMap type;
	public String createTime;
	public int isRead;
	public String groupId;
}
