/*
 * Stand-in for AMap's MapView, the map renderer: a plain view with no tiles. It draws a flat
 * land-coloured map with the AMap's lines and markers at their places for the current camera.
 * The lifecycle calls the app must forward have nothing to start or stop here.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.List;

public class MapView extends FrameLayout {
	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		Projection projection = map.getProjection();
		paint.setStyle(Paint.Style.STROKE);
		for (Polyline line : map.polylines) {
			paint.setColor(line.getColor());
			paint.setStrokeWidth(line.getWidth());
			List<LatLng> points = line.getPoints();
			for (int i = 1; i < points.size(); i++) {
				Point a = projection.toScreenLocation(points.get(i - 1));
				Point b = projection.toScreenLocation(points.get(i));
				canvas.drawLine(a.x, a.y, b.x, b.y, paint);
			}
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFE53935);
		for (Marker marker : map.markers) {
			Point p = projection.toScreenLocation(marker.getPosition());
			Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getResources());
			if (icon != null) {
				// The picture stands on the point, centred above it.
				canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
			} else {
				// A marker with no picture is drawn as a red dot here, where AMap draws its
				// default pin.
				canvas.drawCircle(p.x, p.y, 8 * getResources().getDisplayMetrics().density, paint);
			}
		}
	}
}
