/*
 * Maps wheel index i to the value min + i, so the wheel holds max - min + 1 items;
 * getMaximumLength reports the widest text so WheelView can size itself.
 */
package com.solrilix.baidu.view;

/**
 * Numeric wheel adapter: the numbers from min to max, each shown in the given format.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		// An index outside the range gives null, which WheelView skips when drawing.
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// For example, 1 to 12 gives 12 items and 0 to 59 gives 60.
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Example: min -5 and max 12 give the larger magnitude 12, so 2 digits, plus 1 for the
		// minus sign makes 3; with format %02d the formatted 12 is also 2 long, so the result
		// stays 3.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		return format != null ? Math.max(maxLen, String.format(format, max).length()) : maxLen;
	}
}
