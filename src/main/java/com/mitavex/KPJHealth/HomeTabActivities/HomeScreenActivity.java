/*
 * Home screen of the app as a support-library Fragment: onCreateView inflates the homescreen
 * layout, binds its five buttons and a filter image, and wires each one to a navigation step. Each
 * button click replaces whatever sits in R.id.fragment_container with a fresh destination
 * fragment, fades it in and pushes the step onto the back stack, so Back returns to this screen.
 * The filter image instead hands R.id.find_layout and a 40 dp margin to SlideoutActivity.prepare
 * and starts MenuActivity. The nested FragmentActivity classes each host a single fragment in
 * R.id.frgamentactivity_container. Several of them pass the same argument key as the buttons here
 * but a different value, so the arguments record which entry point opened the fragment.
 */
package com.mitavex.KPJHealth.HomeTabActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mitavex.KPJHealth.Fragmentmaps.NearbySearchMap;
import com.mitavex.KPJHealth.Fragmentmaps.HospitalButtonMap;
import com.mitavex.KPJHealth.KPJApplicationController;
import com.mitavex.KPJHealth.R;
import com.mitavex.KPJHealth.slideout.MenuActivity;
import com.mitavex.KPJHealth.slideout.SlideoutActivity;

import org.json.JSONException;

/**
 * Holds the inflated views in fields so onResume and onDestroyView can reach them; both of those
 * methods expect onCreateView to have run first and filled the fields.
 */
