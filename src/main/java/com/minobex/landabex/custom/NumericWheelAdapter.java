/*
 * Item i is the number min + i, so min 1 and max 12 give 12 items, with index 0 showing "1".
 */
package com.minobex.landabex.custom;

/**
 * Wheel adapter for the whole numbers from a minimum to a maximum, both included.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue = 0;
	private int maxValue = 9;

	public NumericWheelAdapter() {
	}

	public void setDate(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// A maximum below the minimum gives 0 items, not a negative count.
		return Math.max(0, maxValue - minValue + 1);
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return String.valueOf(minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// Both ends are measured because a negative minimum can be the longer one: -10 has three
		// characters against 9's one.
		return Math.max(String.valueOf(maxValue).length(), String.valueOf(minValue).length());
	}
}
