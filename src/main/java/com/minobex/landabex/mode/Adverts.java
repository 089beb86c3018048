/*
 * Advert data carrying a title, association id, redirect flag and image or video references, with
 * no behaviour of its own.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Adverts implements BaseModel {
	private static final long serialVersionUID = 6079788363862247150L;

	public int assoId;
	public String title;
	public String imgIdxName;
	public int isRedirect;
	public String videoIdxName;
	public String imgUrl;
}
