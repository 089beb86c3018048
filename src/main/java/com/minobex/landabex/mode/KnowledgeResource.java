/*
 * Serializable holder of three strings, zsd, stid and url, shaped like the sample record in its
 * comment.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class KnowledgeResource implements BaseModel {
	private static final long serialVersionUID = 6079788363862247150L;
	/**	"zsd": "阅读理解",
      	"stid": "1144902",
     	"url": "..." */
	public String zsd;
	public String stid;
	public String url;
}
