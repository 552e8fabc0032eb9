/*
 * Shows doctors grouped by hospital in an expandable list read from the app's SQLite Doctor table,
 * and filters it again on every search-text change or submit. fill_DoctorHospitalList rebuilds the
 * group list and child map from getHospital and getDoctorArray, and a new ExpandableListAdapter is
 * then set on them. A child click passes the doctor name to onListChildClickEvent, which loads
 * that row, broadcasts a count increase and opens a map activity with the DoctorItem. The
 * "DoctorButton" argument chooses the header images and behaviour: in tab mode, flings on the
 * headers swap this fragment for the specialty or hospital screen and the back button is hidden.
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
import android.support.v4.view.GestureDetectorCompat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SearchView;

import com.mitavex.KPJHealth.Items.DoctorItem;
import com.mitavex.KPJHealth.KPJApplicationController;
import com.mitavex.KPJHealth.R;
import com.mitavex.KPJHealth.SectionAdapters.ExpandableListAdapter;
import com.mitavex.KPJHealth.slideout.MenuActivity;
import com.mitavex.KPJHealth.slideout.SlideoutActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class DoctorbyHospitalNew extends ExpandableListFragment implements
		SearchView.OnQueryTextListener, SearchView.OnCloseListener {

	public static final String ITEM_TITLE = "title";
	public static final String ITEM_CAPTION = "caption";
	/**
	 * Fling limits in pixels and pixels per second: a fling is ignored once vertical drift passes
	 * 250, and it needs more than 50 of horizontal travel and more than 200 of horizontal speed.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	Button back;
	KPJApplicationController kac;
	String my_db;
	private Context context;

	int clickCount;

	Fragment mFragment = this;
	String doctorButton;
	private SearchView search;
	ImageView tabImage;
	ImageView headerImage;
	ImageView headerImage2;
	ImageView slideImage;

	private ExpandableListAdapter adapter;
	View.OnTouchListener gestureListenerLeft;

	private GestureDetectorCompat gestureDetectorLeft;

	ExpandableListView expListView;

	/**
	 * Both collections are replaced as new objects on each fill rather than changed in place, so
	 * an adapter built earlier still points at the old ones; that is why every query builds a new
	 * adapter.
	 */
	List<String> listDataHeader;
	HashMap<String, List<String>> listDataChild;

	/**
	 * Packs the title and caption into a map under the ITEM_TITLE and ITEM_CAPTION keys.
	 */
	public Map<String, ?> createItem(String title, String caption) {
		Map<String, String> item = new HashMap<String, String>();
		item.put(ITEM_TITLE, title);
		item.put(ITEM_CAPTION, caption);
		return item;
	}

	// creates a new instance of this fragment
	public static Fragment newInstance(Context context) {
		DoctorbyHospitalNew f = new DoctorbyHospitalNew();
		Bundle args = new Bundle(); // shown as a tab, as the tab wrappers show it
		// "DoctorTab" selects the tab branch in onCreateView, which turns on header flings and
		// hides the back button.
		args.putString("DoctorButton", "DoctorTab");
		f.setArguments(args);
		return f;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; this root is the view returned to the fragment.
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.doctorsearchnew2, null, false);
		context = getActivity();
		kac = (KPJApplicationController) getActivity().getApplicationContext();
		this.getArguments();
		tabImage = (ImageView) root.findViewById(R.id.imageView1);
		headerImage = (ImageView) root.findViewById(R.id.imageView2);
		headerImage2 = (ImageView) root.findViewById(R.id.imageView3);
		back = (Button) root.findViewById(R.id.back_button);
		slideImage = (ImageView) root.findViewById(R.id.slide);

		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);
		search = (SearchView) root.findViewById(R.id.search);
		search.setSearchableInfo(searchManager
				.getSearchableInfo(getActivity().getComponentName()));
		search.setIconifiedByDefault(false);
		search.setOnQueryTextListener(this);
		search.setOnCloseListener(this);
		// Receiving data from the caller
		doctorButton = getArguments().getString("DoctorButton");

		// The fragment needs arguments holding "DoctorButton"; without the key, equals is called
		// on null and throws.
		if (doctorButton.equals("Doctor")) {
			headerImage.setImageResource(R.drawable.search_doctor_03);
			headerImage2.setImageResource(R.drawable.search_by_specialty04g);
		} else if (doctorButton.equals("DoctorTab")) {
			// The detector is built only in tab mode, and only tab mode attaches the touch
			// listeners that use it.
			gestureDetectorLeft = new GestureDetectorCompat(getActivity(),
					new MyGestureDetectorLeft());
			headerImage.setImageResource(R.drawable.search_doctor_header);
			headerImage2.setImageResource(R.drawable.search_by_specialty04g);
			// do a fling to right to get Hospital
			// do a fling to left to get specialty
			headerImage.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true takes every touch, so the detector receives the full down,
					// move and up sequence it needs to report a fling.
					gestureDetectorLeft.onTouchEvent(event);
					kac.log("Header touch event in doctorbyhospital");
					return true;
				}
			});
			headerImage2.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					gestureDetectorLeft.onTouchEvent(event);
					kac.log("Header touch event in doctorbyhospital");
					return true;
				}
			});

			back.setVisibility(View.GONE);

		} else if (doctorButton.equals("Register")) {
			headerImage.setImageResource(R.drawable.search_doctor_03);
			headerImage2.setImageResource(R.drawable.search_by_specialty04g);
		}

		headerImage2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// An empty query lists every hospital with all of its doctors.
		String Query = "";
		fill_DoctorHospitalList(Query);
		adapter = new ExpandableListAdapter(getActivity(), listDataHeader,
				listDataChild);
		setListAdapter(adapter);
		expListView = (ExpandableListView) root.findViewById(android.R.id.list);

		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Maps the clicked positions back through the current group list and child map to
				// a doctor name; for example, group 1, child 0 is the first doctor under the
				// second hospital.
				onListChildClickEvent(listDataChild.get(
						listDataHeader.get(groupPosition)).get(childPosition));
				return false;
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// In "DoctorTab" mode the button is hidden, so only Register, which finishes the
				// activity, and Doctor, which pops the back stack, do anything.
				if (doctorButton.equals("Register")) {
					getActivity().finish();
				} else if (doctorButton.equals("Doctor")) {
					FragmentManager fm = getActivity()
							.getSupportFragmentManager();
					fm.popBackStackImmediate();
				}

			}
		});

		slideImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Disabled so repeated taps cannot start several menu activities; onResume enables
				// it again.
				slideImage.setEnabled(false);
				try {
					kac.log("I am in sliding image");
					// Converts 40 dp to pixels; on a screen with density 2.0 this gives 80.
					int size = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
									.getDisplayMetrics());
					// Create activity in prepare mode passing information about
					// the off-screen width of the menu
					SlideoutActivity
							.prepare(getActivity(), R.id.imagelayout, size);
					startActivity(new Intent(getActivity(), MenuActivity.class));
					kac.log("I am in sliding image after");
					// Override transitions: we don't want any animation on
					// activity transition because we want the
					// slide out menu to appear instantly
					getActivity().overridePendingTransition(0, 0);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return root;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the adapter and clears the images so their drawables are released with the
		// view.
		setListAdapter(null);
		headerImage.setImageResource(0);
		headerImage2.setImageResource(0);
		setListAdapter(null);
		search.setBackgroundResource(0);
		tabImage.setImageResource(0);
		slideImage.setImageResource(0);
	}

	public void onListChildClickEvent(String doctorName) {

		// Matches the exact name and reads only the first row if several share it; with no rows
		// the DoctorItem stays empty and the map activity still opens with it.
		SQLiteDatabase db = kac.getDB();
		Cursor c = db.rawQuery("Select * from Doctor Where name = ?",
				new String[] { doctorName });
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
		// Broadcasts a count of 1 before the map activity starts.
		showSelectedCount(1);
		Intent intent = new Intent(getActivity(),
				StarredItemsActivity.MapFragmentActivity.class);
		intent.putExtra("FindDoctors", mydoctors);
		startActivity(intent);

	}

	@Override
	public void onResume() {
		super.onResume();
		slideImage.setEnabled(true);

	}

	@Override
	public boolean onClose() {
		// Returning false leaves SearchView to clear and close in its default way.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Look this up in the database and update the adapter
		fill_DoctorHospitalList(query);
		adapter = new ExpandableListAdapter(getActivity(), listDataHeader,
				listDataChild);
		setListAdapter(adapter);
		// Returning false leaves the default handling to SearchView.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		fill_DoctorHospitalList(query);
		adapter = new ExpandableListAdapter(getActivity(), listDataHeader,
				listDataChild);
		setListAdapter(adapter);
		return false;
	}

	private void fill_DoctorHospitalList(String qryString) {

		// New collections on every call; the row order from getHospital sets the group order.
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<String>>();
		String hospitals[] = getHospital(qryString);
		for (String hospital : hospitals) {
			// Adding child data
			listDataHeader.add(hospital);
			List<String> listDoctor = new ArrayList<String>();
			// One doctor query runs per hospital with the same text filter; for example, a query
			// matching two hospitals makes three database queries in all.
			listDoctor = getDoctorArray(qryString, hospital);

			listDataChild.put(hospital, listDoctor); // Header, Child data
		}

	}

	private String[] getHospital(String qryString) {
		// trigger this on Query changed
		String[] hospitals = {};
		SQLiteDatabase db = kac.getDB();
		String WHERE_CONDITION;
		String[] whereArgs;
		// With an empty query there is no WHERE clause, so every distinct hospitalname is
		// returned.
		if (qryString.equals("")) {
			WHERE_CONDITION = null;
			whereArgs = null;
		} else {
			WHERE_CONDITION = "name like ?";
			whereArgs = new String[] { "%" + qryString + "%" };
		}
		// Distinct and grouped by hospitalname, this gives one row per hospital among doctors
		// whose name contains the text; for example, "li" matching "Ali" and "Lim" returns only
		// their hospitals.
		Cursor c = db.query(true, "Doctor", new String[] { "hospitalname" },
				WHERE_CONDITION, whereArgs, "hospitalname", null, null, null);
		int i = 0;

		// With no rows the empty array from the start is returned, and the list shows no groups.
		if (c != null && c.getCount() > 0) {

			hospitals = new String[c.getCount()];

			c.moveToFirst();
			while (!c.isAfterLast()) {
				hospitals[i] = c.getString(0);
				i++;
				c.moveToNext();
			}

		}
		c.close();
		return hospitals;
	}

	private List<String> getDoctorArray(String qryString, String hospitalName) {

		List<String> listDoctor = new ArrayList<String>();
		SQLiteDatabase db = kac.getDB();

		String WHERE_CONDITION;
		String[] whereArgs;

		if (qryString.equals("")) {
			WHERE_CONDITION = "hospitalname = ?";
			whereArgs = new String[] { String.valueOf(hospitalName) };
		} else {
			// Uses the same name filter as getHospital, so each group lists only the matching
			// doctors of that hospital.
			WHERE_CONDITION = "hospitalname = ? AND name like ?";
			whereArgs = new String[] { String.valueOf(hospitalName),
					"%" + qryString + "%" };
		}
		Cursor c = db.query("Doctor", null, WHERE_CONDITION, whereArgs, null,
				null, null, null);

		if (c != null && c.getCount() > 0) {

			c.moveToFirst();
			while (!c.isAfterLast()) {
				listDoctor.add(c.getString(c.getColumnIndex("name")));
				c.moveToNext();
			}
		}
		c.close();
		return listDoctor;
	}

	public void showSelectedCount(int count) {
		Intent i = new Intent();
		// Receivers of this action read "CountType" as the amount to add.
		i.setAction("com.mitavex.kpjhealth.intent.action.COUNT_INCREASE");
		i.putExtra("CountType", count);
		context.sendBroadcast(i);
	}

	/* Left Gesture Detector */
	class MyGestureDetectorLeft extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			kac.log("I am inside fling");
			try {
				// A swipe that strays more than 250 pixels vertically is rejected before direction
				// is checked.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					kac.log("I am wromg fling");

				} else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Finger moved right to left: a start x of 300, an end x of 200 and a velocity
					// of -800 give 100 > 50 and 800 > 200, so SpecialtybyDoctor replaces this
					// fragment; it goes on the back stack, so Back returns here.
					kac.log("I am inside right to left");
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					Bundle bundle2 = new Bundle();
					bundle2.putString("DoctorButton", "DoctorTab");

					Fragment fragment = new SpecialtybyDoctor();
					fragment.setArguments(bundle2);
					ft.replace(R.id.fragment_container, fragment);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commit();
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Finger moved left to right, with the same distance and speed limits, opens
					// HospitalbyState, also added to the back stack.
					kac.log("I am inside left  to right");
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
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
			// Always returns false; the header touch listeners ignore the result because they
			// already return true.
			return false;
		}
	}
	/** Left Gesture Detector ended */

}
