package com.mitavex.KPJHealth;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;

import com.mitavex.KPJHealth.HomeTabActivities.HomeScreenActivity;
import com.mitavex.KPJHealth.HomeTabActivities.StarredItemsActivity;
import com.mitavex.KPJHealth.Items.DoctorItem;
import com.mitavex.KPJHealth.Items.HospitalItem;

import org.junit.Test;

import standin.Phone;

import static org.junit.Assert.assertEquals;

/** Job 13: the starred doctors and hospitals, searched and opened. */
public class StarredTest extends AppTest {

	@Test
	public void theStarredItemsListSearchesAndOpensTheDoctorOrTheHospital() throws Exception {
		launch();
		register();
		Activity details = details(2);
		details.findViewById(R.id.star_img).performClick();
		confirm();
		kac.getDB().execSQL("UPDATE Hospital set isfavourite='true' where name= ?", new Object[] {"KPJ Johor Specialist Hospital"});

		FragmentActivity screen = (FragmentActivity) Phone.open(new Intent(kac, HomeScreenActivity.StarredFragmentActivity.class));
		StarredItemsActivity starred = (StarredItemsActivity) screen.getSupportFragmentManager().findFragmentById(R.id.frgamentactivity_container);
		ListAdapter rows = starred.getListAdapter();
		assertEquals(4, rows.getCount());
		assertEquals("Doctor", rows.getItem(0));
		assertEquals("Dr. Lim Wei Ming", rows.getItem(1));
		assertEquals("Hospital", rows.getItem(2));
		assertEquals("KPJ Johor Specialist Hospital", rows.getItem(3));

		starred.getListView().performItemClick(null, 1, 1);
		Intent doctor = started(screen);
		assertEquals(StarredItemsActivity.MapFragmentActivity.class.getName(), doctor.getComponent().getClassName());
		assertEquals(2, ((DoctorItem) doctor.getSerializableExtra("FindDoctors")).getDoctorsid());
		starred.getListView().performItemClick(null, 3, 3);
		Intent hospital = started(screen);
		assertEquals(StarredItemsActivity.MapHospitalFragmentActivity.class.getName(), hospital.getComponent().getClassName());
		assertEquals(1.4927, ((HospitalItem) hospital.getSerializableExtra("FindHospital")).getLatitude(), 0);

		starred.onQueryTextChange("Johor");
		rows = starred.getListAdapter();
		assertEquals(3, rows.getCount());
		assertEquals("KPJ Johor Specialist Hospital", rows.getItem(2));
	}
}
