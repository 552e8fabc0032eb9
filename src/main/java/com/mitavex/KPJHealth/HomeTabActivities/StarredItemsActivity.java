/*
 * Lists the starred doctors and hospitals in two sections, "Doctor" then "Hospital", both filtered
 * by the search text as a contains-match on the name. Rows count as starred when their isfavourite
 * column holds the text 'true'. Tapping a name looks it up in the Doctor table first and falls
 * back to the Hospital table, then opens a details or map activity. The static mydoctors field is
 * shared with MapFragmentActivity: it must be filled in onListItemClick before that activity
 * starts, because the activity's onCreate reads it to build the details fragment's arguments. The
 * list is rebuilt on creation, in onResume and on every query change.
 */
package com.mitavex.KPJHealth.HomeTabActivities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import com.mitavex.KPJHealth.Fragmentmaps.StarredHospitalMap;
import com.mitavex.KPJHealth.Items.DoctorItem;
import com.mitavex.KPJHealth.Items.HospitalItem;
import com.mitavex.KPJHealth.KPJApplicationController;
import com.mitavex.KPJHealth.R;
import com.mitavex.KPJHealth.SectionAdapters.SeparatedListAdapter;
import com.mitavex.KPJHealth.slideout.MenuActivity;
import com.mitavex.KPJHealth.slideout.SlideoutActivity;

import java.util.HashMap;
import java.util.Map;

