package com.minobex.landabex.mode;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Payload model filled from server JSON; the sample below shows nullable time and link fields.
 */
@DatabaseTable
public class Active implements BaseModel {
	private static final long serialVersionUID = 6079788363862247150L;
	/** "price": 0, "actId": 64, "bmTime": null, "title": "标题21",
	 "accessNum": 1, "bmUrl": null, "summary": "简介22", "actTime": null,
	 "detail": "<h1>test1</h1><h1>test1</h1><h1>test1</h1><h1>test1</h1><h1>test1</h1><h1>test1</h1>", 
	 "imgIdxName": "4686101153363016.png", "isCharge": 1, "isBaoming": 1 */
	
	public int actId;
	public String title;
	public int accessNum;
	public int praiseNum;
	public int isPraise;
	public String summary;
	public String shareUrl;
	public String bmTime;
	public String actTime;
	public String detail;
	public int hzType;
	public String bmUrl;
	public String imgIdxName;
	public String imgIdxNames;
	public int isBaoming;
	public int isCharge;
	public double price;
	public Unit unit;
	public String classifys;
	public String linkPhone;
	public String linkPerson;
}
