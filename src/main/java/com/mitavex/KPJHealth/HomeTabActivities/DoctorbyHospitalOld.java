/*
 * Lists doctors from the local Doctor table, grouped into one section per hospital and filtered by
 * a name substring typed into the SearchView. Each query rebuilds the adapter: getStates fetches
 * the distinct hospital names, getHospitalArray fetches the doctor names for each hospital, and
 * fill_DoctorHospitalList adds them as sections. Tapping a doctor loads its row, broadcasts a
 * count increase and opens a map screen with the DoctorItem. The DoctorButton argument picks the
 * header image and the back behaviour, and in tab mode it turns horizontal flings on the header
 * into swaps to SpecialtybyDoctor or HospitalbyState.
 */
package com.mitavex.KPJHealth.HomeTabActivities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.view.GestureDetectorCompat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import com.mitavex.KPJHealth.Items.DoctorItem;
import com.mitavex.KPJHealth.KPJApplicationController;
import com.mitavex.KPJHealth.R;
import com.mitavex.KPJHealth.SectionAdapters.SeparatedListAdapter;
import com.mitavex.KPJHealth.slideout.MenuActivity;
import com.mitavex.KPJHealth.slideout.SlideoutActivity;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class DoctorbyHospitalOld extends ListFragment implements
		SearchView.OnQueryTextListener, SearchView.OnCloseListener {
	private SearchView search;
	/**
	 * Map keys for the title and caption entries that createItem builds.
	 */
	public static final String ITEM_TITLE = "title";
	public static final String ITEM_CAPTION = "caption";
	private SeparatedListAdapter adapter;
	private Context context;
	KPJApplicationController kac;
	Fragment mFragment = this;

	String my_db;
	int clickCount;
	private GestureDetectorCompat gestureDetectorLeft;
	/**
	 * Fling limits in MotionEvent pixels; velocity is in pixels per second, as GestureDetector
	 * reports it.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	String doctorButton;

	Button back;
	ImageView slideImage;
	ImageView headerImage;
	ImageView tabImage;

	public Map<String, ?> createItem(String title, String caption) {
		Map<String, String> item = new HashMap<String, String>();
		item.put(ITEM_TITLE, title);
		item.put(ITEM_CAPTION, caption);
		return item;
	}

	/**
	 * Sets DoctorButton to DoctorTab, so the fragment starts in tab mode with the fling header and
	 * no back button.
	 */
	public static Fragment newInstance(Context context) {

		DoctorbyHospitalOld f = new DoctorbyHospitalOld();
		Bundle args = new Bundle(); // shown as a tab, as the tab wrappers show it
		args.putString("DoctorButton", "DoctorTab");
		f.setArguments(args);

		return f;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.doctorsearchnew, null, false);
		context=getActivity();
		kac = (KPJApplicationController) getActivity()
				.getApplicationContext();

				Bundle args = getArguments();
				
				tabImage=(ImageView) root.findViewById(R.id.imageView1);
				headerImage=(ImageView) root.findViewById(R.id.imageView2);
				back=(Button) root.findViewById(R.id.back_button);
				slideImage=(ImageView) root.findViewById(R.id.slide);

				SearchManager searchManager = (SearchManager) getActivity()
						.getSystemService(Context.SEARCH_SERVICE);
				search = (SearchView) root.findViewById(R.id.search);
				search.setSearchableInfo(searchManager
						.getSearchableInfo(getActivity().getComponentName()));
				search.setIconifiedByDefault(false);
				search.setOnQueryTextListener(this);
				search.setOnCloseListener(this);
				// An empty query means no filter: getStates passes a null WHERE clause and every
				// hospital is listed.
				String Query = "";

				// The adapter field must exist before fill_DoctorHospitalList runs, because that
				// method adds its sections to this field.
				adapter = new SeparatedListAdapter(getActivity());
				fill_DoctorHospitalList(Query);

				setListAdapter(adapter);

				// The arguments must carry DoctorButton. Only Doctor, DoctorTab and Register are
				// handled; any other value keeps the layout's default header.
				doctorButton = getArguments().getString("DoctorButton");

				if (doctorButton.equals("Doctor")) {
					headerImage.setImageResource(R.drawable.search_doctor_03);
					
				} else if (doctorButton.equals("DoctorTab")) {
					gestureDetectorLeft = new GestureDetectorCompat(getActivity(), new MyGestureDetectorLeft());
					headerImage.setImageResource(R.drawable.search_doctor_header);
					// Returning true consumes every touch, so the detector receives the whole
					// sequence from the first down event onward, which it needs in order to see a
					// fling.
					headerImage.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							gestureDetectorLeft.onTouchEvent(event);
							kac.log("Header touch event in doctorbyhospital");
							return true;
							
						}
					});
					// The back listener has no branch for DoctorTab, so the button is hidden in
					// tab mode.
					back.setVisibility(View.GONE);
				} else if (doctorButton.equals("Register")) {
					headerImage.setImageResource(R.drawable.search_doctor_03);
				}

				back.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Register closes the host activity; Doctor pops the fragment back stack
						// so the previous screen returns.
						if (doctorButton.equals("Register")) {
							getActivity().finish();
						} else if (doctorButton.equals("Doctor")) {
							FragmentManager fm = getActivity().getSupportFragmentManager();
							fm.popBackStackImmediate();
							
						}

					}
				});
				slideImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Disabled until onResume to block repeated taps that would start
						// MenuActivity more than once.
						slideImage.setEnabled(false);
						try {
							kac.log("I am in sliding image");
							// Converts 40dp to pixels; on a screen with density 1.5 this gives 60.
							int leftOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
							 
					        SlideoutActivity.prepare(getActivity(), R.id.imagelayout, leftOffset);
					        startActivity(new Intent(getActivity(), MenuActivity.class));
					        kac.log("I am in sliding image after");
					        // Passing zero for both animations turns off the default activity
					        // transition.
					        getActivity().overridePendingTransition(0, 0);
					        } catch(Exception e){
					        	e.printStackTrace();
					        }
						

					}
				});

		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	
		// Drops the adapter and image resources once the view is gone.
		setListAdapter(null);
		headerImage.setImageResource(0);
		setListAdapter(null);
		search.setBackgroundResource(0);
		tabImage.setImageResource(0);
		slideImage.setImageResource(0);
	}

	// this clicks code is to get a doctor from the list(listview)
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// The cast assumes the entry at this position is a doctor name string.
		String item = (String) adapter.getItem(position);
		SQLiteDatabase db = kac.getDB();
		// Looks the doctor up by name, so only the first row is used when several doctors share a
		// name. With no match, an empty DoctorItem is still sent on.
		Cursor c = db.rawQuery("Select * from Doctor Where name = ?",
				new String[] { item });
		DoctorItem mydoctors = new DoctorItem();

		if (c != null && c.getCount() > 0) {

			c.moveToFirst();
			mydoctors.setDoctorsid(c.getInt(c.getColumnIndex("doctorid")));
			mydoctors.setName(c.getString(c.getColumnIndex("name")));
			mydoctors.setImage(c.getString(c.getColumnIndex("image_name")));
			mydoctors.setImage_name(c.getString(c.getColumnIndex("image")));
			mydoctors.setEmail(c.getString(c.getColumnIndex("email")));
			mydoctors.setGender(c.getString(c.getColumnIndex("gender")));
			mydoctors.setPhone(c.getString(c.getColumnIndex("phone")));
			mydoctors.setQualification(c.getString(c
					.getColumnIndex("qualification")));
			mydoctors.setSpecialtyname(c.getString(c
					.getColumnIndex("specialtyname")));
			mydoctors.setHospitalname(c.getString(c
					.getColumnIndex("hospitalname")));
			mydoctors.setSpecialtyid(c.getInt(c.getColumnIndex("specialtyid")));
			mydoctors.setHospital_id(c.getInt(c.getColumnIndex("hospitalid")));

		}
		c.close();

		// The broadcast goes out before the map activity starts.
		showSelectedCount(1);
		Intent intent = new Intent(getActivity(),StarredItemsActivity.MapFragmentActivity.class);
		intent.putExtra("FindDoctors", mydoctors);
		startActivity(intent);
		super.onListItemClick(l, v, position, id);

	}

	@Override
	public void onResume() {
		super.onResume();
		slideImage.setEnabled(true);
	}

	public boolean onClose() {
		return false;
	}

	/**
	 * Each keystroke rebuilds the whole list: one query for the hospitals, then one query for each
	 * hospital.
	 */
	public boolean onQueryTextChange(String text) {
		adapter = new SeparatedListAdapter(getActivity());
		fill_DoctorHospitalList(text);
		setListAdapter(adapter);
		// Returning false leaves the default handling to the SearchView.
		return false;
	}

	public boolean onQueryTextSubmit(String text) {
		adapter = new SeparatedListAdapter(getActivity());
		fill_DoctorHospitalList(text);
		setListAdapter(adapter);
		return false;
	}

	private void fill_DoctorHospitalList(String qryString) {
		String[] states = getStates(qryString);
		// Example: query "li" gives hospitals A and B that have a doctor whose name contains "li".
		// Each becomes a section listing only those matching doctors.
		for (String state : states) {
			String[] hospitalsArray = getHospitalArray(qryString, state);

			ArrayAdapter<String> listadapterstate = new ArrayAdapter<String>(
					getActivity(), R.layout.list_item, hospitalsArray);
			adapter.addSection(state, listadapterstate);
		}
	}

	private String[] getStates(String qryString) {
		String[] states = new String[] {};

		SQLiteDatabase db = kac.getDB();
		String WHERE_CONDITION = null;
		String[] whereArgs = null;

		// A non-empty query is wrapped in % wildcards, so it matches anywhere in the doctor name.
		if (qryString.equals("")) {
			WHERE_CONDITION = null;
		} else {
			WHERE_CONDITION = "name like ?";
			whereArgs = new String[] { "%" + qryString + "%" };
		}
		// The distinct query, grouped by hospitalname, returns one row per hospital, so column 0
		// holds the hospital name.
		Cursor c = db.query(true, "Doctor", new String[] { "hospitalname" },
				WHERE_CONDITION, whereArgs, "hospitalname", null, null, null);
		int i = 0;
		if (c != null && c.getCount() > 0) {
			// The array is sized to the row count. An empty cursor returns the empty array, and
			// the loop in fill_DoctorHospitalList then adds no section.
			states = new String[c.getCount()];
			c.moveToFirst();
			while (!c.isAfterLast()) {
				states[i] = c.getString(0);
				i++;
				c.moveToNext();
			}

		}

		c.close();
		return states;

	}

	private String[] getHospitalArray(String qryString, String stateName) {
		String[] hospitalsArray = new String[] {};

		SQLiteDatabase db = kac.getDB();
		String WHERE_CONDITION = null;
		String[] whereArgs = null;

		// The hospital filter always applies; the name filter is added only when there is a query.
		if (qryString.equals("")) {
			WHERE_CONDITION = "hospitalname = ?";
			whereArgs = new String[] { stateName };
		} else {
			WHERE_CONDITION = "hospitalname = ? AND name like ?";
			whereArgs = new String[] { stateName, "%" + qryString + "%" };
		}

		Cursor c = db.query("Doctor", null, WHERE_CONDITION, whereArgs, null, null,
				null, null);
		int i = 0;
		if (c != null && c.getCount() > 0) {

			hospitalsArray = new String[c.getCount()];
			c.moveToFirst();
			while (!c.isAfterLast()) {
				hospitalsArray[i] = c.getString(c.getColumnIndex("name"));
				i++;
				c.moveToNext();
			}

		}

		c.close();
		return hospitalsArray;

	}



	class MyGestureDetectorLeft extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			kac.log("I am inside fling");
			try {
				// A fling that moves more than 250 px vertically is rejected. Example: starting at
				// x=300 and ending at x=200 moves 100 > 50; with velocityX -800, abs 800 > 200, so
				// it counts as right to left.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					kac.log("I am wromg fling");
					return false;
				}
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					kac.log("I am inside right to left");
					FragmentTransaction ft =getFragmentManager().beginTransaction();
					 Bundle bundle2 = new Bundle();
					    bundle2.putString("DoctorButton","DoctorTab");
					    Fragment fragment = new SpecialtybyDoctor();
					    fragment.setArguments(bundle2);
					    ft.replace(R.id.fragment_container, fragment);
					    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						// Added to the back stack so that Back brings this list back.
						ft.addToBackStack(null);
						ft.commit();
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					kac.log("I am inside left  to right");
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					
					Bundle bundlehospital = new Bundle();
					bundlehospital.putString("HospitalButton", "HospitalTab");

					Fragment fragment = new HospitalbyState();

					fragment.setArguments(bundlehospital);
					ft.replace(R.id.fragment_container, fragment);
				    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always returns false. Whether the touch is consumed is decided by the header's
			// onTouch, which returns true.
			return false;
		}
	}

	/**
	 * Uses the context stored in onCreateView, so it works only after the view has been created.
	 */
	public void showSelectedCount(int mCount){
		Intent i= new Intent();
		i.setAction("com.mitavex.kpjhealth.intent.action.COUNT_INCREASE");
		i.putExtra("CountType", mCount);
		context.sendBroadcast(i);
	}


}
