package com.minobex.landabex.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for text with emoji; the emoji are plain Unicode characters and are drawn by the
 * system font.
 */
public class EmojiconTextView extends TextView {

	/**
	 * The (Context, AttributeSet) constructor is the one layout inflation calls, so keep it for
	 * XML use.
	 */
	public EmojiconTextView(Context context) {
		super(context);
	}

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
