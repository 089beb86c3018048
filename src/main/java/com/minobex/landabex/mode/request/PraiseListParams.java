/*
 * List query for tcId with word, conds, and start and limit ints that read 0 unless set.
 */
package com.minobex.landabex.mode.request;

import java.util.List;

public class PraiseListParams extends BaseParams {

	public String userNo;
	public int tcId;
	public String word;
	public List<Conds> conds;
	public int start;
	public int limit;

}
