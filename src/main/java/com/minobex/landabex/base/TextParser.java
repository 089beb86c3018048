package com.minobex.landabex.base;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Builds one styled text from pieces, each with its own size (px) and colour, and puts it into a
 * TextView.
 */
public class TextParser {
	private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();

	/**
	 * Each piece gets its own size and colour spans over only its own characters; exclusive ends
	 * keep text appended later from taking them on.
	 */
	public void append(String text, int size, int color) {
		int start = mBuilder.length();
		mBuilder.append(text);
		int end = mBuilder.length();
		mBuilder.setSpan(new AbsoluteSizeSpan(size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mBuilder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	public void parse(TextView textView) {
		textView.setText(mBuilder);
	}
}
