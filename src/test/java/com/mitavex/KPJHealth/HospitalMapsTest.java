/*
 * Drives the app's map screens under Robolectric and checks what they show and start. The screens
 * covered are the hospital map behind the home button, the directions and emergency tabs, the
 * nearby map reached by a swipe, and the two single-hospital map activities opened by intent. Each
 * test runs launch() and seenTheMapTutorial() first, then builds MainTabActivity or opens an
 * activity from an intent. It reads markers, info windows and polylines through the static helpers
 * at the end of the class. Dialog messages come back through confirm or nextDialog, and started
 * intents through started.
 */
package com.mitavex.KPJHealth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.mitavex.KPJHealth.Fragmentmaps.EmeregencyMap;
import com.mitavex.KPJHealth.Fragmentmaps.HospitalButtonMap;
import com.mitavex.KPJHealth.Fragmentmaps.NearbySearchMap;
import com.mitavex.KPJHealth.HomeTabActivities.DoctorbyHospital;
import com.mitavex.KPJHealth.HomeTabActivities.HospitalbyState;
import com.mitavex.KPJHealth.HomeTabActivities.StarredItemsActivity;
import com.mitavex.KPJHealth.Items.HospitalItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6, 7 and 8: the hospital maps, the hospital list by state, the emergency map. */
public class HospitalMapsTest extends AppTest {

	/**
	 * Walks the whole info window of the nearest marker in order: its texts and image, the star
	 * toggle, the call, mail and route buttons. Star and unstar run first, so the favourite flag
	 * of hospital 1 is back to false before the buttons are used.
	 */
	@Test
	public void theFindHospitalMapMarksEachHospitalNearestFirstAndItsInfoWindowStarsCallsMailsAndRoutes() throws Exception {
		launch();
		seenTheMapTutorial();
		FragmentActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.findhospital).performClick();
		Phone.settle(100);
		Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		final GoogleMap map = map(screen);
		List<Marker> markers = map.getMarkers();
		// Three markers, one per synced hospital; the first is green and sits at the nearest
		// hospital's coordinates, and the rest are red.
		assertEquals(3, markers.size());
		assertEquals(R.drawable.green_pin, markers.get(0).getIcon().getResourceId());
		assertEquals(R.drawable.red_pin, markers.get(1).getIcon().getResourceId());
		assertEquals(new LatLng(3.1349, 101.6297), markers.get(0).getPosition());

		Marker nearest = markers.get(0);
		View window = window(nearest);
		assertEquals("KPJ Damansara Specialist Hospital", text(window, R.id.balloon_item_title));
		assertEquals("119 Jalan SS20/10", text(window, R.id.balloon_item_snippet));
		assertEquals("Petaling Jaya,", text(window, R.id.balloon_item_city));
		assertEquals("Selangor", text(window, R.id.balloon_item_state));
		assertEquals("3.1349,101.6297", text(window, R.id.balloon_item_longitude));
		ImageView image = (ImageView) window.findViewById(R.id.popup_image);
		// The image is matched by the file path its bitmap was decoded from, so it must come from
		// hospital1.png in the images folder rather than from a packaged resource.
		assertEquals(new File(kac.getImagesLocation(), "hospital1.png").getPath(),
				shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath());

		// star, then unstar
		touch(window.findViewById(R.id.imageView1));
		// The first touch stores "true" in the Hospital row's isfavourite column; the second touch
		// is asked as a removal and stores "false".
		assertEquals("Do you want to add to starred items ?", confirm());
		assertEquals("true", text("select isfavourite from Hospital where hospitalid=1"));
		// Each touch looks its button up in a freshly shown window of the same marker, not in the
		// view kept from before.
		touch(window(nearest).findViewById(R.id.imageView1));
		assertEquals("Already added ,Do you want to remove from starred items ?", confirm());
		assertEquals("false", text("select isfavourite from Hospital where hospitalid=1"));

