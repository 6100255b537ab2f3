package com.solrilix.baidu.utils;

public class LogData {
	private String name;
	private boolean flag;

	public void setName(String name) {
		this.name = name;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean isFlag() {
		return flag;
	}
}
