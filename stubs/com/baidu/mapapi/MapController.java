/*
 * Stand-in for the Baidu map SDK (a renderer, not rebuilt here): moves and zooms its MapView.
 */
package com.baidu.mapapi;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoom) {
		return mapView.zoomTo(zoom);
	}

	public void animateTo(GeoPoint point) {
		mapView.moveTo(point);
	}
}
