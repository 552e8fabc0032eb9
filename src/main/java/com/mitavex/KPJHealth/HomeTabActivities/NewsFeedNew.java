/*
 * Shows two lists read from the local SQLite database, news events and health tips, and opens a
 * tapped row's web link in a web view. onCreateView loads both tables once, binds them to their
 * adapters and wires the back, slide-menu and row-click handlers. A tap marks the row as viewed,
 * recalculates notifications and, if there is a usable link and a network, opens it by one of two
 * routes. The "NewsAlerts" argument picks the route: "NewsButton" replaces this fragment inside
 * the host activity, while "SlidingNews" starts the nested WebviewFragmentActivity. The nested
 * activity reads the tapped item from the static obj_news and obj_health fields, so a tap must set
 * them before that activity starts.
 */
package com.mitavex.KPJHealth.HomeTabActivities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.mitavex.KPJHealth.Items.HealthTipitem;
import com.mitavex.KPJHealth.Items.NewsEvent;
import com.mitavex.KPJHealth.KPJApplicationController;
import com.mitavex.KPJHealth.R;
import com.mitavex.KPJHealth.SectionAdapters.HealthTipsAdapter;
import com.mitavex.KPJHealth.SectionAdapters.NewsFeedAdapter;
import com.mitavex.KPJHealth.SectionAdapters.SeparatedListAdapter;
import com.mitavex.KPJHealth.slideout.MenuActivity;
import com.mitavex.KPJHealth.slideout.SlideoutActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewsFeedNew extends Fragment 
{
	ImageView 	slideImage ;
	Button back ;
	KPJApplicationController kac;
	ListView list1,list2;
	SQLiteDatabase db ;
	int index = 0 ;
	
	public static final String ITEM_TITLE = "title";
    public static final String ITEM_CAPTION = "caption";
    ArrayList<NewsEvent> newsArraylist = new ArrayList<NewsEvent>();
    ArrayList<NewsEvent> newsFeedList ;
    ArrayList<NewsEvent> newsList ;
    NewsEvent newseventItem ;
    ArrayList<HealthTipitem> healthTipsList ;
    /**
     * Static, so the item tapped last is shared by every instance of this fragment and can be read
     * by WebviewFragmentActivity, which has no instance of its own to read from.
     */
    static NewsEvent obj_news ;
    static HealthTipitem obj_health ;
    String my_db;
    /**
     * Holds "NewsButton" or "SlidingNews". With any other value, the back button and taps on
     * linked rows do nothing, though a tap still marks the row as viewed.
     */
    String newsClick = "";
    Fragment mFragment = NewsFeedNew.this;
    
    
    /**
     * Wraps a title and caption in a map under the ITEM_TITLE and ITEM_CAPTION keys.
     */
    public Map<String,?> createItem(String title, String caption) {
        Map<String,String> item = new HashMap<String,String>();
        item.put(ITEM_TITLE, title);
        item.put(ITEM_CAPTION, caption);
        return item;
    }
    
    private SeparatedListAdapter adapter ;
    /**
     * The context is not used. Callers must set the arguments bundle with the "NewsAlerts" string,
     * because onCreateView reads it without a check.
     */
    public static Fragment newInstance(Context context) {
		NewsFeedNew f = new NewsFeedNew();
		return f;
	}
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) { 
    	 
    	ViewGroup root =  (ViewGroup) inflater.inflate(R.layout.newsfeednew, null);
    	 // The application object supplies the shared database, logging, the network check and the
    	 // notification count used throughout this fragment.
    	 kac = (KPJApplicationController) getActivity().getApplicationContext();
    	 back = (Button)  root.findViewById(R.id.back_button);
    	slideImage = (ImageView)  root.findViewById(R.id.slide);
    	 list1 = (ListView)   root.findViewById(R.id.listView1);
         list2 = (ListView)   root.findViewById(R.id.listView2);
         db = kac.getDB();
        

        
        adapter = new SeparatedListAdapter(getActivity());
      
        newsClick = getArguments().getString("NewsAlerts");
        
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// In NewsButton mode this fragment sits on the host activity's back stack, so
				// popping it shows the previous screen. In SlidingNews mode it fills its own
				// activity, so the activity is finished.
				if(newsClick.equals("NewsButton")){
					FragmentManager fm = getActivity().getSupportFragmentManager();
					fm.popBackStackImmediate();
				}
				else if(newsClick.equals("SlidingNews")){
					getActivity().finish();
				}
			}
		});
        
        // Both lists are read once per view creation. An empty table yields one blank placeholder
        // item, so each list always shows at least one row.
        this.newsFeedList = getNewsEvent(null);
        this.healthTipsList = getHealthTips(null);
        
        NewsFeedAdapter adapterNews = new NewsFeedAdapter(getActivity(), R.layout.list_itemnewsfeed2,
        															newsFeedList);
        HealthTipsAdapter adapterHealthtips = new HealthTipsAdapter(getActivity(),R.layout.list_itemnewsfeed2,
        																	healthTipsList);
        
        list1.setAdapter(adapterNews);
        list2.setAdapter(adapterHealthtips);
        
        slideImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled so repeated taps cannot start several menu activities. onResume
				// re-enables it once this screen is shown again.
				slideImage.setEnabled(false);
				
				try{
					
					// Converts 40 dp to pixels for the current screen; at a density of 2.0 this
					// gives 80 px.
					int padding = (int) TypedValue.applyDimension(
				    		TypedValue.COMPLEX_UNIT_DIP, 40, NewsFeedNew.this.getResources().getDisplayMetrics());

					
					SlideoutActivity.prepare(getActivity(),R.id.imagelayout, padding);
					
					startActivity(new Intent(getActivity(), MenuActivity.class));
					
					// Passing zero for both animations suppresses the default transition when the
					// menu activity opens.
					getActivity().overridePendingTransition(0, 0);
				}
				catch(Exception e){
				}
			}
		});
        
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				boolean isView = false;
				
				// Checks whether this row is already flagged as viewed. Only the first view runs
				// the update and the notification recount, so the unread count drops once per
				// item.
				String Where_condition = "newseventid = "+newsFeedList.get(position).getId()+" and isView=1";
				Cursor c = db.query("NewsEvent", null, Where_condition, null, null, null, null,null);

				if(c != null && c.getCount() > 0)
					isView = true;
				
				kac.log("newsevent id  ="+newsFeedList.get(position).getId());
				c.close();
				
				if(!isView){
				db.execSQL("UPDATE NewsEvent set isView=1 where newseventid= "+newsFeedList.get(position).getId());
				kac.calculateNotification();
				}
				obj_news = newsFeedList.get(position);
				
				// Links of three characters or fewer count as none. A 3-character value shows the
				// "no link" dialog, while a 4-character one is opened.
				if(obj_news.getWebLink().length() > 3)
				{
					if(newsClick.equals("NewsButton")){
						if(kac.isNetworkAvailable()){
						// Replaces this fragment in the host container and adds the change to the
						// back stack, so Back returns to this list. The web fragment gets the item
						// under "WebviewInternational" and the kind "NewsFeed".
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						Fragment fragment = new WebViewClientInternational();
						Bundle bundle = new Bundle();
						bundle.putSerializable("WebviewInternational",obj_news);
						bundle.putString("Webview", "NewsFeed");
						fragment.setArguments(bundle);
						ft.replace(R.id.fragment_container, fragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						ft.addToBackStack(null);
						ft.commit();
						}
						else{
							new AlertDialog.Builder(getActivity())
							.setTitle("No Internet Connection")
							.setMessage( "Failed to connect the server.")
							.setPositiveButton("OK",null)
							.show();
						}
					}else if(newsClick.equals("SlidingNews")){
						if(kac.isNetworkAvailable()){
							kac.log("Sliding news");
							// The activity takes only the "Webview" kind from this intent. It
							// takes the item itself from the static obj_news field set above.
							Intent intentweb = new Intent(getActivity(), WebviewFragmentActivity.class);
							intentweb.putExtra("Webview", "NewsFeed");
							intentweb.putExtra("WebviewInternational", obj_news);
							startActivity(intentweb);
							}
						else{
							new AlertDialog.Builder(getActivity())
							.setTitle("No Internet Connection")
							.setMessage( "Failed to connect the server.")
							.setPositiveButton("OK",null)
							.show();
						}
					}
				}else{
						new AlertDialog.Builder(getActivity())
						.setTitle("Web Link")
						.setMessage("No link available for further detail" )
						.setPositiveButton("OK",null)
						.show();
				}
			}
		});

        list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				boolean isView = false;
				
				// Same viewed-check as for news, applied to the Healthtip table keyed by
				// healthtipid.
				String Where_condition = "healthtipid =" + healthTipsList.get(position).getId() +" and isView=1";
				Cursor c = db.query("Healthtip", null, Where_condition, null, null, null, null,null);

				if(c != null && c.getCount() > 0)
					isView = true;
				
				kac.log("Healthtip id  ="+healthTipsList.get(position).getId());
				c.close();
				
				if(!isView){
				db.execSQL("UPDATE Healthtip set isView=1 where healthtipid= "+healthTipsList.get(position).getId());
				kac.log("isview in update true = "+isView);
				kac.calculateNotification();
				}
				// Read by WebviewFragmentActivity when it builds its fragment, so it must be set
				// before that activity starts.
				obj_health = healthTipsList.get(position);
				
				if(obj_health.getWebLink().length() > 3)
				{
					if(newsClick.equals("NewsButton")){
						if(kac.isNetworkAvailable()){
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						Fragment fragment = new WebViewClientInternational();
						Bundle bundle = new Bundle();
						// Health tips use their own bundle key and the kind "HealthTips", so the
						// web fragment can tell them apart from news items.
						bundle.putSerializable("WebviewInternational_Health",obj_health);
						bundle.putString("Webview", "HealthTips");
						fragment.setArguments(bundle);
						ft.replace(R.id.fragment_container, fragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						ft.addToBackStack(null);
						ft.commit();
						}
						else{
							new AlertDialog.Builder(getActivity())
							.setTitle("No Internet Connection")
							.setMessage( "Failed to connect the server.")
							.setPositiveButton("OK",null)
							.show();
						}
					}else if(newsClick.equals("SlidingNews")){
						if(kac.isNetworkAvailable()){
							kac.log("Sliding news");
							// As with news, the item reaches the activity through the static
							// obj_health field; the intent carries only the kind.
							Intent intentweb = new Intent(getActivity(), WebviewFragmentActivity.class);
							intentweb.putExtra("Webview", "HealthTips");
							intentweb.putExtra("WebviewInternational_Health", obj_health);
							startActivity(intentweb);
							}
						else{
							new AlertDialog.Builder(getActivity())
							.setTitle("NO Internet Connection")
							.setMessage( "Failed to connect the server.")
							.setPositiveButton("OK",null)
							.show();
						}
					}
				}else{
						new AlertDialog.Builder(getActivity())
						.setTitle("Web Link")
						.setMessage("No link available for further detail" )
						.setPositiveButton("OK",null)
						.show();
				}
			}
		});
       return root;
    }
    
    
    @Override
	public void onResume() {
    	super.onResume();
    	// Undoes the disabling done in the slide image's click handler, once the menu activity has
    	// returned to this screen.
    	slideImage.setEnabled(true);
    	
	}
    /** Returns all news events stored in the local database; an empty placeholder item if there are none. */
    private ArrayList<NewsEvent> getNewsEvent(String where)
	{
    	SQLiteDatabase db = kac.getDB();
		
    	ArrayList<NewsEvent> _newsevent = new ArrayList<NewsEvent>();
		
		// Reads every row of NewsEvent with no selection, ordering or limit.
		Cursor c = db.query("NewsEvent", null, null, null, null, null, null);

		if(c!=null)
		{
				if(c.getCount() > 0)
				{
					c.moveToFirst();
					
					while(!c.isAfterLast())
					{
						NewsEvent mynews = new NewsEvent();
						
						mynews.setId(c.getInt(c.getColumnIndex("newseventid")));
						mynews.setName(c.getString(c.getColumnIndex("name")));
						mynews.setDetail(c.getString(c.getColumnIndex("detail")));
						mynews.setWebLink(c.getString(c.getColumnIndex("weblink")));
						// News rows take their date from event_date, while health tips use
						// publish_date.
						mynews.setDate(c.getString(c.getColumnIndex("event_date")));
						_newsevent.add(mynews);
						
						c.moveToNext();
					}
				}else{
					// A single blank NewsEvent stands in for an empty table, so the adapter always
					// has one row to draw.
					_newsevent.add(new NewsEvent());
				}
		}else{
			_newsevent.add(new NewsEvent());
		}
		c.close();
		return _newsevent;
	}
    
    /**
     * Mirrors getNewsEvent for the HealthTip table. It returns every row as a HealthTipitem, or
     * one blank item when the table has no rows.
     */
    private ArrayList<HealthTipitem> getHealthTips(String where)
   	{
       	SQLiteDatabase db = kac.getDB();
   		
       	ArrayList<HealthTipitem> _healthtips = new ArrayList<HealthTipitem>(); 
   		
   		Cursor c = db.query("HealthTip", null, null, null, null, null, null);

   		if(c!=null)
   		{
   				if(c.getCount() > 0)
   				{
   					c.moveToFirst();
   					
   					while(!c.isAfterLast())
   					{
   						HealthTipitem myhealthtips = new HealthTipitem();
   						
   						myhealthtips.setId(c.getInt(c.getColumnIndex("healthtipid")));
   						myhealthtips.setName(c.getString(c.getColumnIndex("name")));
   						myhealthtips.setDetail(c.getString(c.getColumnIndex("detail")));
   						myhealthtips.setWebLink(c.getString(c.getColumnIndex("weblink")));
   						myhealthtips.setDate(c.getString(c.getColumnIndex("publish_date")));
   						
   						_healthtips.add(myhealthtips);
   						
   						c.moveToNext();
   					}
   				}else{
   					_healthtips.add(new HealthTipitem());
   				}
   		}else{
   			_healthtips.add(new HealthTipitem());
   		}
   		c.close();
   		return _healthtips;
   	}
    
    
    /**
     * Hosts WebViewClientInternationalSlide for SlidingNews mode. It is static so the system can
     * create it as an activity without an outer fragment. Both the news and the health item go
     * into the bundle from the outer class's static fields, and the "Webview" kind tells the
     * fragment which one to use.
     */
    public static class WebviewFragmentActivity extends FragmentActivity {

		@Override
		protected void onCreate(Bundle arg0) {
			super.onCreate(arg0);
			setContentView(R.layout.hospitalfragmentactivity);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			Fragment fragment = new WebViewClientInternationalSlide();
			Bundle bundle = new Bundle();
			bundle.putSerializable("WebviewInternational",obj_news);
			// This value is replaced two lines below by the kind taken from the intent, so a
			// health tip launch ends up with "HealthTips".
			bundle.putString("Webview", "NewsFeed");
			bundle.putSerializable("WebviewInternational_Health",obj_health);
			bundle.putString("Webview", getIntent().getStringExtra("Webview")); // the kind tapped: NewsFeed or HealthTips
			fragment.setArguments(bundle);
			fragmentTransaction.add(R.id.frgamentactivity_container, fragment);
			if (arg0 == null) // when restored, the fragment manager brings the fragment back itself
				fragmentTransaction.commit();
		}
 	 }
    
    
}
