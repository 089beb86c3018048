package com.minobex.landabex.mode.request;

import java.util.List;

/**
 * Common fields of a paged list request: offset start, page size limit, search word, conditions.
 */
public class CommonListParams extends BaseParams {
	public String userNo;
	public String word;
	public List<Conds> conds;
	/**
	 * start is an item offset, not a page number: the third page of 20 sends start 40, limit 20.
	 */
	public int start;
	public int limit;
}
