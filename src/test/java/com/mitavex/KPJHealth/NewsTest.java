package com.mitavex.KPJHealth;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.mitavex.KPJHealth.HomeTabActivities.HomeScreenActivity;
import com.mitavex.KPJHealth.HomeTabActivities.WebViewClientInternational;
import com.mitavex.KPJHealth.Items.NewsEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the news and health tips, their web links, from the home screen and from the menu. */
public class NewsTest extends AppTest {

	@Test
	public void aTappedNewsItemIsMarkedViewedAndOpensItsLinkOrSaysThereIsNone() throws Exception {
		launch();
		FragmentActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.alerts).performClick();
		Phone.settle(100);
		Fragment feed = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		ListView news = (ListView) feed.getView().findViewById(R.id.listView1);
		// Row 0 is news 41. Its page URL below is built from the table name and the id.
		assertEquals("Free health screening", ((NewsEvent) news.getItemAtPosition(0)).getName());
		assertTrue(Phone.screen(main).contains("Eight glasses a day."));

		news.performItemClick(null, 0, 0);
		Phone.settle(100);
		assertEquals(1, count("select isView from NewsEvent where newseventid=41"));
		List<Intent> broadcasts = shadowOf(kac).getBroadcastIntents();
		// The count drops from 4 to 3 once the tapped item is marked viewed.
		assertEquals(3, broadcasts.get(broadcasts.size() - 1).getIntExtra("countValue", -1));
		Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertEquals(WebViewClientInternational.class, page.getClass());
		assertEquals("http://localhost:8642/pages/newsevent/41", shadowOf(webView(page.getView())).getLastLoadedUrl());
		assertTrue(Phone.screen(main).contains("Free health screening"));

		main.getSupportFragmentManager().popBackStackImmediate();
		news = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.listView1);
		news.performItemClick(null, 1, 1);
		// A news item without a web link shows this dialog but is still marked viewed.
		assertEquals("No link available for further detail", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(1, count("select isView from NewsEvent where newseventid=42"));
	}

	@Test
	public void fromTheMenuTheTappedItemsPageOpens() throws Exception {
		launch();
		Activity feed = Phone.open(new Intent(kac, HomeScreenActivity.NewsAlertsFragmentActivity.class));
		((ListView) feed.findViewById(R.id.listView2)).performItemClick(null, 1, 1);
		Activity page = Phone.open(started(feed));
		assertEquals("http://localhost:8642/pages/healthtip/52", shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl());

		((ListView) feed.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		page = Phone.open(started(feed));
		assertEquals("http://localhost:8642/pages/newsevent/41", shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl());
		assertTrue(Phone.screen(page).contains("Free health screening"));
		Fragment web = ((FragmentActivity) page).getSupportFragmentManager().findFragmentById(R.id.frgamentactivity_container);
		assertEquals("NewsFeed", web.getArguments().getString("Webview"));
	}

	@Test
	public void withNoNewsTheListShowsAnEmptyRowWithoutALink() throws Exception {
		// Without a launch nothing is synced, and the news list still shows one row with an empty
		// name.
		Activity feed = Phone.open(new Intent(kac, HomeScreenActivity.NewsAlertsFragmentActivity.class));
		ListView news = (ListView) feed.findViewById(R.id.listView1);
		assertEquals(1, news.getCount());
		assertEquals("", ((NewsEvent) news.getItemAtPosition(0)).getName());
		news.performItemClick(null, 0, 0);
		assertEquals("No link available for further detail", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * Depth-first search that returns the first WebView under the view, or null if there is none.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (webView(((ViewGroup) view).getChildAt(i)) != null)
					return webView(((ViewGroup) view).getChildAt(i));
		return null;
	}
}
