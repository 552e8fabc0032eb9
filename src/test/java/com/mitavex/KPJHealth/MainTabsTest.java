/*
 * Covers the main tab activity and the screens around it: home buttons, tabs, the unseen count,
 * the slide-out menu, rebuilding after a configuration change, and the close screen that ends the
 * process. Each test builds its activities directly with Robolectric after launch() has filled the
 * database. Screens are identified by the fragment class in fragment_container, the "Directions"
 * tag, or the class name of a started intent.
 */
package com.mitavex.KPJHealth;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitavex.KPJHealth.Fragmentmaps.DirectionMap;
import com.mitavex.KPJHealth.Fragmentmaps.EmeregencyMap;
import com.mitavex.KPJHealth.Fragmentmaps.HospitalButtonMap;
import com.mitavex.KPJHealth.HomeTabActivities.AppointmentsNew;
import com.mitavex.KPJHealth.HomeTabActivities.DoctorbyHospital;
import com.mitavex.KPJHealth.HomeTabActivities.HomeScreenActivity;
import com.mitavex.KPJHealth.HomeTabActivities.HospitalbyState;
import com.mitavex.KPJHealth.HomeTabActivities.NewsFeedNew;
import com.mitavex.KPJHealth.HomeTabActivities.StarredItemsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.concurrent.Callable;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 4, 5 and 16: the main tabs and home screen, the slide-out menu, closing the app. */
public class MainTabsTest extends AppTest {

	/**
	 * The home tab's label carries the unseen count: 2 news items plus 2 tips make 4.
	 */
	@Test
	public void theHomeButtonsAndTheTabsOpenTheirScreensAndTheHomeTabShowsTheUnviewedCount() throws Exception {
		launch();
		seenTheMapTutorial();
		FragmentActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Phone.settle(200);
		assertTrue(Phone.screen(main).contains("Home (4)"));
		FragmentManager fm = main.getSupportFragmentManager();
		int[] buttons = {R.id.findhospital, R.id.finddoctor, R.id.appointments, R.id.starreditems, R.id.alerts};
		Class<?>[] screens = {HospitalButtonMap.class, DoctorbyHospital.class, AppointmentsNew.class, StarredItemsActivity.class, NewsFeedNew.class};
		// The button and screen arrays pair by index; popping the back stack after each click
		// returns to the home fragment before the next button.
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Phone.settle(100);
			assertEquals(screens[i], fm.findFragmentById(R.id.fragment_container).getClass());
			fm.popBackStackImmediate();
			assertEquals(HomeScreenActivity.class, fm.findFragmentById(R.id.fragment_container).getClass());
		}

		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(1);
		Phone.settle(100);
		assertEquals(HospitalbyState.class, fm.findFragmentById(R.id.fragment_container).getClass());
		tabs.setCurrentTab(2);
		Phone.settle(100);
		assertEquals(DirectionMap.class, fm.findFragmentByTag("Directions").getClass());
		tabs.setCurrentTab(3);
		Phone.settle(100);
		assertEquals(EmeregencyMap.class, fm.findFragmentById(R.id.fragment_container).getClass());

		// Back on the main tabs opens CloseScreen instead of finishing the activity.
		main.onBackPressed();
		assertEquals(CloseScreen.class.getName(), started(main).getComponent().getClassName());
	}

	/**
	 * The filter button starts the menu activity. Each of its four entries starts its own screen
	 * and finishes the menu, so the menu is opened anew for each entry.
	 */
	@Test
	public void theMenuOpensOverTheScreenAndItsEntriesOpenTheirScreens() throws Exception {
		launch();
		FragmentActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.filter).performClick();
		Intent menu = started(main);
		assertEquals(com.mitavex.KPJHealth.slideout.MenuActivity.class.getName(), menu.getComponent().getClassName());

		int[] entries = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textViewregister};
		Class<?>[] screens = {HomeScreenActivity.StarredFragmentActivity.class, HomeScreenActivity.NewsAlertsFragmentActivity.class,
				HomeScreenActivity.AppointmentsFragmentActivity.class, HomeScreenActivity.RegisterFragmentActivity.class};
		for (int i = 0; i < entries.length; i++) {
			Activity open = Phone.open(menu);
			assertEquals("Appointments", ((TextView) open.findViewById(R.id.textView3)).getText().toString());
			open.findViewById(entries[i]).performClick();
			Intent next = started(open);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertTrue(open.isFinishing());
			// Every screen the menu opens shows a "Back" label.
			assertTrue(Phone.screen(Phone.open(next)).contains("Back"));
		}

		// a tap on the picture of the screen, or Back, slides it back and closes the menu
		Activity open = Phone.open(menu);
		ViewGroup root = (ViewGroup) ((ViewGroup) open.findViewById(android.R.id.content)).getChildAt(0);
		// The root's last child is the picture of the underlying screen; a click on it, like Back,
		// closes the menu after 400 ms of settling for the slide.
		root.getChildAt(root.getChildCount() - 1).performClick();
		Phone.settle(400);
		assertTrue(open.isFinishing());
		open = Phone.open(menu);
		open.onBackPressed();
		Phone.settle(400);
		assertTrue(open.isFinishing());
	}

	/**
	 * After recreate() the emergency tab is still in place and the back stack depth is unchanged.
	 * The menu and a screen it opens, rebuilt the same way, each hold exactly one child in their
	 * container, not a second copy.
	 */
	@Test
	public void aRebuiltScreenShowsWhatItShowedOnceAndStaysOpen() throws Exception {
		launch();
		seenTheMapTutorial();
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		FragmentActivity main = controller.get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		Phone.settle(100);
		int entries = main.getSupportFragmentManager().getBackStackEntryCount();
		controller.recreate(); // as a rotation does
		Phone.settle(100);
		// main still points at the activity held before the rebuild, and it must not be finishing.
		assertEquals(false, main.isFinishing());
		FragmentManager fm = controller.get().getSupportFragmentManager();
		assertEquals(entries, fm.getBackStackEntryCount());
		assertEquals(EmeregencyMap.class, fm.findFragmentById(R.id.fragment_container).getClass());

		// the menu, and a screen it opens
		main = controller.get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		Phone.settle(100);
		main.findViewById(R.id.filter).performClick();
		Intent[] screens = {started(main), new Intent(kac, HomeScreenActivity.NewsAlertsFragmentActivity.class)};
		for (Intent screen : screens) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(screen.getComponent().getClassName());
			Activity rebuilt = Robolectric.buildActivity(type, screen).setup().recreate().get();
			assertEquals(1, ((ViewGroup) rebuilt.findViewById(R.id.frgamentactivity_container)).getChildCount());
		}
	}

	@Test
	public void closingShowsItsMessageAndEndsTheProcess() throws Exception {
		// -1 means no exit yet; checkExit stores the status and throws, so the JVM running the
		// tests does not stop.
		final int[] exit = {-1};
		SecurityManager none = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("the test keeps the process");
			}

			// An empty checkPermission lets every other security check pass while the manager is
			// installed; the previous manager is restored in finally.
			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			Activity close = Robolectric.buildActivity(CloseScreen.class).setup().get();
			assertEquals("Closing the Application", ShadowToast.getTextOfLatestToast());
			// The exit comes after the toast, not during setup, so the status is polled until it
			// changes from -1; it must be 0.
			until(new Callable<Boolean>() {
				public Boolean call() {
					return exit[0] != -1;
				}
			});
			assertEquals(0, exit[0]);
			assertTrue(close.isFinishing());
		} finally {
			System.setSecurityManager(none);
		}
	}
}
