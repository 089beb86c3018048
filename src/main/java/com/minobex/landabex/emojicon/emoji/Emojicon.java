/*
 * Builds the picker's fixed emoji set once, when the class loads, by turning each code point in
 * CODE_POINTS into a String that holds it, wrapped in an Emojicon.
 */
package com.minobex.landabex.emojicon.emoji;

import java.io.Serializable;

/**
 * One emoji, kept as its Unicode text; DATA holds the characters the picker offers.
 */
public class Emojicon implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Every value here is above 0xFFFF, so Character.toChars returns a surrogate pair and each
	 * emoji String has length 2.
	 */
	private static final int[] CODE_POINTS = { 0x1f604, 0x1f603, 0x1f600, 0x1f60a, 0x1f609, 0x1f60d, 0x1f618,
			0x1f61a, 0x1f61c, 0x1f61d, 0x1f633, 0x1f601, 0x1f614, 0x1f60c, 0x1f612, 0x1f61e, 0x1f623, 0x1f622,
			0x1f602, 0x1f62d, 0x1f62a, 0x1f625, 0x1f630, 0x1f605, 0x1f613, 0x1f629, 0x1f628, 0x1f631, 0x1f620,
			0x1f621, 0x1f624, 0x1f606, 0x1f60b, 0x1f637, 0x1f60e, 0x1f634, 0x1f44d, 0x1f44e, 0x1f44f, 0x1f64f,
			0x1f4aa, 0x1f339 };

	public static final Emojicon[] DATA = new Emojicon[CODE_POINTS.length];

	static {
		// DATA keeps the order of CODE_POINTS, which the grid relies on to map a cell position to
		// its emoji.
		for (int i = 0; i < CODE_POINTS.length; i++) {
			DATA[i] = fromCodePoint(CODE_POINTS[i]);
		}
	}

	private String emoji;

	public Emojicon(String emoji) {
		this.emoji = emoji;
	}

	public static Emojicon fromCodePoint(int codePoint) {
		return new Emojicon(new String(Character.toChars(codePoint)));
	}

	public String getEmoji() {
		return emoji;
	}
}
