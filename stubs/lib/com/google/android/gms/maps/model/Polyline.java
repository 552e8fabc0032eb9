/* Stand-in for Google Maps' Polyline: the points drawn, until removed. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<LatLng> points;
	private boolean removed;

	public Polyline(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public void remove() {
		// Only sets a flag; the real remove takes the line off the map.
		removed = true;
	}

	public boolean isRemoved() {
		return removed;
	}
}
