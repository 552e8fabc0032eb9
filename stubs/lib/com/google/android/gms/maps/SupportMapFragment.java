/*
 * Stand-in for Google Maps' SupportMapFragment: a plain view in place of the rendered map,
 * and the GoogleMap stand-in that keeps what the app puts on it. As with the real fragment,
 * each new view of the fragment has a new, empty map.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		map = null;
	}

	public GoogleMap getMap() {
		// Never null here; the real getMap can return null.
		if (map == null)
			map = new GoogleMap();
		return map;
	}
}
