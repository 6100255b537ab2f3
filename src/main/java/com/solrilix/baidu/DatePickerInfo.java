/*
 * Plain holder that the time picker dialog fills and the settings screen reads: display text, a
 * type code and the raw wheel values, with no checks on any of them.
 */
package com.solrilix.baidu;

/**
 * 时间选择对话框返回给设置界面的结果：显示文字、类型和各滚轮的值
 */
public class DatePickerInfo {
	private String date;
	private int type;
	private int[] values;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int[] getValues() {
		return values;
	}

	public void setValues(int[] values) {
		this.values = values;
	}
}
