/*
 * Converts map points to screen pixels through the map view's projection to decide whether a point
 * is on screen, whether it lies far enough from the last accepted point to be drawn, and to shift
 * a point by a pixel offset. Width and height are cached and read again lazily once
 * configurationChanged zeroes them. isOverlap keeps the last accepted point until clear() resets
 * it.
 */
package com.solrilix.baidu.map;

import android.graphics.Point;
import android.util.Log;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Projection;

public class ScreenContorl 
{

	private GeoPoint prevGeoPoint_Overlap = null;
	
	private Point pointNext = new Point();
	private Point pointPrev = new Point();
	
	MapView mapView = null;
	Projection projection = null;
	
	private int width;
	private int heigth;
	
	private final int ALLOW_DRAW_OFFSET = 5;
	
	private Point point = null;
	public ScreenContorl(MapView _mapView)
	{
		mapView = _mapView;
		projection = _mapView.getProjection();
		width = mapView.getWidth();
		heigth = mapView.getHeight();
		
		point = new Point();
		Log.e("",""+width+" "+heigth);
	}
	

	public boolean isInTheScreen(GeoPoint geoPoint)
	{
		// A size of zero, seen before layout or after configurationChanged, makes this call read
		// the view size again.
		if(width==0||heigth==0)
		{
			width = mapView.getWidth();
			heigth = mapView.getHeight();
		}	
		
		projection.toPixels(geoPoint, pointNext);
		// Edges are inclusive, so a point at x equal to width still counts as on screen.
		if(pointNext.x>=0&&pointNext.x<=width&&pointNext.y>=0&&pointNext.y<=heigth)
		{
			return true;
		}else
		{
			return false;
		}
	}
	
	public void configurationChanged()
	{
		width=0;
		heigth=0;
	}
	
	/**
	 * Returns true for the first point and for any point more than 5 pixels from the last accepted
	 * one on either axis; a shift of 3 by 4 pixels returns false and keeps the old reference
	 * point.
	 */
	public boolean isOverlap(GeoPoint geoPoint)
	{
		boolean bReturn = true;
		if(prevGeoPoint_Overlap!=null)
		{
			projection.toPixels(geoPoint, pointNext);
			projection.toPixels(prevGeoPoint_Overlap, pointPrev);
			if(Math.abs(pointPrev.x-pointNext.x)>ALLOW_DRAW_OFFSET||Math.abs(pointPrev.y-pointNext.y)>ALLOW_DRAW_OFFSET)
			{
				bReturn = true;
				prevGeoPoint_Overlap = geoPoint;
			}else
			{
				bReturn = false;
			}
		}else
		{
			prevGeoPoint_Overlap = geoPoint;
		}
		return bReturn;
	}
	
	
	/**
	 * Returns the map point lying offsetX, offsetY pixels away from the given point's current
	 * screen position.
	 */
	public GeoPoint panTo(GeoPoint geoPoint,int offsetX,int offsetY)
	{
		projection.toPixels(geoPoint, point);
		
		return  projection.fromPixels(point.x+offsetX, point.y+offsetY); 
	}
	
	
	public void clear()
	{
		prevGeoPoint_Overlap = null;
		
	}
}
