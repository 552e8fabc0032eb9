/*
 * Puts a hospital-by-state search into a tab. Its own view is just a container, and after the
 * activity is created it replaces the container's content with a new HospitalbyState that gets no
 * arguments. A "shown" flag saved with the instance state tells a restored instance whether to
 * skip that replacement.
 */
package com.mitavex.KPJHealth.Fragmentmaps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitavex.KPJHealth.HomeTabActivities.HospitalbyState;
import com.mitavex.KPJHealth.R;

public class FragmentHospitalSearch extends Fragment{

	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);	
}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.v("USER_TAG","i am in onCreateView - FragmentEmergencyMap");	
		View view =	inflater.inflate(R.layout.fragment_container_layout, container, false);
			
		return view;
		}
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 	{
			
			FragmentManager fragmentManager = getFragmentManager();
		    // we are using Fragment so this should be v4.app
		    FragmentTransaction ft = fragmentManager.beginTransaction();
		    // Unlike FragmentHospitalbySearch and FragmentNearByMap, this sets no argument bundle,
		    // so the child's getArguments() returns null.
		    Fragment fragment = new HospitalbyState();
		    ft.replace(R.id.fragment_container, fragment);
		    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		    ft.addToBackStack(null);
		    // commit() is asynchronous: the replace runs when the manager next executes its
		    // pending transactions.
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
