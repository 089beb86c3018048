/*
 * Community list query with word, isTop and conds; start and limit are plain ints that read 0
 * unless the caller sets them.
 */
package com.minobex.landabex.mode.request;

import java.util.List;

public class CommunityListParams extends BaseParams {
	public String userNo;
	public String word;
	
	
	public int isTop;
	public List<Conds> conds;
	public int start;
	public int limit;
	public String interVer;
	
}
