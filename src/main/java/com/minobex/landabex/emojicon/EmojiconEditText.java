package com.minobex.landabex.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText for text with emoji; the emoji are plain Unicode characters and are drawn by the
 * system font.
 */
public class EmojiconEditText extends EditText {

	/**
	 * The (Context, AttributeSet) constructor is the one layout inflation calls, so keep it for
	 * XML use.
	 */
	public EmojiconEditText(Context context) {
		super(context);
	}

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
