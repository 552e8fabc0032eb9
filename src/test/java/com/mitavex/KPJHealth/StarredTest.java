/*
 * Stars one doctor through its details screen and one hospital by writing its row in the Hospital
 * table, then checks the starred list fragment. The list holds a header row per kind, each
 * followed by the starred names. A click on an item row starts that item's map screen with the
 * item as a serializable extra, and a search query narrows the rows. The hospital's map is then
 * opened from the captured intent, and its marker's info window is read through HospitalMapsTest's
 * helpers, before and after a route is drawn.
 */
package com.mitavex.KPJHealth;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.SearchView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.mitavex.KPJHealth.HomeTabActivities.HomeScreenActivity;
import com.mitavex.KPJHealth.HomeTabActivities.StarredItemsActivity;
import com.mitavex.KPJHealth.Items.DoctorItem;
import com.mitavex.KPJHealth.Items.HospitalItem;

import org.junit.Test;

import java.util.concurrent.Callable;

import standin.Phone;

import static org.junit.Assert.assertEquals;

/** Job 13: the starred doctors and hospitals, searched and opened. */
public class StarredTest extends AppTest {

	@Test
	public void theStarredItemsListSearchesAndOpensTheDoctorOrTheHospital() throws Exception {
		launch();
		register();
		// Opens the doctor with id 2, the same id later expected in the FindDoctors extra.
		Activity details = details(2);
		details.findViewById(R.id.star_img).performClick();
		confirm();
		// The flag is stored as the string 'true', and the name must match the hospital's row
		// exactly for the update to take effect.
		kac.getDB().execSQL("UPDATE Hospital set isfavourite='true' where name= ?", new Object[] {"KPJ Johor Specialist Hospital"});

		FragmentActivity screen = (FragmentActivity) Phone.open(new Intent(kac, HomeScreenActivity.StarredFragmentActivity.class));
		StarredItemsActivity starred = (StarredItemsActivity) screen.getSupportFragmentManager().findFragmentById(R.id.frgamentactivity_container);
		ListAdapter rows = starred.getListAdapter();
		// Four rows: a Doctor header, the starred doctor, a Hospital header, then the starred
		// hospital.
		assertEquals(4, rows.getCount());
		assertEquals("Doctor", rows.getItem(0));
		assertEquals("Dr. Lim Wei Ming", rows.getItem(1));
		assertEquals("Hospital", rows.getItem(2));
		assertEquals("KPJ Johor Specialist Hospital", rows.getItem(3));

		// Position 1 is the doctor row and must start MapFragmentActivity; position 3 is the
		// hospital row and must start MapHospitalFragmentActivity.
		starred.getListView().performItemClick(null, 1, 1);
		Intent doctor = started(screen);
		assertEquals(StarredItemsActivity.MapFragmentActivity.class.getName(), doctor.getComponent().getClassName());
		assertEquals(2, ((DoctorItem) doctor.getSerializableExtra("FindDoctors")).getDoctorsid());
		starred.getListView().performItemClick(null, 3, 3);
		Intent hospital = started(screen);
		assertEquals(StarredItemsActivity.MapHospitalFragmentActivity.class.getName(), hospital.getComponent().getClassName());
		// A tolerance of zero means the latitude must come through the extra exactly as 1.4927.
		assertEquals(1.4927, ((HospitalItem) hospital.getSerializableExtra("FindHospital")).getLatitude(), 0);

		SearchView search = (SearchView) starred.getView().findViewById(R.id.search);
		// Submitting "Johor" must leave three rows with the Johor hospital last, and "Penang" must
		// leave two.
		search.setQuery("Johor", true);
		rows = starred.getListAdapter();
		assertEquals(3, rows.getCount());
		assertEquals("KPJ Johor Specialist Hospital", rows.getItem(2));
		search.setQuery("Penang", true);
		assertEquals(2, starred.getListAdapter().getCount());

		// the starred hospital's map: its window shows the city, and shows again after a route
		FragmentActivity opened = (FragmentActivity) Phone.open(hospital);
		final GoogleMap map = HospitalMapsTest.map(opened.getSupportFragmentManager().findFragmentById(R.id.frgamentactivity_container));
		// Takes the first marker, so the hospital's marker must be the first one added to the map.
		Marker marker = map.getMarkers().get(0);
		assertEquals("Johor Bahru,", HospitalMapsTest.text(HospitalMapsTest.window(marker), R.id.balloon_item_city));
		HospitalMapsTest.touch(marker.getInfoWindowView().findViewById(R.id.direction));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return map.getPolylines().size() > 0;
			}
		});
		assertEquals("KPJ Johor Specialist Hospital", HospitalMapsTest.text(HospitalMapsTest.window(marker), R.id.balloon_item_title));
	}
}
