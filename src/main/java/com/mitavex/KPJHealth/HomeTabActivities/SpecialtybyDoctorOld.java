/*
 * Shows doctor names grouped under section headers by specialty, filtered live by the text typed
 * in the SearchView, and opens a details screen when a name is tapped. Each query rebuilds a fresh
 * SeparatedListAdapter: fill_DoctorHospitalList asks getStates for the distinct specialties that
 * match, then asks getHospitalArray for the doctor names under each one. A tap looks the name up
 * again in the Doctor table and sends the row as a DoctorItem to MapFragmentActivity. Depending on
 * the DoctorButton argument, the header can also take a left-to-right fling, which swaps in the
 * by-hospital search fragment.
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
import android.support.v4.app.FragmentActivity;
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

/**
 * Suppresses lint's API-level check for the whole class, which relies on SearchView and other
 * platform calls.
 */
@SuppressLint("NewApi")
public class SpecialtybyDoctorOld extends ListFragment implements
		SearchView.OnQueryTextListener, SearchView.OnCloseListener {

	/**
	 * Map keys that createItem uses for a row's title and caption.
	 */
	public static final String ITEM_TITLE = "title";
	public static final String ITEM_CAPTION = "caption";

	String my_db;
	String specialtyType;
	Fragment mFragment = this;
	/**
	 * Replaced by a new instance on every query, so onListItemClick always reads positions from
	 * the list currently on screen.
	 */
	private SeparatedListAdapter adapter;
	private SearchView search;
	ImageView headerImage;
	ImageView tabImage;
	ImageView slideImage;
	KPJApplicationController kac;
	Button back;
	private Context context;

	/**
	 * Builds a two-entry map holding the title under ITEM_TITLE and the caption under
	 * ITEM_CAPTION.
	 */
	public Map<String, ?> createItem(String title, String caption) {
		Map<String, String> item = new HashMap<String, String>();
		item.put(ITEM_TITLE, title);
		item.put(ITEM_CAPTION, caption);
		return item;
	}

	public static Fragment newInstance(Context context) {
		SpecialtybyDoctorOld f = new SpecialtybyDoctorOld();
		return f;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout is inflated without a parent, so the root's own layout attributes are not
		// resolved against the container.
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.specialtysearchnew, null);
		kac = (KPJApplicationController) getActivity()
				.getApplicationContext();
		back = (Button) root.findViewById(R.id.back_button);
		headerImage = (ImageView) root.findViewById(R.id.imageView2);
		tabImage = (ImageView) root.findViewById(R.id.imageView1);
		slideImage = (ImageView) root.findViewById(R.id.slide);
		final SearchManager mySearchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);
		search = (SearchView) root.findViewById(R.id.search);
		// Ties the SearchView to the searchable configuration of the hosting activity's component.
		search.setSearchableInfo(mySearchManager.getSearchableInfo(getActivity()
				.getComponentName()));
		// Keeps the search field expanded instead of collapsing it to an icon.
		search.setIconifiedByDefault(false);
		search.setOnQueryTextListener(this);
		search.setOnCloseListener(this);
		String Query = "";
		adapter = new SeparatedListAdapter(getActivity());
		// An empty query skips the name filter, so the first fill lists every specialty and all of
		// its doctors.
		fill_DoctorHospitalList(Query);
		// The caller must set arguments containing DoctorButton; its value picks the header image
		// and whether swiping is enabled.
		String doctorButton = getArguments().getString("DoctorButton");

		if (doctorButton.equals("Doctor")) {
			this.headerImage.setImageResource(R.drawable.search_by_specialty04r);
			back.setVisibility(View.GONE);

		} else if (doctorButton.equals("DoctorTab")) {
			this.headerImage.setImageResource(R.drawable.search_by_specialty);

			// Only the "DoctorTab" variant gets swipe handling on the header image.
			this.gestureDetectorLeft = new GestureDetectorCompat(getActivity(),
					new MyGestureDetectorLeft());
			this.headerImage.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					// Within the MyGestureDetectorClass we are overriding the
					// onFling event, onTouchEvent will execute it.
					gestureDetectorLeft.onTouchEvent(event);
					kac.log("Header touch event");

					// Consuming the touch, including ACTION_DOWN, is what lets the following move
					// and up events reach this listener so the detector can see a complete fling.
					return true;
				}
			});
			// Both known variants hide the back button; any other value leaves it as the layout
			// defines it.
			back.setVisibility(View.GONE);
		}
		setListAdapter(adapter);

		this.slideImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled to block repeat taps while the menu opens; onResume enables it again,
				// and any exception below is discarded with the button still disabled.
				slideImage.setEnabled(false);
				try {
					// Converts 40 dp to pixels for the current screen, e.g. 40 × 1.5 density = 60
					// px.
					int width = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
									.getDisplayMetrics());
					SlideoutActivity.prepare(getActivity(), R.id.imagelayout,
							width);
					startActivity(new Intent(getActivity(), MenuActivity.class));
					// Zero animations, so the switch to MenuActivity happens without a window
					// transition.
					getActivity().overridePendingTransition(0, 0);
				} catch (Exception e) {
				}

			}
		});
		return root;

	}

	@Override
	public void onResume() {
		super.onResume();
		this.slideImage.setEnabled(true);
	}

	/**
	 * Drops the adapter and clears the image and background resources once the view hierarchy is
	 * torn down.
	 */
	public void onDestroyView() {
		super.onDestroyView();
		this.setListAdapter(null);
		this.headerImage.setImageResource(0);
		this.setListAdapter(null);
		this.search.setBackgroundResource(0);
		this.tabImage.setImageResource(0);
		this.slideImage.setImageResource(0);
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		// The position is read from the adapter currently shown, and the item there is cast to a
		// doctor name.
		String item = (String) adapter.getItem(position);
		SQLiteDatabase db = this.kac.getDB();
		Cursor c = db.rawQuery("Select * from Doctor Where name = ?",
				new String[] { item });
		DoctorItem mydoctors = new DoctorItem();
		// Only the first matching row is read; if the name matches no row, an empty DoctorItem is
		// still sent.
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
		// The cursor is closed before the activity starts, once the fields have been copied out.
		c.close();
		Intent intent = new Intent(getActivity(), MapFragmentActivity.class);
		intent.putExtra("FindDoctors", mydoctors);
		startActivity(intent);

		super.onListItemClick(l, v, position, id);

	}

	/**
	 * Hosts DoctorDetails in its own activity.
	 */
	public static class MapFragmentActivity extends FragmentActivity {
		protected void onCreate(Bundle arg0) {
			super.onCreate(arg0);
			setContentView(R.layout.hospitalfragmentactivity);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			Fragment fragmeant = new DoctorDetails();
			fragmentTransaction.add(R.id.frgamentactivity_container, fragmeant);
			if (arg0 == null) // when restored, the fragment manager brings the fragment back itself
				fragmentTransaction.commit();
		}
	}

	@Override
	public boolean onClose() {
		// Returning false lets the SearchView run its default close behaviour.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		adapter = new SeparatedListAdapter(getActivity());
		fill_DoctorHospitalList(query);
		setListAdapter(adapter);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		adapter = new SeparatedListAdapter(getActivity());
		fill_DoctorHospitalList(query);
		setListAdapter(adapter);
		return false;
	}

	/**
	 * Adds one section per specialty returned by getStates, headed by the specialty name and
	 * listing its doctors through an ArrayAdapter.
	 */
	private void fill_DoctorHospitalList(String qryString) {
		String[] states = getStates(qryString);
		for (String state : states) {
			String[] hospitalsArray = getHospitalArray(qryString, state);
			ArrayAdapter<String> listadapterstate = new ArrayAdapter<String>(
					getActivity(), R.layout.list_item, hospitalsArray);
			adapter.addSection(state, listadapterstate);

		}
	}

	/**
	 * Returns distinct specialty names from Doctor, in the cursor's row order. With a query, only
	 * specialties that have at least one doctor whose name contains the text are kept, e.g. "ali"
	 * becomes the pattern "%ali%". An empty result gives a zero-length array.
	 */
	private String[] getStates(String qryString) {
		String[] states = new String[0];
		SQLiteDatabase db = this.kac.getDB();
		String WHERE_CONDITION = null;
		String[] whereArgs = null;
		if (qryString.equals("")) {

			WHERE_CONDITION = null;

		} else {

			WHERE_CONDITION = "name like ?";
			whereArgs = new String[] { "%" + qryString + "%" };
		}
		// distinct=true together with grouping by specialtyname yields each specialty once.
		Cursor c = db.query(true, "Doctor", new String[] { "specialtyname" },
				WHERE_CONDITION, whereArgs, "specialtyname", null, null, null);

		if (c != null && c.getCount() > 0) {

			states = new String[c.getCount()];
			int i = 0;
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

	/**
	 * Returns the names of doctors in one specialty, narrowed by the same contains-match on name
	 * when a query is present.
	 */
	private String[] getHospitalArray(String qryString, String stateName) {
		String[] hospitalsArray = new String[0];
		SQLiteDatabase db = this.kac.getDB();
		String WHERE_CONDITION = null;
		String[] whereArgs = null;
		if (qryString.equals("")) {

			WHERE_CONDITION = "specialtyname = ?";
			// String.valueOf turns a null specialty into the text "null" rather than passing null
			// as the argument.
			whereArgs = new String[] { String.valueOf(stateName) };

		} else {

			WHERE_CONDITION = "specialtyname = ? AND name like ?";
			whereArgs = new String[] { String.valueOf(stateName),
					"%" + qryString + "%" };
		}
		Cursor c = db.query("Doctor", null, WHERE_CONDITION, whereArgs, null,
				null, null, null);

		if (c != null && c.getCount() > 0) {
			hospitalsArray = new String[c.getCount()];
			int i = 0;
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

	/**
	 * Reads header flings: a left-to-right swipe replaces this fragment, and a right-to-left swipe
	 * is only logged.
	 */
	class MyGestureDetectorLeft extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			kac.log("I am inside fling");

			try {
				// A swipe that drifts more than 250 px vertically is ignored. Example: start
				// (300,100), end (400,120), velocityX 600 gives a dx of 100 > 50 and a speed above
				// 200, so it counts as left-to-right.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					kac.log("I am wromg fling");
				else {

					if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

						kac.log("I am inside right to left");

					}

					else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

						// Left to right swipe opens the by-hospital search
						kac.log("I am inside left  to right");

						FragmentTransaction ft = getFragmentManager()
								.beginTransaction();

						Bundle bundle1 = new Bundle();
						bundle1.putString("DoctorButton", "DoctorTab");
						Fragment fragment = new DoctorbyHospital();
						fragment.setArguments(bundle1);
						// Back stack entry means Back returns to this search; the DoctorTab
						// argument gives the new fragment the swipe variant.
						ft.replace(R.id.fragment_container, fragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						ft.addToBackStack(null);
						ft.commit();

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always false, since the touch listener already returns true for the event.
			return false;
		}

	}

	private GestureDetectorCompat gestureDetectorLeft;
	View.OnTouchListener gestureListenerLeft;
	/**
	 * Thresholds compared against raw MotionEvent coordinates (pixels) and velocityX (pixels per
	 * second).
	 */
	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

}
