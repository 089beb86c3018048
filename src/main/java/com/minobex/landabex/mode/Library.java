/*
 * Library document record with id, title, summary, file details, counters, praise flag, share url
 * and image name, without persistence annotations.
 */
package com.minobex.landabex.mode;

public class Library implements BaseModel {
	private static final long serialVersionUID = 6079788363862247150L;
	public int docId;	
	public String fileExtName;	
	public String detail;	
	public int isPraise;	
	public String fileType;	
	public String title;	
	public int praiseNum;	
	public String shareUrl;	
	public String summary;	
	public String fileSize;	
	public String createTime;	
	public String imgIdxName;	
	public int accessNum;
}
