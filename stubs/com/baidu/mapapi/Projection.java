/*
 * Stand-in for the Baidu map SDK (a renderer, not rebuilt here): converts between points and the
 * pixels of a MapView for its current centre and zoom (spherical Mercator, 256 pixels a world at zoom 0).
 */
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private static double worldSize(int zoom) {
		return 256.0 * Math.pow(2, zoom);
	}

	private static double worldX(GeoPoint p, double size) {
		return (p.getLongitudeE6() / 1E6 + 180.0) / 360.0 * size;
	}

	private static double worldY(GeoPoint p, double size) {
		double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		double size = worldSize(mapView.getZoomLevel());
		GeoPoint center = mapView.getMapCenter();
		out.x = (int) Math.round(worldX(in, size) - worldX(center, size) + mapView.getWidth() / 2.0);
		out.y = (int) Math.round(worldY(in, size) - worldY(center, size) + mapView.getHeight() / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double size = worldSize(mapView.getZoomLevel());
		GeoPoint center = mapView.getMapCenter();
		double wx = worldX(center, size) + x - mapView.getWidth() / 2.0;
		double wy = worldY(center, size) + y - mapView.getHeight() / 2.0;
		double lon = wx / size * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}
}
