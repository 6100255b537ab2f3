package com.solrilix.baidu;

/**
 * Plain holder with package access. showTag starts false, so a tag stays hidden until it is set.
 */
class TagList {
	/**
	 * 标签ID
	 */
	int tag;
	
	/**
	 * 标签显示的信息
	 */
	String trackId;
	
	/**
	 * 是否显示标签
	 */
	boolean showTag = false;
}