		// the map draws the window as a picture: a tap on it reaches its buttons through the map's wrapper
		View shown = window(nearest);
		View button = shown.findViewById(R.id.call);
		View wrapper = screen.getView().findViewById(R.id.map_wrapper);
		// The target is the button's centre inside the window, moved into wrapper coordinates with
		// the window centred across the wrapper. For example, parent left 10, button left 20 and
		// width 40, wrapper 480 and window 200 give x = 10 + 20 + 20 + 240 - 100 = 190.
		float x = ((View) button.getParent()).getLeft() + button.getLeft() + button.getWidth() / 2 + wrapper.getWidth() / 2 - shown.getWidth() / 2;
		// Vertically, the window's bottom sits at the wrapper's middle and is raised a further 59
		// dp, which getPixelsFromDp converts with the activity's display.
		float y = ((View) button.getParent()).getTop() + button.getTop() + button.getHeight() / 2 + wrapper.getHeight() / 2 - shown.getHeight()
				- HospitalButtonMap.getPixelsFromDp(main, 59);
		// Only ACTION_DOWN is sent, and to the wrapper rather than the button; the call prompt
		// below shows the wrapper turned that into a press on the button.
		wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		assertEquals("Would you like to call KPJ Damansara Specialist Hospital number?", confirm());
		Intent call = started(main);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+60377222692", call.getDataString());

