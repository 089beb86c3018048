/*
 * Media reference with an int type plus video and image names; CommunityMessage stores lists of it
 * as JSON.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Idxe implements BaseModel {
	private static final long serialVersionUID = 8667788318921777359L;
	public int type;
	public String videoIdxName;
	public String imgIdxName;
}
