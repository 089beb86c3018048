/*
 * Serializable holder of two string fields, zsd and cws, with no behaviour.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class KnowledgeWrongStatic implements BaseModel {

	private static final long serialVersionUID = 6079788363862247150L;
	public String zsd;
	public String cws;
	
}