		touch(window(nearest).findViewById(R.id.email));
		// The started intent carries the send intent in its EXTRA_INTENT extra, the shape
		// Intent.createChooser gives, so the address is read from the inner intent.
		Intent mail = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("info@damansara.kpj.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		touch(window(nearest).findViewById(R.id.direction));
		// The route is drawn later than the touch, so the map is polled until a polyline appears.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return map.getPolylines().size() > 0;
			}
		});
		List<Polyline> route = map.getPolylines();
		assertEquals(1, route.size());
		List<LatLng> points = route.get(0).getPoints();
		// The single route starts at the fixed location the Phone class reports and ends at the
		// hospital's coordinates.
		assertEquals(new LatLng(Phone.LATITUDE, Phone.LONGITUDE), points.get(0));
		assertEquals(new LatLng(3.1349, 101.6297), points.get(points.size() - 1));
	}

	/**
	 * Checks that every other map with hospitals shows them and names them in its windows. These
	 * are the directions tab, the nearby map reached by swiping the list header, and the list's
	 * and starred items' single-hospital activities, each given a hand-built HospitalItem.
	 */
	@Test
	public void theNearbyDirectionsListedAndStarredMapsShowTheirHospitals() throws Exception {
		launch();
		seenTheMapTutorial();
		FragmentActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(2);
		Phone.settle(100);
		// The directions map is found by its tag "Directions", not through fragment_container.
		GoogleMap directions = map(main.getSupportFragmentManager().findFragmentByTag("Directions"));
		assertEquals(3, directions.getMarkers().size());
		assertEquals("KPJ Damansara Specialist Hospital", text(window(directions.getMarkers().get(0)), R.id.balloon_item_title));

		tabs.setCurrentTab(1);
		Phone.settle(100);
		// A swipe to the right across the list's header replaces the list with NearbySearchMap.
		swipe(main.findViewById(R.id.imageView2), 50, 300);
		Fragment nearby = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertEquals(NearbySearchMap.class, nearby.getClass());
		assertEquals("KPJ Ampang Puteri Specialist Hospital", text(window(map(nearby).getMarkers().get(1)), R.id.balloon_item_title));

		HospitalItem johor = new HospitalItem();
		johor.setName("KPJ Johor Specialist Hospital");
		johor.setLatitude(1.4927);
		johor.setLongitude(103.7414);
		// The list's map activity reads the hospital from the "Click" extra; the starred one below
		// reads the same item from "FindHospital".
		FragmentActivity listed = (FragmentActivity) Phone.open(new Intent(kac, HospitalbyState.MapFragmentActivity.class).putExtra("Click", johor));
		GoogleMap map = map(listed.getSupportFragmentManager().findFragmentById(R.id.frgamentactivity_container));
		// The camera is centred exactly on the item's latitude and longitude.
		assertEquals(new LatLng(1.4927, 103.7414), map.getCameraPosition().target);
		assertEquals("KPJ Johor Specialist Hospital", text(window(map.getMarkers().get(0)), R.id.balloon_item_title));

		FragmentActivity starred = (FragmentActivity) Phone.open(new Intent(kac, StarredItemsActivity.MapHospitalFragmentActivity.class).putExtra("FindHospital", johor));
		map = map(starred.getSupportFragmentManager().findFragmentById(R.id.frgamentactivity_container));
		assertEquals(new LatLng(1.4927, 103.7414), map.getCameraPosition().target);
		assertEquals("KPJ Johor Specialist Hospital", text(window(map.getMarkers().get(0)), R.id.balloon_item_title));
	}

	/**
	 * The state list interleaves state headers with hospital names. The five rows are two headers
	 * and three hospitals, with JOHOR first, and header rows are disabled so they cannot be
	 * picked.
	 */
	@Test
	public void theHospitalListGroupsByStateSearchesAndOpensTheTappedHospitalsMap() throws Exception {
		launch();
		seenTheMapTutorial();
		FragmentActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		Phone.settle(100);
		HospitalbyState list = (HospitalbyState) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		android.widget.ListAdapter rows = list.getListAdapter();
		assertEquals(5, rows.getCount());
		assertEquals("JOHOR", rows.getItem(0));
		assertEquals(false, rows.isEnabled(0));
		assertEquals("KPJ Johor Specialist Hospital", rows.getItem(1));
		assertEquals("SELANGOR", rows.getItem(2));

		// A query keeps only matching hospitals with their state's header: "Ampang" leaves two
		// rows, the header at 0 and the hospital at 1.
		list.onQueryTextChange("Ampang");
		rows = list.getListAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("KPJ Ampang Puteri Specialist Hospital", rows.getItem(1));

		// A click on position 1 of the filtered list starts the list's map activity, with the
		// tapped hospital serialized under "Click".
		list.getListView().performItemClick(null, 1, 1);
		Intent opened = started(main);
		assertEquals(HospitalbyState.MapFragmentActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("KPJ Ampang Puteri Specialist Hospital", ((HospitalItem) opened.getSerializableExtra("Click")).getName());
	}

	/**
	 * Each swipe turns into a different screen. From the list, 50→300 opens the nearby map and
	 * 300→50 leads back. From the list again, 300→50 opens the doctor list and 50→300 returns to
	 * the hospital list.
	 */
	@Test
	public void swipesLinkTheNearbyMapTheHospitalListAndTheDoctorList() throws Exception {
		launch();
		seenTheMapTutorial();
		FragmentActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		Phone.settle(100);
		Class<?>[] after = {NearbySearchMap.class, HospitalbyState.class, DoctorbyHospital.class, HospitalbyState.class};
		float[][] swipes = {{50, 300}, {300, 50}, {300, 50}, {50, 300}};
		for (int i = 0; i < after.length; i++) {
			// The header is looked up in whichever fragment fills the container now, since every
			// swipe replaces that fragment.
			View header = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.imageView2);
			swipe(header, swipes[i][0], swipes[i][1]);
			assertEquals(after[i], main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
		}
	}

	/**
	 * The emergency tab routes to the nearest hospital on its own, and its header button asks
	 * before calling the emergency number. With the network gone, a new route request shows both a
	 * route failure and a connection failure.
	 */
	@Test
	public void theEmergencyMapRoutesToTheNearestHospitalAndCallsItsEmergencyNumber() throws Exception {
		launch();
		seenTheMapTutorial();
		FragmentActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		Phone.settle(100);
		final Fragment emergency = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertEquals(EmeregencyMap.class, emergency.getClass());
		until(new Callable<Boolean>() {
			public Boolean call() {
				return map(emergency).getPolylines().size() > 0;
			}
		});
		List<LatLng> route = map(emergency).getPolylines().get(0).getPoints();
		assertEquals(new LatLng(3.1349, 101.6297), route.get(route.size() - 1));

		emergency.getView().findViewById(R.id.imageView2).performClick();
		assertEquals("Would you like to call Emergency number?", confirm());
		assertEquals("tel:+60377222999", started(main).getDataString());

		// the network is gone when the route is asked for again: the screen says so
		shadowOf((ConnectivityManager) kac.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The latest dialog is kept so nextDialog can tell the new one from any already shown.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		touch(window(map(emergency).getMarkers().get(0)).findViewById(R.id.direction));
		assertEquals("Unable to find the route", nextDialog(before));
		// The connection message may be in any shown dialog, not just the latest, so every shown
		// dialog is scanned and one match is enough.
		boolean told = false;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			told |= dialog instanceof AlertDialog && "Failed to connect to the server.".equals(shadowOf((AlertDialog) dialog).getMessage());
		assertTrue(told);
	}

	/**
	 * With Phone.serverDown() set before the main activity is built, a route asked for on each of
	 * the five maps ends in the same failure dialog and no line.
	 */
	@Test
	public void aRouteTheServerDoesNotAnswerIsReportedOnEachMap() throws Exception {
		launch();
		seenTheMapTutorial();
		Phone.serverDown();
		FragmentActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.findhospital).performClick();
		Phone.settle(100);
		assertNoRoute(map(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(2);
		Phone.settle(100);
		assertNoRoute(map(main.getSupportFragmentManager().findFragmentByTag("Directions")));
		tabs.setCurrentTab(1);
		Phone.settle(100);
		swipe(main.findViewById(R.id.imageView2), 50, 300);
		assertNoRoute(map(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));

		HospitalItem johor = new HospitalItem();
		johor.setName("KPJ Johor Specialist Hospital");
		johor.setLatitude(1.4927);
		johor.setLongitude(103.7414);
		for (Intent intent : new Intent[] {new Intent(kac, HospitalbyState.MapFragmentActivity.class).putExtra("Click", johor),
				new Intent(kac, StarredItemsActivity.MapHospitalFragmentActivity.class).putExtra("FindHospital", johor)}) {
			FragmentActivity screen = (FragmentActivity) Phone.open(intent);
			assertNoRoute(map(screen.getSupportFragmentManager().findFragmentById(R.id.frgamentactivity_container)));
		}
	}

	/**
	 * Touches the direction button of the map's first marker, then expects a new "Unable to find
	 * the route" dialog and no polyline drawn.
	 */
	private static void assertNoRoute(GoogleMap map) throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		touch(window(map.getMarkers().get(0)).findViewById(R.id.direction));
		assertEquals("Unable to find the route", nextDialog(before));
		assertEquals(0, map.getPolylines().size());
	}

	/**
	 * Leaving the directions tab for the emergency tab and coming back must show the three
	 * hospitals again, nearest first.
	 */
	@Test
	public void theDirectionsTabChosenAgainShowsItsHospitalsAgain() throws Exception {
		launch();
		seenTheMapTutorial();
		FragmentActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(2);
		Phone.settle(100);
		tabs.setCurrentTab(3);
		Phone.settle(100);
		tabs.setCurrentTab(2);
		Phone.settle(100);
		GoogleMap map = map(main.getSupportFragmentManager().findFragmentByTag("Directions"));
		assertEquals(3, map.getMarkers().size());
		assertEquals("KPJ Damansara Specialist Hospital", text(window(map.getMarkers().get(0)), R.id.balloon_item_title));
	}

	/**
	 * Passes if nothing throws. The directions map and the nearby map are each left just after a
	 * first-run start, and the time their put-off tutorials wait then runs out.
	 */
	@Test
	public void leavingAMapBeforeItsFirstRunTutorialShowsEndsCleanly() throws Exception {
		launch();
		leave(firstRun(2)); // the directions map
		ActivityController<MainTabActivity> nearby = firstRun(1);
		swipe(nearby.get().findViewById(R.id.imageView2), 50, 300);
		leave(nearby);
	}

	/** The main tabs on the app's first run, on the given tab. */
	private ActivityController<MainTabActivity> firstRun(int tab) throws InterruptedException {
		// commit() writes at once, so the activity built next reads "firstrun" as true.
		kac.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("firstrun", true).commit();
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		((FragmentTabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		Phone.settle(100);
		return controller;
	}

	/** The map on the screen has put off its tutorial: the app is left at once, then the tutorial's time passes. */
	private void leave(ActivityController<MainTabActivity> controller) {
		// The map has already set "firstrun" back to false; the true default makes a missing key
		// fail here too.
		assertEquals(false, kac.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("firstrun", true));
		controller.pause().stop().destroy();
		// Three seconds of main-looper time run the tutorial's delayed work after the activity is
		// destroyed.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
	}

	/**
	 * The map sits in a SupportMapFragment with id map inside the screen's child fragments; a
	 * screen without one throws a NullPointerException here.
	 */
	static GoogleMap map(Fragment screen) {
		return ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** Shows the marker's info window, as a tap on the marker does. */
	static View window(Marker marker) {
		// The window's view is read only after showInfoWindow, as a tap on the marker would have
		// it.
		marker.showInfoWindow();
		return marker.getInfoWindowView();
	}

	/**
	 * Throws a NullPointerException if the id is not found, and a ClassCastException if the view
	 * is not a TextView.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A quick horizontal swipe across the view. */
	static void swipe(View view, float fromX, float toX) throws InterruptedException {
		// Events come 20 ms apart at height 10, with the move halfway: 50→300 sends down at 50,
		// move at 175 and up at 300. The positions are in the view's own coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, toX, 10, 0));
		Phone.settle(100);
	}

	static void touch(View view) {
		// Only ACTION_DOWN, at (1, 1) inside the view, is sent; no ACTION_UP follows.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}
}
