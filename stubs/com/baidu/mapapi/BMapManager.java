/*
 * Stand-in for the Baidu map SDK (a renderer, not rebuilt here): the engine that map activities
 * start and stop; the stand-in map needs no engine, so both only answer success.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}
}