public class StarredItemsActivity extends ListFragment implements
		SearchView.OnQueryTextListener, SearchView.OnCloseListener {

	public static final String ITEM_TITLE = "title";
	public static final String ITEM_CAPTION = "caption";

	/**
	 * Static so that MapFragmentActivity can read the most recently tapped doctor; it holds the
	 * last DoctorItem built in onListItemClick.
	 */
	static DoctorItem mydoctors;
	String my_db;
	String[] hospitals;
	String[] doctor;
	String clickType;
	/**
	 * The last filter used for reloads; it stays "", and "%%" matches every non-null name.
	 */
	String Query = "";
	Fragment mFragment = this;
	private SeparatedListAdapter adapter;
	ImageView slideImage;
	KPJApplicationController kac;
	Button back;

	public Map<String, ?> createItem(String title, String caption) {
		Map<String, String> item = new HashMap<String, String>();
		item.put(ITEM_TITLE, title);
		item.put(ITEM_CAPTION, caption);
		return item;
	}

	public static Fragment newInstance(Context context) {
		StarredItemsActivity f = new StarredItemsActivity();
		return f;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.starreditemsnew,
				null);
		kac = (KPJApplicationController) getActivity()
				.getApplicationContext();
		back = (Button) root.findViewById(R.id.back_button);
		slideImage = (ImageView) root.findViewById(R.id.slide);
		SearchView search = (SearchView) root.findViewById(R.id.search);
		search.setOnQueryTextListener(this);
		search.setOnCloseListener(this);
		adapter = new SeparatedListAdapter(getActivity());
		fill_DoctorHospital(Query);
		setListAdapter(adapter);
		// Starreditem tells the back button how this screen was reached: "HomeButton" pops the
		// fragment back stack, "Slidingstar" finishes the activity, and any other value makes the
		// button do nothing.
		clickType = getArguments().getString("Starreditem");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (clickType.equals("HomeButton")) {

					FragmentManager fm = getActivity()
							.getSupportFragmentManager();
					// popBackStackImmediate runs the pop synchronously instead of scheduling it.
					fm.popBackStackImmediate();

				} else if (clickType.equals("Slidingstar")) {

					getActivity().finish();

				}

			}
		});

		slideImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled to block repeat taps; onResume enables it again, and any exception
				// below is discarded with the button left disabled until then.
				slideImage.setEnabled(false);
				try {
					// 40 dp converted to pixels, e.g. 40 × 2.0 density = 80 px, passed to
					// SlideoutActivity.prepare before MenuActivity starts.
					int width = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
									.getDisplayMetrics());
					SlideoutActivity.prepare(getActivity(), R.id.imagelayout,
							width);
					startActivity(new Intent(getActivity(), MenuActivity.class));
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
		slideImage.setEnabled(true);
		// Rebuilds the list with an empty filter every time the fragment resumes, so returning
		// from a details screen shows the current starred rows.
		adapter = new SeparatedListAdapter(getActivity());
		fill_DoctorHospital(Query);
		setListAdapter(adapter);

	}

	public void onListItemClick(ListView listview, View view, int position,
			long id) {
		// The tapped entry is taken as a name and matched in the Doctor table first; doctor_click
		// records whether a doctor was found.
		String item = (String) adapter.getItem(position);
		SQLiteDatabase db = kac.getDB();
		mydoctors = new DoctorItem();
		kac.log("item =" + item);
		boolean doctor_click = false;
		Cursor c = db
				.rawQuery("Select * from Doctor Where name = ? ",
						new String[] { item });

		if (c != null) {

			if (c.getCount() > 0) {
				c.moveToFirst();

				while (!c.isAfterLast()) {
					String itemconfirm = c.getString(c.getColumnIndex("name"));
					// Confirms the exact name before copying the row into mydoctors and starting
					// MapFragmentActivity, which reads the static field.
					if (itemconfirm.equals(item)) {
						mydoctors.setDoctorsid(c.getInt(c
								.getColumnIndex("doctorid")));
						mydoctors.setName(c.getString(c.getColumnIndex("name")));
						mydoctors.setImage(c.getString(c
								.getColumnIndex("image_name")));
						mydoctors.setImage_name(c.getString(c
								.getColumnIndex("image")));
						mydoctors.setEmail(c.getString(c
								.getColumnIndex("email")));
						mydoctors.setGender(c.getString(c
								.getColumnIndex("gender")));
						mydoctors.setPhone(c.getString(c
								.getColumnIndex("phone")));
						mydoctors.setQualification(c.getString(c
								.getColumnIndex("qualification")));
						mydoctors.setSpecialtyname(c.getString(c
								.getColumnIndex("specialtyname")));
						mydoctors.setHospitalname(c.getString(c
								.getColumnIndex("hospitalname")));
						mydoctors.setSpecialtyid(c.getInt(c
								.getColumnIndex("specialtyid")));
						mydoctors.setHospital_id(c.getInt(c
								.getColumnIndex("hospitalid")));
						c.moveToNext();

						Intent intent = new Intent(getActivity(),
								MapFragmentActivity.class);
						intent.putExtra("FindDoctors", mydoctors);
						// The doctor is also attached as the FindDoctors extra.
						startActivity(intent);

						doctor_click = true;

					}
				}
			}
			c.close();
		}
		// The hospital lookup runs only when no doctor matched, so a name present in both tables
		// opens the doctor.
		if (!doctor_click) {
			// final so the value stays fixed once built; it is sent as the FindHospital extra to
			// MapHospitalFragmentActivity.
			final HospitalItem myhospitals = new HospitalItem(getActivity());
			kac.log("item in hospitals =" + item);
			Cursor c1 = db
					.rawQuery("Select * from Hospital Where name = ? ",
							new String[] { item });

			if (c1 != null) {
				if (c1.getCount() > 0) {
					c1.moveToFirst();
					while (!c1.isAfterLast()) {
						String itemconfirm = c1
								.getString(c1.getColumnIndex("name"));
						if (itemconfirm.equals(item)) {

							kac.log("inside hospital click ");

							myhospitals.setHospital_id(c1.getInt(c1
									.getColumnIndex("hospitalid")));
							myhospitals.setName(c1.getString(c1
									.getColumnIndex("name")));
							myhospitals.setImage(c1.getString(c1
									.getColumnIndex("image")));
							myhospitals.setImage_name(c1.getString(c1
									.getColumnIndex("image_name")));
							myhospitals.setCity(c1.getString(c1
									.getColumnIndex("city")));
							myhospitals.setState(c1.getString(c1
									.getColumnIndex("state")));
							myhospitals.setCountry(c1.getString(c1
									.getColumnIndex("country")));
							// Latitude and longitude are read as doubles for the map screen.
							myhospitals.setLatitude(c1.getDouble(c1
									.getColumnIndex("latitude")));
							myhospitals.setLongitude(c1.getDouble(c1
									.getColumnIndex("longitude")));
							myhospitals.setAddress1(c1.getString(c1
									.getColumnIndex("address1")));
							myhospitals.setAddress2(c1.getString(c1
									.getColumnIndex("address2")));
							myhospitals.setPhone(c1.getString(c1
									.getColumnIndex("phone")));
							myhospitals.setEmail(c1.getString(c1
									.getColumnIndex("email")));
							c1.moveToNext();

							Intent intent = new Intent(getActivity(),
									MapHospitalFragmentActivity.class);
							intent.putExtra("FindHospital", myhospitals);
							startActivity(intent);

						}
					}
				}
				c1.close();
			}

		}

		// The superclass call comes after any activity launch.
		super.onListItemClick(listview, view, position, id);

	}

	@Override
	public boolean onClose() {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		adapter = new SeparatedListAdapter(getActivity());
		fill_DoctorHospital(query);
		setListAdapter(adapter);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		adapter = new SeparatedListAdapter(getActivity());
		fill_DoctorHospital(query);
		setListAdapter(adapter);
		return false;
	}

	/**
	 * Builds one section from each single-element array: the doctors section first, then the
	 * hospitals section, each titled by that array's label.
	 */
	private void fill_DoctorHospital(String qryString) {
		doctor = new String[] { "Doctor" };
		hospitals = new String[] { "Hospital" };

		for (String state : doctor) {
			String[] doctorsArray = getDoctorslist(qryString, state);
			ArrayAdapter<String> listdoctorsadapters = new ArrayAdapter<String>(
					getActivity(), R.layout.list_item, doctorsArray);
			adapter.addSection(state, listdoctorsadapters);

		}

		for (String state : hospitals) {
			String[] hospitalsArray = getHospitallist(qryString, state);
			ArrayAdapter<String> listhospitalsadapters = new ArrayAdapter<String>(
					getActivity(), R.layout.list_item, hospitalsArray);
			adapter.addSection(state, listhospitalsadapters);

		}

	}

	/**
	 * Returns the names of starred doctors whose name contains qryString. Example: "tan" becomes
	 * "%tan%". No matches give a zero-length array, which still appears as an empty section.
	 */
	private String[] getDoctorslist(String qryString, String stateName) {
		String[] doctorsArray = new String[0];
		SQLiteDatabase db = this.kac.getDB();
		String WHERE_CONDITION = null;
		boolean isfavourite = true;
		// Concatenating the boolean writes the literal 'true', so this matches rows whose
		// isfavourite column holds that text.
		WHERE_CONDITION = "isfavourite='" + isfavourite + "' and name like ?";

		Cursor c = db.query("Doctor", null, WHERE_CONDITION, new String[] { "%" + qryString + "%" }, null, null,
				null, null);

		if (c != null && c.getCount() > 0) {
			doctorsArray = new String[c.getCount()];
			int i = 0;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				doctorsArray[i] = c.getString(c.getColumnIndex("name"));
				i++;
				c.moveToNext();
			}
		}
		c.close();
		return doctorsArray;

	}

	/**
	 * Same query as getDoctorslist, run against the Hospital table.
	 */
	private String[] getHospitallist(String qryString, String stateName) {

		String[] hospitalsArray = new String[0];
		SQLiteDatabase db = this.kac.getDB();
		String WHERE_CONDITION = null;
		boolean isfavourite = true;
		WHERE_CONDITION = "isfavourite='" + isfavourite + "' and name like ?";

		Cursor c = db.query("Hospital", null, WHERE_CONDITION, new String[] { "%" + qryString + "%" }, null,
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
	 * Passes the static mydoctors to DoctorDetails as the FindDoctors argument instead of reading
	 * the intent extra.
	 */
	public static class MapFragmentActivity extends FragmentActivity {
		protected void onCreate(Bundle arg0) {
			super.onCreate(arg0);
			setContentView(R.layout.hospitalfragmentactivity);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("FindDoctors", mydoctors);
			Fragment fragmeant = new DoctorDetails();
			fragmeant.setArguments(bundle2);
			fragmentTransaction.add(R.id.frgamentactivity_container, fragmeant);
			if (arg0 == null) // when restored, the fragment manager brings the fragment back itself
				fragmentTransaction.commit();
		}
	}

	/**
	 * Hosts StarredHospitalMap in a fresh container.
	 */
	public static class MapHospitalFragmentActivity extends FragmentActivity {
		protected void onCreate(Bundle arg0) {
			super.onCreate(arg0);
			setContentView(R.layout.hospitalfragmentactivity);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			Fragment fragmeant = new StarredHospitalMap();
			fragmentTransaction.add(R.id.frgamentactivity_container, fragmeant);
			if (arg0 == null) // when restored, the fragment manager brings the fragment back itself
				fragmentTransaction.commit();
		}
	}

}
