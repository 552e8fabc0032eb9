/*
 * Builds its view entirely in code from the fragment's arguments. The "Webview" entry of that
 * Bundle decides which serialized item to read. The result is a vertical layout of a back button,
 * the item's title and a WebView that loads the item's link. The data source and the back action
 * are protected methods, so a subclass can replace either one.
 */
package com.mitavex.KPJHealth.HomeTabActivities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitavex.KPJHealth.Items.HealthTipitem;
import com.mitavex.KPJHealth.Items.NewsEvent;

/** Shows the web link of the tapped news item or health tip, under its title and a back button. */
public class WebViewClientInternational extends Fragment {
	WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no arguments set, getArguments returns null, so the fragment needs its arguments
		// before its view is made.
		Bundle data = webviewData();
		String title, link;
		// Only the exact value "NewsFeed" reads a NewsEvent; any other value, including a missing
		// one, reads a HealthTipitem under the other key.
		if ("NewsFeed".equals(data.getString("Webview"))) {
			NewsEvent news = (NewsEvent) data.getSerializable("WebviewInternational");
			title = news.getName();
			link = news.getWebLink();
		} else {
			HealthTipitem tip = (HealthTipitem) data.getSerializable("WebviewInternational_Health");
			title = tip.getName();
			link = tip.getWebLink();
		}

		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		Button back = new Button(getActivity());
		back.setText("Back");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		TextView titleView = new TextView(getActivity());
		titleView.setText(title);
		webView = new WebView(getActivity());
		// A plain WebViewClient keeps the pages that the link leads to inside this WebView instead
		// of handing them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(link);
		root.addView(back);
		root.addView(titleView);
		// Height 0 with weight 1 gives the WebView all the height left over after the button and
		// the title.
		root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	/** The tapped item and its kind: the fragment's arguments, from the home screen. */
	protected Bundle webviewData() {
		return getArguments();
	}

	protected void goBack() {
		// Pops the back stack at once rather than on a later pass of the main thread.
		getFragmentManager().popBackStackImmediate();
	}
}
