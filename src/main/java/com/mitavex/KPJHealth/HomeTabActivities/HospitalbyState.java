/*
 * Lists hospitals from the local SQLite "Hospital" table grouped into one section per state,
 * narrows that list as the user types in the search view, and opens a map activity for the tapped
 * hospital. onCreateView and both query callbacks build a fresh adapter through
 * fill_StateHospitalList, which calls getStates once and then getHospitalArray for each state. The
 * "HospitalButton" argument decides which header image and fling listener are used, and flings
 * swap this fragment for a map or doctor fragment. Tapping the slide image disables it and opens
 * the menu activity, and onResume enables it again.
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
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.mitavex.KPJHealth.Fragmentmaps.FindHospitalMap;
import com.mitavex.KPJHealth.Fragmentmaps.NearbySearchMap;
import com.mitavex.KPJHealth.Fragmentmaps.HospitalButtonMap;
import com.mitavex.KPJHealth.Items.HospitalItem;
import com.mitavex.KPJHealth.KPJApplicationController;
import com.mitavex.KPJHealth.R;
import com.mitavex.KPJHealth.SectionAdapters.SeparatedListAdapter;
import com.mitavex.KPJHealth.slideout.MenuActivity;
import com.mitavex.KPJHealth.slideout.SlideoutActivity;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class HospitalbyState extends ListFragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
	 /**
	  * Map keys that createItem uses to store a title and a caption.
	  */
	 public static final String ITEM_TITLE = "title";
	    public static final String ITEM_CAPTION = "caption";
	    private Context context;
	    int index=0;
	    /**
	     * Returns a new HashMap holding exactly two entries, title under ITEM_TITLE and caption
	     * under ITEM_CAPTION; null values are stored as given.
	     */
	    public Map<String,?> createItem(String title, String caption) {
	        Map<String,String> item = new HashMap<String,String>();
	        item.put(ITEM_TITLE, title);
	        item.put(ITEM_CAPTION, caption);
	        return item;
	    }
	    Button back;
	    KPJApplicationController kac;
	    private SearchView search;
	    /**
	     * Replaced by a new instance on every query change or submit, so onListItemClick always
	     * reads from the adapter most recently set on the list.
	     */
	    private SeparatedListAdapter adapter;
	    ArrayAdapter<String> myAdapter;
	    ImageView slideImage,tabImage,headerImage;
	    Fragment mFragment = this;
	    private GestureDetectorCompat gestureDetectorLeft;
	    private GestureDetectorCompat gestureDetectorHospitalButton;
	    /**
	     * Only type gets the initialiser ""; doctorButton and my_db start as null.
	     */
	    String doctorButton,my_db,type = "";
	    TextView txtSwipe;
	    /**
	     * Returns a fragment with no arguments, but onCreateView reads "HospitalButton" from
	     * getArguments, so the caller must set that argument before the view is created.
	     */
	    public static Fragment newInstance(Context context) {
	    	HospitalbyState f = new HospitalbyState();
	        return f;
	    }
	    @SuppressLint("NewApi")
	    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        // With a null parent, the root element's layout params are not resolved against any
	        // container.
	        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.hospitalsearchnew, null);
	        // The application context is cast to the controller, which supplies the database and
	        // the log method used throughout this class.
	        kac=(KPJApplicationController)getActivity().getApplicationContext();
	        back=(Button)root.findViewById(R.id.back_button);
	        tabImage=(ImageView)root.findViewById(R.id.imageView1);
	        headerImage=(ImageView)root.findViewById(R.id.imageView2);
	        slideImage=(ImageView)root.findViewById(R.id.slide);
	        txtSwipe = (TextView)root.findViewById(R.id.txtswipe);
	        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		    search = (SearchView) root.findViewById(R.id.search);
			// Ties the search view to the searchable configuration of the hosting activity's
			// component.
			search.setSearchableInfo(searchManager .getSearchableInfo(getActivity().getComponentName()));
			search.setIconifiedByDefault(false);
			search.setOnQueryTextListener(this);
			search.setOnCloseListener(this);
			
			// An empty query means no filter in both getStates and getHospitalArray, so the first
			// fill lists every hospital.
			String Query = "";
			// The adapter must exist before filling, because fill_StateHospitalList adds its
			// sections to this field.
			adapter = new SeparatedListAdapter(getActivity());
			fill_StateHospitalList(Query);
			setListAdapter(adapter);
			 // Both detectors are built, but the argument check below attaches at most one of them
			 // to the header.
			 gestureDetectorLeft = new GestureDetectorCompat(getActivity(), new MyGestureDetectorLeft());
			 gestureDetectorHospitalButton = new GestureDetectorCompat(getActivity(), new MyGestureDetectorHospital());
            
			 // "Hospital" wires the fling that opens HospitalButtonMap, and "HospitalTab" wires
			 // the doctor and nearby-map flings. Any other value leaves the header with no touch
			 // listener and the swipe text unchanged.
			 String hospitalButton =getArguments().getString("HospitalButton");
				if(hospitalButton.equals("Hospital")){
					headerImage.setImageResource(R.drawable.search_hospital_02);
					headerImage.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Returning true consumes every event, including the down event the
							// detector needs before it can recognise a later fling.
							gestureDetectorHospitalButton.onTouchEvent(event);
							kac.log("Header touch event in hospitsal by stata");
							return true;
						}
					});
					txtSwipe.setText("Swipe Right for Hospital Map >>>");
					txtSwipe.startAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.swipe_anim_left_to_right));
				}
				else if(hospitalButton.equals("HospitalTab")){
					headerImage.setImageResource(R.drawable.search_hospital_header);
					headerImage.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							gestureDetectorLeft.onTouchEvent(event);
							kac.log("Header touch event");
							return true;
						}
					});
					
					txtSwipe.setText("<<< Swipe left for Doctor List");
					txtSwipe.startAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.swipe_anim_right_to_left));
				}
				back.setVisibility(View.GONE);
				slideImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Disabled at once so repeated taps cannot start the menu activity twice;
						// onResume enables it again.
						slideImage.setEnabled(false);
						
						try{
						// Converts 40 dp to pixels for the current screen, e.g. 80 px at density
						// 2.0, and passes that width with the imagelayout id to
						// SlideoutActivity.prepare before the menu starts.
						int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
						   
						SlideoutActivity.prepare(getActivity(), R.id.imagelayout, width);
						   startActivity(new Intent(getActivity(), MenuActivity.class));
						   // Zero animation ids suppress the default activity transition.
						   getActivity().overridePendingTransition(0, 0);
						   
						}catch(Exception e){
							e.printStackTrace();
						}
						   
				}
				});
			return root;
			
	    }
	    @Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// The item at the clicked position is cast to String and used as the exact hospital
			// name to look up.
			String item = (String) adapter.getItem(position);
			
						SQLiteDatabase db = kac.getDB();
						  String WHERE_CONDITION = "name = ?";

						  // All columns are fetched; if several rows share the name, only the
						  // first is read.
						  Cursor c = db.query("Hospital", null,  WHERE_CONDITION, new String[] { String.valueOf(item) }, null, null, null, null);
						  HospitalItem myhospitals = new HospitalItem(context);
						  // If no row matches, the item is still sent, holding only what its
						  // constructor set.
						  if(c != null && c.getCount() > 0){
						   c.moveToFirst();
						   kac.log("image files = " + c.getString(c.getColumnIndex("image")));
						   myhospitals.setHospital_id(c.getInt(c.getColumnIndex("hospitalid")));
						   myhospitals.setName(c.getString(c.getColumnIndex("name")));
						   myhospitals.setImage(c.getString(c.getColumnIndex("image")));
						   myhospitals.setImage_name(c.getString(c.getColumnIndex("image_name")));
						   myhospitals.setState(c.getString(c.getColumnIndex("state")));
						   myhospitals.setCountry(c.getString(c.getColumnIndex("country")));
						   myhospitals.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
						   myhospitals.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
						   myhospitals.setAddress1(c.getString(c.getColumnIndex("address1")));
						   myhospitals.setAddress2(c.getString(c.getColumnIndex("address2")));
						   myhospitals.setPhone(c.getString(c.getColumnIndex("phone")));
						   myhospitals.setEmail(c.getString(c.getColumnIndex("email")));
						   myhospitals.setCity(c.getString(c.getColumnIndex("city")));
						 
						  }
						  c.close();
						  try{
						  Intent intent = new Intent(getActivity(), MapFragmentActivity.class);
					    	// putExtra has no Object overload, so HospitalItem must be
					    	// Serializable or Parcelable; the item travels under the key "Click".
					    	intent.putExtra("Click", myhospitals);
							startActivity(intent);
						  }catch(Exception e){
							  e.printStackTrace();
						  }
			super.onListItemClick(l, v, position, id);
		}
	    @Override
	    public void onResume(){
	    	super.onResume();
	    	// Re-enables the slide image that its click handler disabled before opening the menu.
	    	slideImage.setEnabled(true);
	    	
	    }
	    @Override
		public boolean onClose() {
			// Returning false lets the search view carry out its default close handling.
			return false;
		}
	    @Override
        public void onDestroyView() {
             // Drops the list adapter and clears image drawables so that no views or images are
             // held while the fragment has no view.
             super.onDestroyView();
               setListAdapter(null);
               headerImage.setImageResource(0);
               setListAdapter(null);
               search.setBackgroundResource(0);
               tabImage.setImageResource(0);
               slideImage.setImageResource(0);
               kac.log("Ondestroy method in hospital by state");
        }
	    @Override
		public boolean onQueryTextChange(String query) {
			// Each keystroke builds a whole new adapter instead of filtering in place; the text is
			// matched as a substring of hospital names.
			adapter = new SeparatedListAdapter(getActivity());
			fill_StateHospitalList(query);
			setListAdapter(adapter);
			return false;
		}
		@Override
		public boolean onQueryTextSubmit(String query) {
			// Submitting does the same rebuild as a text change.
			adapter = new SeparatedListAdapter(getActivity());
			fill_StateHospitalList(query);
			setListAdapter(adapter);
			return false;
		}
		/**
		 * Adds one section per state, with the state upper-cased as the header and the matching
		 * hospital names beneath it. E.g. with "Alpha General" in state "north" and "Beta Clinic"
		 * in state "south", the query "gen" yields a single section "NORTH" holding one name.
		 */
		private void fill_StateHospitalList(String qryString) {
		    String[] listfile_state = getStates(qryString);
		    for(String s : listfile_state) {
		        String[] temp_recent = getHospitalArray(qryString, s);
		        ArrayAdapter<String> listadapterstate = new ArrayAdapter<String>(getActivity(),R.layout.list_item, temp_recent);
		        adapter.addSection(s.toUpperCase(), listadapterstate);
		       
		    }
		}
		/**
		 * Returns the distinct states that have at least one hospital whose name contains the
		 * query, or an empty array if none do. The text is wrapped in %, so any % or _ the user
		 * types also acts as a LIKE wildcard.
		 */
		private String[] getStates(String qryString){
		    String[] listfile_state = new String[]{};
		    String WHERE_CONDITION;
		    String[] selectionArgs;
		    SQLiteDatabase db = kac.getDB();
		    if(qryString.equals("")){
		    	WHERE_CONDITION = null;
		    	selectionArgs = null;
		    }else{
		    	WHERE_CONDITION = "name like ?";
		    	selectionArgs = new String[] { "%" + qryString + "%" };
		    }
		    // distinct and groupBy "state" each collapse the result to one row per state; orderBy
		    // is null, so SQLite decides the section order.
		    Cursor c = db.query(true, "Hospital", new String[] { "state" }, WHERE_CONDITION, selectionArgs, "state", null, null, null);
		    if(c != null && c.getCount() > 0) {
		        int i = 0;
		        listfile_state = new String[c.getCount()];
		        c.moveToFirst();
		        while (!c.isAfterLast()) {
		            listfile_state[i] = c.getString(0);
		            i++;
		            c.moveToNext();
		        }
		    }
		    c.close();
		    return listfile_state;
		}

		/**
		 * Returns the names of hospitals in stateName, filtered by the same LIKE pattern as
		 * getStates, so every state listed there has at least one name here.
		 */
		private String[] getHospitalArray(String qryString,String stateName){
		    String[] hospitalsArray = new String[]{};
		    String WHERE_CONDITION;
		    String[] selectionArgs;
		    SQLiteDatabase db = kac.getDB();
		    if(qryString.equals("")){
		        WHERE_CONDITION = "state = ?";
		        selectionArgs = new String[] { String.valueOf(stateName) };
		    }
		    else{
		    	WHERE_CONDITION = "state = ? AND name like ?";
		    	selectionArgs = new String[] { String.valueOf(stateName), "%" + qryString + "%" };
		    }

		    // All columns are fetched, but only "name" is read into the array.
		    Cursor c = db.query("Hospital", null,  WHERE_CONDITION, selectionArgs, null, null, null, null);
		    if(c != null && c.getCount() > 0){
		        int i = 0;
		        hospitalsArray = new String[c.getCount()];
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
		  * Hosts a FindHospitalMap fragment in the frgamentactivity_container layout when the
		  * activity starts.
		  */
		 public static class MapFragmentActivity extends FragmentActivity{
				
				@Override
				protected void onCreate(Bundle arg0) {
					super.onCreate(arg0);
					setContentView(R.layout.hospitalfragmentactivity);
					FragmentManager fragmentManager = getSupportFragmentManager();
				    FragmentTransaction fragmentTransaction = fragmentManager
				    		.beginTransaction();
				    Fragment fragmeant = new FindHospitalMap();
				    fragmentTransaction.add(R.id.frgamentactivity_container, fragmeant);
				    if (arg0 == null) // when restored, the fragment manager brings the fragment back itself
				    	fragmentTransaction.commit();
				}
				
			}
		  /**
		   * Attached to the header in "Hospital" mode; only a left-to-right fling acts, replacing
		   * fragment_container with HospitalButtonMap and adding the change to the back stack.
		   */
		  class MyGestureDetectorHospital extends GestureDetector.SimpleOnGestureListener {
				
				
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					kac.log("I am inside fling");
					try{                        
						// A fling that drifts more than 250 px vertically is ignored. E.g. from
						// (100,300) to (400,320): dy is 20 and dx is 300, which exceeds 50, so it
						// opens the map if |velocityX| is above 200.
						if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
							kac.log("I am wromg fling");
						}else if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							kac.log("I am inside right to left");
							
						}else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							kac.log("I am inside left  to right");
							FragmentManager fm = getFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();
							
							Fragment fragment = new HospitalButtonMap();
							ft.replace(R.id.fragment_container,fragment);
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							ft.addToBackStack(null);
							ft.commit();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					return false;
				}

			}
		
		  /**
		   * Attached to the header in "HospitalTab" mode. A right-to-left fling opens
		   * DoctorbyHospital, and a left-to-right fling opens NearbySearchMap; both go on the back
		   * stack.
		   */
		  class MyGestureDetectorLeft extends GestureDetector.SimpleOnGestureListener {
				
				
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					kac.log("I am inside fling");
					try{                        
						if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
							kac.log("I am wromg fling");
						}else if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							kac.log("I am inside right to left");
							FragmentManager fm = getFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();
							// DoctorbyHospital receives "DoctorButton" set to "DoctorTab" as its
							// argument.
							Bundle bundle1 = new Bundle();
							bundle1.putString("DoctorButton", "DoctorTab");
							Fragment fragment = new DoctorbyHospital();
							fragment.setArguments(bundle1);
							ft.replace(R.id.fragment_container,fragment);
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							ft.addToBackStack(null);
							ft.commit();
							
						}else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							kac.log("I am inside left  to right");
							FragmentManager fm = getFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();
							Fragment fragment = new NearbySearchMap();
							ft.replace(R.id.fragment_container,fragment);
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							ft.addToBackStack(null);
							ft.commit();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					// The return value does not matter for the header, whose touch listener
					// returns true for every event anyway.
					return false;
				}

			}
		  /**
		   * The distances are raw MotionEvent pixels and the velocity is in pixels per second, not
		   * dp, so the physical swipe length needed depends on screen density.
		   */
		  private static final int SWIPE_MAX_OFF_PATH = 250;
			private static final int SWIPE_MIN_DISTANCE = 50;
			private static final int SWIPE_THRESHOLD_VELOCITY = 200;
}
