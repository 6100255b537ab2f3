/*
 * Row model for the log settings list: a tag name and whether that tag is on, both read by
 * TextAndImgAdapter to draw each row.
 */
package com.solrilix.baidu.utils;

/**
 * 日志设置列表的一行：标签名和它的开关
 */
public class LogData {
	private String name;
	private boolean flag;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
