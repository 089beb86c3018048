/*
 * News item with id, text, counters and a praise flag. Unlike most models here, it does not
 * implement BaseModel.
 */
package com.minobex.landabex.mode;

public class News  {
	private static final long serialVersionUID = 6079788363862247150L;
	public int newsId;
	public String title;
	public String summary;
	public int accessNum;
	public int praiseNum;
	public int isPraise;
	/**
	 * Per-item image name.
	 */
	public String imgIdxName;
}
