/*
 * Map overlay item that carries two integer tags and a boolean flag beside the base item's point,
 * title and snippet; the tags stay -1 and the flag false until set.
 */
package com.solrilix.baidu.map;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;

/**
 * add function: showMap/bitmapTag/numberTag
 *
 */
public class TagOverlayItem extends OverlayItem {
	private int bitmapTag = -1;
	private int numberTag = -1;
	private boolean showMap=false;

	public TagOverlayItem(GeoPoint geoPoint, String title, String snippet) {
		super(geoPoint, title, snippet);

	}

	public int getBitmapTag() {
		return bitmapTag;
	}

	public void setBitmapTag(int bitmapTag) {
		this.bitmapTag = bitmapTag;
	}

	public int getNumberTag() {
		return numberTag;
	}

	public void setNumberTag(int numberTag) {
		this.numberTag = numberTag;
	}

	public boolean isShowMap() {
		return showMap;
	}

	public void setShowMap(boolean showMap) {
		this.showMap = showMap;
	}

}
