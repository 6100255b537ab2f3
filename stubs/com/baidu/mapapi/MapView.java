/*
 * Stand-in for the Baidu map SDK (a renderer, not rebuilt here): a plain view that keeps a centre
 * and a zoom level, fills its background with one colour (another in satellite mode), draws its
 * overlays in order over it and places its child views at their points. A drag moves the centre;
 * a tap goes to the overlays.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private static final int MIN_ZOOM = 3;
	private static final int MAX_ZOOM = 18;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private GeoPoint center = new GeoPoint(39915000, 116404000);
	private int zoom = 12;
	private boolean satellite;
	private float downX, downY;
	private boolean dragged;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}


	/**
	 * The flag is ignored in this stub, so a double tap never zooms, unlike the SDK's MapView,
	 * which zooms on a double tap while this is on.
	 */
	public void setDoubleClickZooming(boolean on) {
	}

	int zoomTo(int level) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		requestLayout();
		invalidate();
		return zoom;
	}

	void moveTo(GeoPoint point) {
		center = point;
		requestLayout();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			dragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragged || Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10) {
				dragged = true;
				moveTo(projection.fromPixels(getWidth() / 2 - (int) (event.getX() - downX),
						getHeight() / 2 - (int) (event.getY() - downY)));
				downX = event.getX();
				downY = event.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				GeoPoint tapped = projection.fromPixels((int) event.getX(), (int) event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--)
					if (overlays.get(i).onTap(tapped, this))
						break;
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A flat colour stands in for the map imagery that the SDK's MapView draws under its
		// overlays, so here only overlays and child views show anything of the map.
		canvas.drawColor(satellite ? Color.rgb(96, 120, 88) : Color.rgb(236, 232, 220));
		for (Overlay overlay : new ArrayList<Overlay>(overlays))
			overlay.draw(canvas, this, false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point pixel = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int x = 0, y = 0, align = Gravity.TOP | Gravity.LEFT;
			if (params instanceof LayoutParams && ((LayoutParams) params).point != null) {
				LayoutParams p = (LayoutParams) params;
				projection.toPixels(p.point, pixel);
				x = pixel.x + p.x;
				y = pixel.y + p.y;
				align = p.align;
			}
			int horizontal = align & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vertical = align & Gravity.VERTICAL_GRAVITY_MASK;
			if (horizontal == Gravity.CENTER_HORIZONTAL)
				x -= w / 2;
			else if (horizontal == Gravity.RIGHT)
				x -= w;
			if (vertical == Gravity.BOTTOM)
				y -= h;
			else if (vertical == Gravity.CENTER_VERTICAL)
				y -= h / 2;
			child.layout(x, y, x + w, y + h);
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		public int x;
		public int y;
		public int align;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int align) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.align = align;
		}
	}
}
