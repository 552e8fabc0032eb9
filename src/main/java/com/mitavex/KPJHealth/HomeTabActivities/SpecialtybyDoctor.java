/*
 * Shows doctors grouped by specialty in an expandable list, read from the app's SQLite Doctor
 * table and narrowed by a name substring typed into a SearchView. onCreateView wires the views,
 * sets the header according to the "DoctorButton" argument and builds the list through
 * fill_DoctorSpecialtyList. That method fills listDataHeader and listDataChild, which the adapter
 * and the child-click handler both read. Every query change or submit rebuilds both collections
 * and sets a new adapter. Tapping a doctor loads that doctor's row into a DoctorItem and starts
 * MapFragmentActivity, which shows DoctorDetails; in "DoctorTab" mode a left-to-right fling on the
 * header swaps in DoctorbyHospital.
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
import android.support.v4.view.GestureDetectorCompat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SearchView;

import com.mitavex.KPJHealth.Items.DoctorItem;
import com.mitavex.KPJHealth.KPJApplicationController;
import com.mitavex.KPJHealth.R;
import com.mitavex.KPJHealth.SectionAdapters.ExpandableListAdapter;
import com.mitavex.KPJHealth.slideout.MenuActivity;
import com.mitavex.KPJHealth.slideout.SlideoutActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class SpecialtybyDoctor extends ExpandableListFragment implements
SearchView.OnQueryTextListener, SearchView.OnCloseListener{
	/**
	 * Map keys used by createItem for the two entries it builds.
	 */
	public final static String ITEM_TITLE = "title";
	public final static String ITEM_CAPTION = "caption";
	Button back;
	ImageView headerImage;
	ImageView headerImage2;
	ImageView tabImage;
	ImageView slideImage;
	private SearchView search;
	
	String specialtyType;
	private Context context;
	
	private GestureDetectorCompat gestureDetectorLeft;
	/**
	 * MotionEvent coordinates are in pixels and fling velocity in pixels per second, so these
	 * limits are in the same units.
	 */
	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	Fragment mFragment = this;
	
	
	
	
	 private ExpandableListAdapter adapter;
	    ExpandableListView expListView;
	    /**
	     * Maps each specialty name in listDataHeader to its doctor names; both fields are replaced
	     * by fill_DoctorSpecialtyList, so an adapter built earlier keeps the old collections.
	     */
	    HashMap<String, List<String>> listDataChild;
	    List<String> listDataHeader;
	    KPJApplicationController kac;
	    String my_db;
	    
	    public Map<String, ?> createItem(String title, String caption) {
			Map<String, String> item = new HashMap<String, String>();
			item.put(ITEM_TITLE, title);
			item.put(ITEM_CAPTION, caption);
			return item;
		}
		
		/**
		 * The context is not used and no arguments are set; onCreateView needs a "DoctorButton"
		 * string in the arguments, so the caller must supply it through setArguments.
		 */
		public static Fragment newInstance(Context context) {
			SpecialtybyDoctor f = new SpecialtybyDoctor();

			return f;
		}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState){
		ViewGroup root = (ViewGroup) inflater.inflate( R.layout.specialtysearchnew2, null);
		
		kac = (KPJApplicationController) getActivity().getApplicationContext();
		back = (Button)root.findViewById(R.id.back_button);
		
		
		
		headerImage = (ImageView)root.findViewById(R.id.imageView2);
		headerImage2 = (ImageView)root.findViewById(R.id.imageView3);
		tabImage = (ImageView)root.findViewById(R.id.imageView1);
		slideImage = (ImageView) root.findViewById(R.id.slide);
		
		SearchManager searchManager = (SearchManager)getActivity().getSystemService(Context.SEARCH_SERVICE);
		search = (SearchView)root.findViewById(R.id.search);
		search.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
		search.setIconifiedByDefault(false);
		search.setOnQueryTextListener(this);
		search.setOnCloseListener(this);
		
		
		// Precondition: the arguments bundle holds a non-null "DoctorButton". Any value other than
		// "Doctor" or "DoctorTab" keeps the layout's default images and back button and installs
		// no swipe handling.
		String doctorButton = getArguments().getString("DoctorButton");
		
			if(doctorButton.equals("Doctor")){
				headerImage.setImageResource(R.drawable.search_doctor_03g);
				headerImage2.setImageResource(R.drawable.search_by_specialty04);
				back.setVisibility(View.GONE);
				
				
			}
			else if(doctorButton.equals("DoctorTab")){
				headerImage.setImageResource(R.drawable.search_doctor_03g);
				headerImage2.setImageResource(R.drawable.search_by_specialty);
				// The detector exists only in this branch, which is why the touch listeners that
				// feed it are installed only here.
				gestureDetectorLeft = new GestureDetectorCompat(getActivity(),new MyGestureDetectorLeft());
				headerImage.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						gestureDetectorLeft.onTouchEvent(event);
						kac.log("Header touch event");
						// Returning true consumes the down event, so the detector receives the
						// whole gesture it needs to recognise a fling.
						return true;
					}

				});
				headerImage2.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						gestureDetectorLeft.onTouchEvent(event);
						kac.log("Header touch event");
						return true;
					}
				});
				back.setVisibility(View.GONE);
				
			}
			
			
			headerImage.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
				}
				
			});
			

		// An empty query makes getSpecialty and getDoctorArray apply no name filter, so every
		// doctor is listed.
		String Query = "";
		fill_DoctorSpecialtyList(Query);

        adapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild);

        // setting list adapter
        setListAdapter(adapter);
        expListView = (ExpandableListView)root.findViewById(android.R.id.list);


        // Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                
                // The group position indexes listDataHeader, whose entry is the key into
                // listDataChild; the child position then picks the doctor name from that list.
                onListChildClickEvent(listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition));
                return false;
            }
        });
        slideImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled so repeated taps cannot start MenuActivity more than once; onResume
				// enables it again.
				slideImage.setEnabled(false);

				try {
					// Converts 40dp to pixels for the current screen, for example 80 px at a
					// density of 2.0.
					int width = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
									.getDisplayMetrics());
					SlideoutActivity.prepare(getActivity(), R.id.imagelayout,
							width);
					startActivity(new Intent(getActivity(), MenuActivity.class));
					// Passing 0 for both animations suppresses the default activity transition.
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
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		setListAdapter(null);
		
		headerImage.setImageResource(0);
		headerImage2.setImageResource(0);
		setListAdapter(null);
		search.setBackgroundResource(0);
		tabImage.setImageResource(0);
		slideImage.setImageResource(0);
	}
	
	/**
	 * Loads the doctor named by the tapped row and opens the details screen. If no row matches, an
	 * empty DoctorItem is still sent.
	 */
	public void onListChildClickEvent( String doctorName) {
		SQLiteDatabase db = kac.getDB();
		
		Cursor c = db.rawQuery("Select * from Doctor Where name = ?", new String[] { doctorName });
		DoctorItem mydoctors = new DoctorItem();
		if (c != null && c.getCount() > 0) {
			// Only the first row is read, so when several doctors share a name the first one
			// returned is shown.
			c.moveToFirst();
			mydoctors.setDoctorsid(c.getInt(c.getColumnIndex("doctorid")));
			mydoctors.setName(c.getString(c.getColumnIndex("name")));
			mydoctors.setImage(c.getString(c.getColumnIndex("image_name")));
            mydoctors.setImage_name(c.getString(c.getColumnIndex("image")));
            mydoctors.setEmail(c.getString(c.getColumnIndex("email")));
            mydoctors.setGender(c.getString(c.getColumnIndex("gender")));
            mydoctors.setPhone(c.getString(c.getColumnIndex("phone")));
            mydoctors.setQualification(c.getString(c.getColumnIndex("qualification")));
            mydoctors.setSpecialtyname(c.getString(c.getColumnIndex("specialtyname")));
            mydoctors.setHospitalname(c.getString(c.getColumnIndex("hospitalname")));
            mydoctors.setSpecialtyid(c.getInt(c.getColumnIndex("specialtyid")));
            mydoctors.setHospital_id(c.getInt(c.getColumnIndex("hospitalid")));
		}
		c.close();
		Intent intent = new Intent(getActivity(),
				MapFragmentActivity.class);
		// putExtra accepts this object only because DoctorItem is Serializable or Parcelable.
		intent.putExtra("FindDoctors", mydoctors);

		startActivity(intent);
		
		
	}
	
	/**
	 * Hosts DoctorDetails in frgamentactivity_container; it reads no extras itself.
	 */
	public static class MapFragmentActivity extends FragmentActivity {
		@Override
		protected void onCreate(Bundle arg0) {
			super.onCreate(arg0);

			setContentView(R.layout.hospitalfragmentactivity);

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();

			Fragment fragmeant = new DoctorDetails();

			fragmentTransaction.add(R.id.frgamentactivity_container,
					fragmeant);
			if (arg0 == null) // when restored, the fragment manager brings the fragment back itself
				fragmentTransaction.commit();
		}
	}
	
	//search event
    @Override
	public boolean onClose() {
		// Returning false keeps the SearchView's default close behaviour.
		return false;
	}

    @Override
	public boolean onQueryTextChange(String query) {
		// Runs on every keystroke, so each character typed triggers new database queries for all
		// specialties.
		fill_DoctorSpecialtyList(query);
		// A new adapter is needed because fill_DoctorSpecialtyList replaced the collections the
		// old adapter held.
		adapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild);
        setListAdapter(adapter);
		return false;
	}

    @Override
	public boolean onQueryTextSubmit(String query) {
        fill_DoctorSpecialtyList(query);
        adapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild);
        setListAdapter(adapter);
		return false;
	}
	  
    /**
     * Handles flings on the header images in "DoctorTab" mode; only a left-to-right swipe leads to
     * navigation.
     */
    class MyGestureDetectorLeft extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			kac.log("I am inside fling");
			try {
				// A fling that drifts more than 250 px vertically is rejected, whatever its
				// horizontal movement.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					kac.log("I am wromg fling");
					return false;
				}
				// Right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					kac.log("I am inside right to left");
					return false;
				}
				// Left to right swipe
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE	&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					kac.log("I am inside left  to right");
					
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					  Bundle bundle1 = new Bundle();
					  bundle1.putString("DoctorButton", "DoctorTab");
				    Fragment fragment = new DoctorbyHospital();
				    fragment.setArguments(bundle1);
				    ft.replace(R.id.fragment_container, fragment);
				    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				    // Adding to the back stack lets Back return to this fragment.
				    ft.addToBackStack(null);
				    ft.commit();
				   
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns false on every path, including after the fragment has been replaced.
			return false;
		}
    }
    
    /**
     * Rebuilds both collections from scratch. Headers and their child lists stay in step because
     * each specialty is added to both in the same iteration.
     */
    private void fill_DoctorSpecialtyList(String qryString){
    	listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();
    	
        String[] specialtyArray = getSpecialty(qryString);
        int i = 0;
    	for (String string : specialtyArray) {
    		listDataHeader.add(string);
 
    		List<String> listDoctor = new ArrayList<String>();
    		// The ArrayList created on the line above is replaced by the returned list.
    		listDoctor = getDoctorArray(qryString,string);
    		listDataChild.put(listDataHeader.get(i), listDoctor);
    		i++;
    	}
    	
    }

    /**
     * Returns distinct specialty names. With a query, only specialties that have a doctor whose
     * name contains the text are returned. If nothing matches, it returns an empty array.
     */
    private String[] getSpecialty (String qryString){

    	String[] mRetValue = new String[] {};

    	SQLiteDatabase db = kac.getDB();

    	String WHERE_CONDITION;
        String[] WHERE_ARGS;
        String[] DISTINCT = {"specialtyname"};
        String GROUP_BY = "specialtyname";
        String HAVING = null;
        String LIMIT = null;
        String ORDER_BY = null;

        if(qryString.equals("")){
        	WHERE_CONDITION = null;
        	WHERE_ARGS = null;
        }
        else {
        	WHERE_CONDITION = "name like ?";
        	// Wrapping the text in % makes LIKE match it anywhere in the name; SQLite's LIKE
        	// ignores case for ASCII letters.
        	WHERE_ARGS = new String[] { "%" + qryString + "%" };
        }

    	// DISTINCT and GROUP BY both make the names unique; with no ORDER BY, the order is
    	// whatever SQLite returns.
    	Cursor c = db.query(true, "Doctor", DISTINCT, WHERE_CONDITION, WHERE_ARGS, GROUP_BY, HAVING, ORDER_BY, LIMIT);

    	if(c != null && c.getCount() > 0) {

    		mRetValue = new String[c.getCount()];

            int i = 0;

            c.moveToFirst();

            while(!c.isAfterLast()){

	            // Index 0 is specialtyname, the only column selected.
	            mRetValue[i] = c.getString(0);
	            i++;
        	    c.moveToNext();
            }

    	}
        c.close();

        return mRetValue;
    }
    /**
     * Returns the names of doctors in one specialty, optionally narrowed by the same name filter
     * used in getSpecialty, so each group lists the doctors that made it appear.
     */
    private List<String> getDoctorArray (String qryString, String specialtyName){
    	List<String> listDoctor = new ArrayList<String>();
    	SQLiteDatabase db = kac.getDB();
    	String WHERE_CONDITION;
        String[] WHERE_ARGS;
        String[] DISTINCT = null;
        String GROUP_BY = null;
        String HAVING = null;
        String LIMIT = null;
        String ORDER_BY = null;

        if(qryString.equals("")){
        	WHERE_CONDITION = "specialtyname = ?";
        	WHERE_ARGS = new String[] { String.valueOf(specialtyName) };
        }
        else {
        	WHERE_CONDITION = "specialtyname = ? AND name like ?";
        	// For example, a query "ali" with specialty "Cardiology" gives the arguments
        	// {"Cardiology", "%ali%"}.
        	WHERE_ARGS = new String[] { String.valueOf(specialtyName), "%" + qryString + "%" };
        }
        // A null column list selects every column; only "name" is read below.
        Cursor c = db.query("Doctor", DISTINCT, WHERE_CONDITION, WHERE_ARGS, GROUP_BY, HAVING, ORDER_BY, LIMIT);
		if(c != null && c.getCount() > 0) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				//getting doctors 
				listDoctor.add(c.getString(c.getColumnIndex("name")));
				c.moveToNext();
			}
		}
		c.close(); 
    	return listDoctor;
    }
   
}
