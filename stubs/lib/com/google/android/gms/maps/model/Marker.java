/*
 * Stand-in for Google Maps' Marker. Showing its info window asks the map's info window
 * adapter for the window (getInfoWindow, then getInfoContents), as a tap on the real map does.
 */
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final GoogleMap map;
	private final MarkerOptions options;
	private View infoWindow;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public String getTitle() {
		return options.title;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public BitmapDescriptor getIcon() {
		return options.icon;
	}

	public void showInfoWindow() {
		GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		infoWindow = null;
		if (adapter != null) {
			infoWindow = adapter.getInfoWindow(this);
			if (infoWindow == null)
				infoWindow = adapter.getInfoContents(this);
		}
		if (infoWindow != null) {
			// the map lays the window out at its own size before drawing it
			ViewGroup.LayoutParams lp = infoWindow.getLayoutParams();
			infoWindow.measure(spec(lp == null ? -2 : lp.width), spec(lp == null ? -2 : lp.height));
			infoWindow.layout(0, 0, infoWindow.getMeasuredWidth(), infoWindow.getMeasuredHeight());
		}
	}

	private static int spec(int size) {
		return size >= 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public boolean isInfoWindowShown() {
		return infoWindow != null;
	}

	/** The window shown for this marker, as the real map would draw it. */
	public View getInfoWindowView() {
		return infoWindow;
	}
}
