/*
 * Stand-in for the Baidu map SDK (a renderer, not rebuilt here): a layer that MapView draws over its background.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;

public class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
