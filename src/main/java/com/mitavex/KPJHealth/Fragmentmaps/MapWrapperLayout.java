package com.mitavex.KPJHealth.Fragmentmaps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * The layout around the map. The map draws a marker's info window as a picture, so its
 * buttons get no touches of their own: while the window shows, this layout hands the
 * touches that fall on it to the window's views.
 */
public class MapWrapperLayout extends RelativeLayout {
	private GoogleMap map;
	private int bottomOffsetPixels;
	private Marker marker;
	private View infoWindow;

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** bottomOffsetPixels: the height of the marker icon under the window. */
	public void init(GoogleMap map, int bottomOffsetPixels) {
		this.map = map;
		this.bottomOffsetPixels = bottomOffsetPixels;
	}

	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		this.marker = marker;
		this.infoWindow = infoWindow;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
			// the map centres a tapped marker; its window stands above the marker's icon
			MotionEvent copyEv = MotionEvent.obtain(ev);
			copyEv.offsetLocation(-getWidth() / 2 + infoWindow.getWidth() / 2,
					-getHeight() / 2 + infoWindow.getHeight() + bottomOffsetPixels);
			ret = infoWindow.dispatchTouchEvent(copyEv);
			copyEv.recycle();
		}
		return ret || super.dispatchTouchEvent(ev);
	}
}
