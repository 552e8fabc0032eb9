/*
 * Hosts a fragment container that, on first creation, loads HospitalButtonMap into it with a fade,
 * adding it to the back stack. A saved "shown" flag, set while the fragment is attached, skips
 * that commit on restore because the child was brought back with the saved state.
 */
package com.mitavex.KPJHealth.HomeTabActivities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitavex.KPJHealth.Fragmentmaps.HospitalButtonMap;
import com.mitavex.KPJHealth.R;

public class FragmentFindHospital extends Fragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v("USER_TAG", "i am in onCreateView - FragmentEmergencyMap");
		return inflater.inflate(R.layout.fragment_container_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		 // The transaction is built every time, but it is committed only when the condition below
		 // holds.
		 FragmentTransaction ft =getFragmentManager().beginTransaction(); 
		 Fragment fragment = new HospitalButtonMap();
		 ft.replace(R.id.fragment_container, fragment);
		 ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		 ft.addToBackStack(null);
		 if (savedInstanceState == null || !savedInstanceState.getBoolean("shown")) // else its fragment came back with it
		 	ft.commit();
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("shown", !isDetached()); // a tab not shown gets this state again when chosen
	}
}