public class HomeScreenActivity extends Fragment implements
		FragmentManager.OnBackStackChangedListener {
	Button findDoctor, starredItems, findHospital, seeAppointments,
			getAlerts;
	ImageView slideImage, imageTopbanner;
	View.OnTouchListener gestureListener;

	ImageView topImage;

	Fragment mFragment = this;

	RelativeLayout relativeLayout, insideRelative;

	KPJApplicationController kac;

	ViewGroup root;
	/**
	 * Swipe limits for MyGestureDetector, in the pixel units that MotionEvent coordinates use and
	 * in pixels per second for fling velocity, so they are not scaled by screen density.
	 */
	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
/**
 * Built in onCreateView with MyGestureDetector as its callback; onFling runs only for touch events
 * passed to this detector's onTouchEvent.
 */
private GestureDetectorCompat gestureDetector;

	public static Fragment newInstance(Context context) {
		HomeScreenActivity f = new HomeScreenActivity();

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false, so the container only supplies layout parameters and
		// the fragment manager adds the returned view itself.
		root = (ViewGroup) inflater.inflate(R.layout.homescreen, container,
				false);
    
		topImage = (ImageView) root.findViewById(R.id.imageView1);
    
		relativeLayout = (RelativeLayout) root.findViewById(R.id.find_layout);
    
		insideRelative = (RelativeLayout) root.findViewById(R.id.mainlayout);
    
		kac = (KPJApplicationController) getActivity()
				.getApplicationContext();

		// Uses the same view id as topImage, so both fields point at one ImageView; onDestroyView
		// clears it through this field.
		imageTopbanner = (ImageView) root.findViewById(R.id.imageView1);
   
		findHospital = (Button) root.findViewById(R.id.findhospital);
    
		findDoctor = (Button) root.findViewById(R.id.finddoctor);
   
		seeAppointments = (Button) root.findViewById(R.id.appointments);
    
		getAlerts = (Button) root.findViewById(R.id.alerts);
    
		starredItems = (Button) root.findViewById(R.id.starreditems);
    
		slideImage = (ImageView) root.findViewById(R.id.filter);

        gestureDetector = new GestureDetectorCompat(getActivity(), new MyGestureDetector());
		slideImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Disabled before launching so a second tap cannot start MenuActivity twice.
				// onResume enables it again, and that is also what brings it back if the try block
				// throws and nothing is launched.
				slideImage.setEnabled(false);

				try {
					kac.log("I am in sliding image");

					// Converts 40 dp to pixels with the display density: at density 2.0 this gives
					// 80, at 1.5 it gives 60, and the cast drops any fraction.
					int marginpx = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
									.getDisplayMetrics());

					SlideoutActivity.prepare(getActivity(),
							R.id.find_layout, marginpx);
					startActivity(new Intent(getActivity(),
							MenuActivity.class));
					// Passing 0, 0 turns off the window transition animation for the MenuActivity
					// launch just started.
					getActivity().overridePendingTransition(0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		findHospital.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The replace, fade and back-stack steps are the same in every button handler;
				// addToBackStack(null) records the replace without a name, so Back undoes it and
				// restores this fragment.
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
         
				Fragment fragment = new HospitalButtonMap();
        
				ft.replace(R.id.fragment_container, fragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
			}
		});

		findDoctor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// Server JSON is reloaded only when kac reports the network as available. When
					// offline, or when a JSONException is thrown and printed, the doctor screen
					// still opens.
					if (kac.isNetworkAvailable()) {
						kac.loadServerJSONData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
         
				Fragment fragment = new DoctorbyHospital();
        
				Bundle bundle = new Bundle();
        
				bundle.putString("DoctorButton", "Doctor");
        
				// Arguments are attached before the transaction commits, because
				// Fragment.setArguments is refused once the fragment is added and its state saved.
				fragment.setArguments(bundle);
        
				ft.replace(R.id.fragment_container, fragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
			}
		});

		seeAppointments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				Fragment fragment = new AppointmentsNew();
				Bundle bundle = new Bundle();
				// "AppointmentsButton" is the home-screen value for the "Appointments" key.
				// AppointmentsFragmentActivity puts "SlidingAppointment" under the same key, so
				// the value records which entry opened AppointmentsNew.
				bundle.putString("Appointments", "AppointmentsButton");
				fragment.setArguments(bundle);
				ft.replace(R.id.fragment_container, fragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
			}
		});

		starredItems.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				Fragment fragment = new StarredItemsActivity();
				Bundle bundle = new Bundle();
				// Same pattern: "HomeButton" here versus "Slidingstar" from
				// StarredFragmentActivity, both under the "Starreditem" key.
				bundle.putString("Starreditem", "HomeButton");
				fragment.setArguments(bundle);
				ft.replace(R.id.fragment_container, fragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
			}
		});

		getAlerts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				Fragment fragment = new NewsFeedNew();
				Bundle bundle = new Bundle();
				// Same pattern: "NewsButton" here versus "SlidingNews" from
				// NewsAlertsFragmentActivity, both under the "NewsAlerts" key.
				bundle.putString("NewsAlerts", "NewsButton");
				fragment.setArguments(bundle);
				ft.replace(R.id.fragment_container, fragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
			}
		});

		return root;
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables the filter image that its click handler disabled, so it works again when the
		// user comes back from MenuActivity.
		slideImage.setEnabled(true);
	}

	@Override
	public void onStop() {
		kac.log("I am on stop - home activity");
		super.onStop();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
    
		// Passing 0 removes the image or background from each view once the view hierarchy is torn
		// down, so the views no longer hold their drawables. The fields still reference the views
		// until the next onCreateView replaces them.
		slideImage.setImageResource(0);
		insideRelative.setBackgroundResource(0);
		imageTopbanner.setImageResource(0);
		findHospital.setBackgroundResource(0);
		findDoctor.setBackgroundResource(0);
		getAlerts.setBackgroundResource(0);
		starredItems.setBackgroundResource(0);
		seeAppointments.setBackgroundResource(0);
		kac.log("I am in on destroy view - homescreen activity");
	}

	@Override
	public void onBackStackChanged() {
		// Prints a trace and closes the host activity on every call, so any back-stack change
		// routed here ends the whole screen rather than just popping a fragment.
		System.out.println("I am in back stack change");
		getActivity().finish();
	}

	/**
	 * Builds a listener of the framework FragmentManager type. It looks up the fragment at
	 * R.id.mainlayout through the support manager and forwards to that fragment's
	 * onBackStackChanged. The cast expects a HomeScreenActivity at that id, and nothing happens
	 * when getFragmentManager returns null.
	 */
	private android.app.FragmentManager.OnBackStackChangedListener getListener() {
		android.app.FragmentManager.OnBackStackChangedListener result = new android.app.FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				FragmentManager manager = getFragmentManager();
				if (manager != null) {
					HomeScreenActivity currFrag = (HomeScreenActivity) manager
							.findFragmentById(R.id.mainlayout);
					currFrag.onBackStackChanged();
				}
			}
		};
		return result;
	}

	@Override
	public void onDetach() {
		// Removing this fragment from its host therefore closes the host activity as well, except
		// during a configuration change.
		if (!getActivity().isChangingConfigurations()) // a rotated screen is rebuilt, not closed
			getActivity().finish();
		super.onDetach();
		System.out.println("I am in onDetachedFromWindow");
	}

	/**
	 * Lets the home screen be launched as its own activity: it sets the hospitalfragmentactivity
	 * layout and adds a HomeScreenActivity to R.id.frgamentactivity_container with no arguments.
	 * The hosts below follow the same steps for other fragments.
	 */
	public static class HomescreenFragmentActivity extends FragmentActivity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.hospitalfragmentactivity);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			Fragment fragmeant = new HomeScreenActivity();
			fragmentTransaction.add(R.id.frgamentactivity_container,
					fragmeant);

			if (savedInstanceState == null) // when restored, the fragment manager brings the fragment back itself
				fragmentTransaction.commit();
		}

	}

	public static class NewsAlertsFragmentActivity extends FragmentActivity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.hospitalfragmentactivity);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			Fragment fragmeant = new NewsFeedNew();
			Bundle bundle = new Bundle();
			bundle.putString("NewsAlerts", "SlidingNews");
			fragmeant.setArguments(bundle);
			fragmentTransaction.add(R.id.frgamentactivity_container,
					fragmeant);

			if (savedInstanceState == null) // when restored, the fragment manager brings the fragment back itself
				fragmentTransaction.commit();
		}

	}

	public static class RegisterFragmentActivity extends FragmentActivity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.hospitalfragmentactivity);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			// RegisterForm receives "SlideData" under the "Promoscreen" key.
			Fragment fragmeant = new RegisterForm();
			Bundle bundle = new Bundle();
			bundle.putString("Promoscreen", "SlideData");
			fragmeant.setArguments(bundle);
			fragmentTransaction.add(R.id.frgamentactivity_container,
					fragmeant);

			if (savedInstanceState == null) // when restored, the fragment manager brings the fragment back itself
				fragmentTransaction.commit();
		}

	}

	public static class AppointmentsFragmentActivity extends FragmentActivity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.hospitalfragmentactivity);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			Fragment fragmeant = new AppointmentsNew();
			Bundle bundle = new Bundle();
			bundle.putString("Appointments", "SlidingAppointment");
			fragmeant.setArguments(bundle);
			fragmentTransaction.add(R.id.frgamentactivity_container,
					fragmeant);
			if (savedInstanceState == null) // when restored, the fragment manager brings the fragment back itself
				fragmentTransaction.commit();
		}

	}

	public static class StarredFragmentActivity extends FragmentActivity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.hospitalfragmentactivity);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			Fragment fragmeant = new StarredItemsActivity();
			Bundle bundle = new Bundle();
			bundle.putString("Starreditem", "Slidingstar");
			fragmeant.setArguments(bundle);
			fragmentTransaction.add(R.id.frgamentactivity_container,
					fragmeant);
			if (savedInstanceState == null) // when restored, the fragment manager brings the fragment back itself
				fragmentTransaction.commit();
		}

	}

	public static class DoctorDetailsFragmentActivity extends FragmentActivity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.hospitalfragmentactivity);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			// Unlike the other hosts that pass a bundle, DoctorDetails is added with no arguments,
			// so its getArguments() returns null.
			Fragment fragmeant = new DoctorDetails();
	
			fragmentTransaction.add(R.id.frgamentactivity_container,
					fragmeant);
			if (savedInstanceState == null) // when restored, the fragment manager brings the fragment back itself
				fragmentTransaction.commit();
		}

	}

    /**
     * Classifies a fling by its start event e1 and end event e2. Only a left-to-right swipe
     * navigates; a right-to-left swipe is just logged.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
          try {
              // Worked case: a fling from (300, 500) to (400, 530) with velocityX 800 has a
              // vertical drift of 30, which is under 250. Its horizontal travel e2.x minus e1.x is
              // 100, over 50, and 800 exceeds 200, so the third branch opens NearbySearchMap. A
              // vertical drift of 260 would ignore the fling whatever its horizontal distance.
              if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                  // too much vertical movement: not a horizontal swipe
              } else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                  // right to left swipe
                  kac.log("I am inside right to left");
              } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                  // left to right swipe
                  FragmentTransaction ft = getFragmentManager().beginTransaction();
                  // Same replace, fade and back-stack steps as the buttons; an exception thrown
                  // here or in the checks above is caught and dropped.
                  Fragment fragment = new NearbySearchMap();
                  ft.replace(R.id.fragment_container, fragment);
                  ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                  ft.addToBackStack(null);
                  ft.commit();

              }
          }
          catch (Exception e) {
          }
            // Returning false reports the fling as not consumed, even when it has navigated.
            return false;
        }
    }
}
