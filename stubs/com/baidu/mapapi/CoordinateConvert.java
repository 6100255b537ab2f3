/*
 * Stand-in for the Baidu map SDK (a renderer, not rebuilt here). It computes the identity: the
 * stand-in MapView draws WGS-84 coordinates as they are, so a WGS-84 point is already in map
 * coordinates. fromWgs84ToBaidu packs the point into a Bundle and bundleDecode reads it back.
 */
package com.baidu.mapapi;

import android.os.Bundle;

public class CoordinateConvert {
	public static Bundle fromWgs84ToBaidu(GeoPoint point) {
		Bundle bundle = new Bundle();
		bundle.putInt("latE6", point.getLatitudeE6());
		bundle.putInt("lonE6", point.getLongitudeE6());
		return bundle;
	}

	public static GeoPoint bundleDecode(Bundle bundle) {
		if (bundle == null || !bundle.containsKey("latE6"))
			return null;
		return new GeoPoint(bundle.getInt("latE6"), bundle.getInt("lonE6"));
	}
}
