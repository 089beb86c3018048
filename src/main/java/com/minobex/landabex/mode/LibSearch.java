/*
 * Serializable pair of an int key and a text; the no-argument constructor leaves key 0 and text
 * null.
 */
package com.minobex.landabex.mode;

public class LibSearch implements BaseModel{
	private static final long serialVersionUID = 6079788363862247150L;
	public int key;
	public String text;
	
	public LibSearch(){
		
	}
	
	public LibSearch(int key,String text){
		this.key = key;
		this.text = text;
	}
}
