/*
 * Computes the shift between a WGS84 position and the point CoordinateConvert converts it to, then
 * subtracts that shift from positions to get converted coordinates. queryOffset converts one
 * position, at most once per 20 s, and keeps the shift in fields. The two-argument adjustLoc and
 * adjustLoc(Location) apply that stored shift to later positions. queryAndReturnOffset, the
 * offset-taking adjustLoc and both queryAndAdjustLoc methods convert on every call and leave the
 * stored shift alone. quickQueryAndAdjustLoc returns the converted point directly; results are new
 * [longitude, latitude] arrays or Location copies.
 */
package com.solrilix.baidu.utils;

import android.location.Location;

import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.solrilix.baidu.App;

public class MapAdjust {
	/**
	 * Offsets in degrees, input minus converted; they stay zero until a conversion succeeds, and a
	 * failed conversion resets them to zero.
	 */
	private double mLonOffset = 0;
	private double mLatOffset = 0;
	/**
	 * Time of the last conversion attempt by queryOffset; the initial zero lets the first call
	 * through.
	 */
	private long mPreQueryTime = 0;
	public final static double MIN_QUERYOFFSET_DISTANCE = 500.0;
	private final int MIN_QUERYOFFSET_INTERVAL = 20000;//Time unit : milli second.
	
	private void log(String msg)
	{
		App.getInstance().getLog().logD(LogUtils.Tags.MapAdjust, msg);
	}
	
	private void logE(String msg)
	{
		App.getInstance().getLog().logE(LogUtils.Tags.MapAdjust, msg);
	}
	
	public boolean queryOffset(double lon, double lat)
	{
		log("queryOffset->lon:" + lon + ", lat:" + lat);
		long time = System.currentTimeMillis();
		// Because of Math.abs, a clock reading up to 20 s before the stored time is also
		// throttled; a throttled call keeps the old offsets and returns false.
		if(Math.abs(time - mPreQueryTime) < MIN_QUERYOFFSET_INTERVAL)
			log("queryOffset->Query tnterval too short." );
		else
		{
			// Stamped before converting, so a failed conversion also starts the 20 s wait.
			mPreQueryTime = time;
			// Scales degrees to integer micro-degrees, truncating toward zero, e.g. 116.4 becomes
			// 116400000.
			int tmpLon = (int)(lon*1000000);
			int tmpLat = (int)(lat*1000000);
			GeoPoint point = CoordinateConvert
					.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(tmpLat, tmpLon)));
			if(point == null)
			{
				// Zeroed offsets make the stored-offset adjustLoc methods return coordinates
				// unchanged.
				mLonOffset = 0;
				mLatOffset = 0;
				logE("QueryOffset->CoordinateConvert.bundleDecode return null;");
			}
			else
			{
				// Example: 116400000 converted to 116412345 gives -0.012345, and adjustLoc then
				// yields 116.4 + 0.012345 = 116.412345, the converted value.
				mLonOffset = (tmpLon - point.getLongitudeE6())/1000000.0;
				mLatOffset = (tmpLat - point.getLatitudeE6())/1000000.0;
				log("queryOffset->mLonOffset:" + mLonOffset + ", mLatOffset:" + mLatOffset);
				return true;
			}
		}
		
		return false;
	}
	
	public boolean queryOffset(Location loc)
	{
		if(loc == null)
			return false;
		
		return queryOffset(loc.getLongitude(), loc.getLatitude());
	}
	
	public double[] queryAndReturnOffset(double lon, double lat)
	{
		double[] offset = new double[2];
		int tmpLon = (int)(lon*1000000);
		int tmpLat = (int)(lat*1000000);
		GeoPoint point = CoordinateConvert
				.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(tmpLat, tmpLon)));
		if(point == null)
		{
			logE("queryAndReturnOffset->CoordinateConvert.bundleDecode return null;");
			offset[0] = 0;
			offset[1] = 0;
		}
		else
		{
			offset[0] = (tmpLon - point.getLongitudeE6())/1000000.0;
			offset[1] = (tmpLat - point.getLatitudeE6())/1000000.0;
		}
		return offset;
	}
	
	public double[] queryAndReturnOffset(Location loc)
	{
		// A null Location yields null here, which adjustLoc(Location, double[]) passes back as
		// null.
		if(loc == null)
			return null;
		
		return queryAndReturnOffset(loc.getLongitude(), loc.getLatitude());
		
	}
	
	public Location adjustLoc(Location loc)
	{
		if(loc == null)
			return null;
		
		Location newLoc = new Location(loc);
		newLoc.setLongitude(loc.getLongitude() - mLonOffset);
		newLoc.setLatitude(loc.getLatitude() - mLatOffset);
		
		return newLoc;
	}
	
	public double[] adjustLoc(double lon, double lat)
	{
		double[] data = new double[2];
		
		data[0] = lon - mLonOffset;
		data[1] = lat - mLatOffset;
		
		return data;
		
	}
	
	public double[] adjustLoc(double lon, double lat, double[] offset)
	{
		double[] data;
		// A null or wrong-length offset array returns the coordinates unchanged instead of
		// failing.
		if(offset != null && offset.length == 2)
		{
			data = new double[2];
			data[0] = lon - offset[0];
			data[1] = lat - offset[1];
		}
		else
		{
			data = new double[2];
			data[0] = lon;
			data[1] = lat;
		}
		
		return data;
	}
	
	public Location adjustLoc(Location loc, double[] offset)
	{
		if(loc == null)
			return null;
		
		double[] data = adjustLoc(loc.getLongitude(), loc.getLatitude(), offset);
		if(data == null)
			return null;
		
		Location newLoc = new Location(loc);
		newLoc.setLongitude(data[0]);
		newLoc.setLatitude(data[1]);
		
		return newLoc;
	}
	
	public double[] queryAndAdjustLoc(double lon, double lat)
	{
		double[] offset = queryAndReturnOffset(lon, lat);
		
		return adjustLoc(lon, lat, offset);
	}
	
	public double[] quickQueryAndAdjustLoc(double lon, double lat)
	{
		double[] data;
		int tmpLon = (int)(lon*1000000);
		int tmpLat = (int)(lat*1000000);
		GeoPoint point = CoordinateConvert
				.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(tmpLat, tmpLon)));
		if(point == null)
		{
			logE("queryAndAdjustLoc->CoordinateConvert.bundleDecode return null;");
			data = new double[2];
			data[0] = lon;
			data[1] = lat;
		}
		else
		{
			data = new double[2];
			// Returns the converted point itself, so unlike the subtract-offset path it drops any
			// input digits below one micro-degree.
			data[0] = point.getLongitudeE6()/1000000.0;
			data[1] = point.getLatitudeE6()/1000000.0;
		}
		return data;
	}
	
	public Location queryAndAdjustLoc(Location loc)
	{
		double[] offset = queryAndReturnOffset(loc);
		
		return adjustLoc(loc, offset);
	}
	
	public double[] getCurOffset()
	{
		double[] offset = new double[2];
		offset[0] = mLonOffset;
		offset[1] = mLatOffset;;
		
		return offset;
	}
	
	public void resetQueryOffsetTime()
	{
		// Lets the next queryOffset convert at once instead of waiting out the interval.
		mPreQueryTime = 0;
	}
}
