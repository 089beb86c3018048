/*
 * List query with word, conds, and start and limit ints that read 0 unless set.
 */
package com.minobex.landabex.mode.request;

import java.util.List;

public class OfficialCommunityListParams extends BaseParams{
	public String userNo;
	public String word;
	public List<Conds> conds;
	public int start;
	public int limit;
}
