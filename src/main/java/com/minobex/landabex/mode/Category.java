package com.minobex.landabex.mode;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An activity category: stored locally and sent by the server as items of ActiveCategoryResponse.
 */
@DatabaseTable
public class Category implements BaseModel {
	private static final long serialVersionUID = 1L;

	/**
	 * id = true makes the server's id the primary key; it is not generated locally.
	 */
	@DatabaseField(id = true)
	public int id;
	@DatabaseField
	public String name;

	/**
	 * Not a DatabaseField, so selection state is never stored and starts false.
	 */
	public boolean isSelected;

	public Category() {
	}
}
