/*
 * Single-line TextView with centered white text that records the width its text needs plus
 * padding, truncated to an int, or 0 for null or empty text.
 */
package com.minobex.landabex.custom;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextPaint;
import android.view.Gravity;
import android.widget.TextView;

public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
		setSingleLine(true);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
	}

	private int width;

	public void setCustomText(CharSequence bz, int padding) {
		TextPaint p = this.getPaint();
		if (bz == null || bz.length() <= 0) {
			width = 0;
		} else {
			width = (int) Layout.getDesiredWidth(bz, p) + padding;
		}
		setText(bz);
	}

	public int getViewWidth() {
		return width;
	}

}
