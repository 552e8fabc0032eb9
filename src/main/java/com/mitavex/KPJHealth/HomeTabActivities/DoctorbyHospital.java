/*
 * Lists doctors from the local Doctor table in an expandable list, grouped by hospital or by
 * specialty depending on which header image was last tapped. Each rebuild runs the matching fill
 * method, which queries distinct group names and then the doctors per group, and wraps both in a
 * new adapter. The search box reruns the same rebuild with a cleaned filter on doctor names.
 * Tapping a doctor loads that doctor's full row and opens the map activity with it. When launched
 * as a tab, a left-to-right fling on a header swaps this fragment for the hospital list.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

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
public class DoctorbyHospital extends ExpandableListFragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener{

    /**
     * Swipe limits are compared against raw MotionEvent coordinates and fling velocity, so they
     * are in pixels and pixels per second, not dp.
     */
    private static final int SWIPE_MIN_DISTANCE = 50;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private Context context;
    Button back;
    ExpandableListView expListView;
    ImageView slideImage,tabImage,headerImage,headerImage2;

    public static final String ITEM_TITLE = "title";
    public static final String ITEM_CAPTION = "caption";
    String my_db;
    KPJApplicationController kac;

    View.OnTouchListener gestureListenerLeft;
    private GestureDetectorCompat gestureDetectorLeft;
    Fragment mFragment = this;
    String doctorButton;
    TextView txtSwipe;

    private ExpandableListAdapter adapter;
    List<String> listDataHeader;
    HashMap<String, List<String>> listDataChild;

    /**
     * Either "HOSPITAL" or "SPECIALTY"; it picks which fill method every rebuild and search uses,
     * so it must be set before the first fillDoctorList call.
     */
    private String doctor_list_type;
    private SearchView search;
    /**
     * Shared between the header touch listeners and the fling detector: a listener clears it,
     * feeds the event to the detector, then returns it, so only a fling that switched fragments
     * makes the listener consume the event.
     */
    private boolean cancel_touch_event;
    int clickCount;

    /**
     * Builds a two-entry map under the title and caption keys; each call returns a new map.
     */
    public Map<String, ?> createItem(String title, String caption) {
        Map<String, String> item = new HashMap<String, String>();
        item.put(ITEM_TITLE, title);
        item.put(ITEM_CAPTION, caption);
        return item;
    }

    /**
     * The "DoctorTab" argument is what onCreateView tests to enable swiping and hide the back
     * button.
     */
    public static Fragment newInstance(Context context) {
        DoctorbyHospital f = new DoctorbyHospital();
        Bundle args = new Bundle(); // shown as a tab, as the tab wrappers show it
        args.putString("DoctorButton", "DoctorTab");
        f.setArguments(args);
        return f;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent and replaces the passed container, so every
        // later findViewById and the returned view refer to this inflated tree.
        container = (ViewGroup)inflater.inflate(R.layout.doctorsearchnew2, null, false);
        context = getActivity();

        kac = (KPJApplicationController) getActivity()
                .getApplicationContext();

        Bundle data = getArguments();

        tabImage = (ImageView)container.findViewById(R.id.imageView1);
        headerImage = (ImageView)container.findViewById(R.id.imageView2);
        headerImage2 = (ImageView)container.findViewById(R.id.imageView3);

        back = (Button) container.findViewById(R.id.back_button);
        slideImage = (ImageView) container.findViewById(R.id.slide);

        txtSwipe = (TextView) container.findViewById(R.id.txtswipe);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        search = (SearchView) container.findViewById(R.id.search);
        // Searchable info comes from the hosting activity's component, so the SearchView follows
        // that activity's search configuration.
        search.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        search.setIconifiedByDefault(false);
        search.setOnQueryTextListener(this);
        search.setOnCloseListener(this);

        // getString returns null for a missing key, and the equals calls below dereference it, so
        // callers are expected to always set "DoctorButton".
        doctorButton = getArguments().getString("DoctorButton");

        headerImage.setImageResource(R.drawable.search_doctor_03);
        headerImage2.setImageResource(R.drawable.search_by_specialty04g);
        headerImage.setClickable(false);
        doctor_list_type = "HOSPITAL";

        // Only the tab launch gets swipe handling; other launch values keep the back button and
        // leave the headers without touch listeners.
        if (doctorButton.equals("DoctorTab")) {
            //swipe event setup
            gestureDetectorLeft = new GestureDetectorCompat(getActivity(),new MyGestureDetectorLeft());

            //touch listeners setup
            headerImage.setImageResource(R.drawable.search_doctor_03);
            headerImage2.setImageResource(R.drawable.search_by_specialty04g);
            headerImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    setCancelTouchEvent(false);
                    // The detector may call onFling during this call, which sets the flag that is
                    // returned right after.
                    gestureDetectorLeft.onTouchEvent(event);
                    kac.log("Header touch event in doctorbyhospital");
                    // Returning true after a successful fling stops the view from handling the
                    // event itself, so the tap-to-switch click does not also fire on the swipe
                    // that replaced the fragment.
                    return getCancelTouchEvent();
                }
            });
            headerImage2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    setCancelTouchEvent(false);
                    gestureDetectorLeft.onTouchEvent(event);
                    kac.log("Header touch event in doctorbyhospital");
                    return getCancelTouchEvent();
                }
            });
            back.setVisibility(View.GONE);
            //swipe instruction text
            txtSwipe.setText("Swipe right for Hospital List >>> ");

            txtSwipe.startAnimation(AnimationUtils.loadAnimation(context, R.anim.swipe_anim_left_to_right));

        }

        // Header image click events.........

        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override


            public void onClick(View view) {
                // Selecting hospital grouping disables this header and enables the other, so each
                // header can only be tapped while its mode is inactive.
                headerImage.setImageResource(R.drawable.search_doctor_03);
                headerImage2.setImageResource(R.drawable.search_by_specialty04g);
                doctor_list_type = "HOSPITAL";
                headerImage.setClickable(false);
                headerImage2.setClickable(true);

                // Rebuilds with an empty filter, so any text still in the search box is not
                // applied until the query changes again.
                fillDoctorList();



            }
        });




        headerImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                headerImage.setImageResource(R.drawable.search_doctor_03g);
                headerImage2.setImageResource(R.drawable.search_by_specialty04r);
                doctor_list_type = "SPECIALTY";
                headerImage2.setClickable(false);
                headerImage.setClickable(true);

                fillDoctorList();


            }
        });

        // The initial list uses the "HOSPITAL" mode set above.
        fillDoctorList();

         expListView = (ExpandableListView) container.findViewById(android.R.id.list);

             expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {



                    // Resolves the tapped doctor's name through the current header list and child
                    // map, which are replaced on every rebuild, so positions always refer to the
                    // adapter built from the same data.
                    onListChildClickEvent(listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition));

                    return false;
                }
            });


        //back button event
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "Register" closes the whole activity, "Doctor" pops the fragment back stack; any
                // other value, including the tab launch where the button is hidden, does nothing.
                if (doctorButton.equals("Register")){
                    getActivity().finish();

                }

                else if( doctorButton.equals("Doctor"))

                {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    fm.popBackStackImmediate();

                }



            }
        });

        //slide out button
        slideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //disable sliding button to prevent sliding twice
                slideImage.setEnabled(false);
                try {
                    kac.log("I am in sliding image");
                    // Converts 40 dp to pixels for the current screen; at a density of 2.0 this
                    // gives 80 px for the menu's horizontal offset.
                    int menuHorizOffset = (int) TypedValue.applyDimension(

                            TypedValue.COMPLEX_UNIT_DIP, 40,
                            getResources().getDisplayMetrics());

                    SlideoutActivity.prepare(getActivity(), R.id.imagelayout, menuHorizOffset);

                    startActivity(new Intent(getActivity(), MenuActivity.class));
                    kac.log("I am in sliding image after");
                    // Passing 0 for both animations suppresses the default activity transition so
                    // the slide-out menu supplies its own motion.
                    getActivity().overridePendingTransition(0, 0);
                } catch (Exception e) {
                    // On failure the button stays disabled until onResume re-enables it.
                    e.printStackTrace();
                }
            }
        });

        return container;
    }

    /**
     * Drops the adapter and clears the drawables and search background so the destroyed view tree
     * no longer holds image resources.
     */
    public void onDestroyView () {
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
     * Looks the doctor up by exact name with a bound parameter and reads only the first matching
     * row.
     */
    public void onListChildClickEvent(String doctorName){

        //queries the database for doctor information
        SQLiteDatabase db = kac.getDB();
        Cursor c = db.rawQuery("Select * from Doctor Where name = ?", new String[]{doctorName});
        DoctorItem mydoctors = new DoctorItem();


        // With no matching row the DoctorItem is sent with none of its fields set.
        if (c != null && c.getCount() > 0) {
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
        // Broadcasts count type 1 for each doctor opened.
        showSelectedCount(1);

        // Intent to open specific activity
        Intent intent = new Intent(getActivity(), StarredItemsActivity.MapFragmentActivity.class);

        //intent to pass the selected doctor
        intent.putExtra("FindDoctors", mydoctors);
        startActivity(intent);
    }

    //for swipe gesture event in the front tab
    class MyGestureDetectorLeft extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            kac.log("I am inside fling");

            try {




                // A vertical drift over 250 px rejects the fling; for example a swipe from y=100
                // to y=400 is ignored whatever its horizontal motion.
                if(Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH){
                    kac.log("I am wromg fling");
                    return false;
                }
                // right to left swipe
                else if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
                    kac.log("I am inside right to left");
                }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    kac.log("I am inside left  to right");
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Bundle bundlehospital = new Bundle();
                    bundlehospital.putString("HospitalButton", "HospitalTab");
                    Fragment fragment = new HospitalbyState();
                    fragment.setArguments(bundlehospital);
                    //replaces the current fragment with the new one with an argument
                    ft.replace(R.id.fragment_container, fragment);

                    //for nice transition
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    // Adding to the back stack lets the back key return to this doctor list.
                    ft.addToBackStack(null);
                    ft.commit();
                    setCancelTouchEvent(true);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return false;
        }
    }


    @Override
    public void onResume() {
        // Re-enables the slide button disabled in its click handler, so the menu can be opened
        // again after returning from it.
        super.onResume();



        //enables the slide out button
        slideImage.setEnabled(true);
    }

    /**
     * Start of search box coding from here ************************
     */

    @Override
    public boolean onClose() {

        // Returning false leaves the SearchView's default close handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Strips every character other than letters, digits, apostrophe, period and space, e.g.
        // "Dr. Lee-Ann!" becomes "Dr. LeeAnn".
        String newCleanText = newText.replaceAll("[^a-zA-Z0-9'. ]","");;
        // Doubles apostrophes so the text can sit inside a quoted SQL literal, e.g. "O'Neil"
        // becomes "O''Neil".
        newCleanText = newCleanText.replace("'","''");

        if( doctor_list_type.equals("HOSPITAL") ) {
            fill_DoctorHospitalList(newCleanText);
            adapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild);
            setListAdapter(adapter);
        } else {
            fill_DoctorSpecialtyList(newCleanText);
            adapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild);
            setListAdapter(adapter);
        }
        // Must run after the new adapter is set, since it reads the group count from that adapter.
        expandCollapseListViewSearched(newCleanText);

        // Returning false lets the SearchView also run its default handling of the text change.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        // Same cleaning and rebuild as onQueryTextChange, so submitting gives the same list as the
        // last typed text.
        String newCleanText = newText.replaceAll("[^a-zA-Z0-9'. ]","");;
        newCleanText = newCleanText.replace("'","''");

        if( doctor_list_type.equals("HOSPITAL") ) {
            fill_DoctorHospitalList(newCleanText);
            adapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild);
            setListAdapter(adapter);
        } else {
            fill_DoctorSpecialtyList(newCleanText);
            adapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild);
            setListAdapter(adapter);
        }
        expandCollapseListViewSearched(newCleanText);

        return false;
    }

    /**
     * Expands every group while a filter is typed so matches are visible at once, and collapses
     * them all when the text is emptied; zero groups leaves the list untouched.
     */
    private void expandCollapseListViewSearched(String newText) {
        boolean expand_group ;

        if( newText.length()>0 ){
            expand_group = true;
        } else {
            expand_group = false;
        }

        int group_count = adapter.getGroupCount();
        if ( group_count > 0) {
            for (int i = 0; i < group_count; i++) {
                if( expand_group ){
                    expListView.expandGroup( i );
                } else {
                    expListView.collapseGroup(i);
                }
            }
        }
    }
    /**
     * End of search box coding up to here ************************
     */

    private void fillDoctorList() {
        // An empty filter makes the query helpers omit their name condition, so all doctors are
        // listed.
        String newText = "";

        if(doctor_list_type.equals("HOSPITAL")) {
            fill_DoctorHospitalList( newText );

            adapter = new ExpandableListAdapter(getActivity(),listDataHeader,listDataChild);
            setListAdapter(adapter);
        } else {
            fill_DoctorSpecialtyList( newText );

            adapter = new ExpandableListAdapter(getActivity(),listDataHeader,listDataChild);
            setListAdapter(adapter);
        }
    }

    /**
     * Start of DoctorByHospital List Section from here ***********
     */
    private void fill_DoctorHospitalList(String newText) {
        // Both collections are replaced, not cleared, so an adapter built earlier keeps its own
        // lists.
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();
        String[] hospitalList = getHospital( newText );

        // Groups keep the query's alphabetical order, and DISTINCT in the query keeps each map key
        // unique.
        for( String hospitalItem : hospitalList ){
            listDataHeader.add( hospitalItem );
            List<String> listDoctor = new ArrayList<String>();
            listDoctor = getDoctorArray(newText,hospitalItem);
            listDataChild.put(hospitalItem, listDoctor);
        }
    }

    /**
     * With a filter, only hospitals that have at least one doctor whose name contains the text are
     * returned, e.g. "Tan" keeps only hospitals employing a matching doctor.
     */
    private String[] getHospital(String newText) {
        String[] retVal = new String[0];

        SQLiteDatabase db = kac.getDB();
        String WHERE_CONDITION = "";
        if( newText.length() > 0 ) {
            WHERE_CONDITION = "WHERE name like '%" + newText + "%' ";
        }
        String str_query = "Select DISTINCT hospitalname from Doctor " + WHERE_CONDITION + "ORDER BY hospitalname";
        Cursor c = db.rawQuery(str_query,null);
        int i = 0;

        if (c != null && c.getCount() > 0) {
            // The array is sized from the cursor count, so no rows leaves the empty array created
            // above.
            retVal = new String[c.getCount()];
            c.moveToFirst();
            while(!c.isAfterLast()){
                String s = c.getString(0);
                retVal[i++] = s;
                c.moveToNext();
            }
        }
        c.close();

        return retVal;
    }

    /**
     * The hospital name is bound as a parameter, while the filter text is placed inside the LIKE
     * pattern, so it must already have been cleaned and quote-escaped.
     */
    private List<String> getDoctorArray(String newText,String hospitalName){
        List<String> listDoctor = new ArrayList<String>();

        SQLiteDatabase db = kac.getDB();
        String WHERE_CONDITION = "";
        if( newText.length() > 0 ) {
            WHERE_CONDITION = "WHERE hospitalname = ? AND name like '%" + newText + "%' ";
        } else {
            WHERE_CONDITION = "WHERE hospitalname = ? ";
        }
        // Within one hospital the result is ordered by doctor name, which fixes the child order
        // the click handler indexes into.
        String str_query = "Select * from Doctor " + WHERE_CONDITION + "ORDER BY hospitalname, name";
        Cursor c = db.rawQuery(str_query, new String[]{String.valueOf(hospitalName)});

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while(!c.isAfterLast()){
                // Only the name column is kept; the click handler later looks the full row up
                // again by this name.
                listDoctor.add(c.getString(c.getColumnIndex("name")));
                c.moveToNext();
            }
        }
        c.close();

        return listDoctor;
    }
    /**
     * End of Hospital List section up to here ********************
     */

    /**
     * Start of Specialty List section from here ****************
     */

    private void fill_DoctorSpecialtyList(String newText) {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();
        String[] specialtyList = getSpecialty( newText );

        for( String specialtyItem: specialtyList ){
            listDataHeader.add( specialtyItem );
            List<String> listDoctor = new ArrayList<String>();
            listDoctor = getSpecialtyDoctorArray(newText, specialtyItem);
            listDataChild.put(specialtyItem, listDoctor);
        }
    }

    /**
     * As with hospitals, a filter keeps only specialties that have a doctor whose name contains
     * the text, sorted by specialty name.
     */
    private String[] getSpecialty( String newText ){
        String[] retVal = new String[0];

        SQLiteDatabase db = kac.getDB();
        String WHERE_CONDITION = "";
        if( newText.length() > 0 ) {
            WHERE_CONDITION = "WHERE name like '%" + newText + "%' ";
        }
        String str_query = "Select DISTINCT specialtyname from Doctor " + WHERE_CONDITION + "ORDER BY specialtyname";
        Cursor c = db.rawQuery(str_query,null);
        int i = 0;
        if (c != null && c.getCount() > 0) {
            retVal = new String[c.getCount()];
            c.moveToFirst();
            while(!c.isAfterLast()){
                String s = c.getString(0);
                retVal[i++] = s;
                c.moveToNext();
            }
        }
        c.close();

        return retVal;
    }

    /**
     * The specialty name is bound while the cleaned filter is embedded in the LIKE pattern;
     * doctors come back sorted by name.
     */
    private List<String> getSpecialtyDoctorArray(String newText,String specialtyName){
        List<String> listDoctor = new ArrayList<String>();

        SQLiteDatabase db = kac.getDB();
        String WHERE_CONDITION = "";
        if( newText.length() > 0 ) {
            WHERE_CONDITION = "WHERE specialtyname = ? AND name like '%" + newText + "%' ";
        } else {
            WHERE_CONDITION = "WHERE specialtyname = ? ";
        }
        String str_query = "Select * from Doctor " + WHERE_CONDITION + "ORDER BY specialtyname, name";
        Cursor c = db.rawQuery(str_query, new String[]{String.valueOf(specialtyName)});

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            while(!c.isAfterLast()){
                listDoctor.add(c.getString(c.getColumnIndex("name")));
                c.moveToNext();
            }
        }
        c.close();

        return listDoctor;
    }
    /**
     * End of Specialty List Section up to here ******************
     */

    public void showSelectedCount(int countType) {
        // Sends the count type as an extra on a custom action through the activity context, so any
        // receiver registered for that action gets it.
        Intent i = new Intent();
        i.setAction("com.mitavex.kpjhealth.intent.action.COUNT_INCREASE");
        i.putExtra("CountType", countType);
        context.sendBroadcast(i);
    }

    /**
     * Set to false at the start of each header touch and to true only by a completed left-to-right
     * fling.
     */
    public void setCancelTouchEvent(boolean m_cancel_touch_event) {
        cancel_touch_event = m_cancel_touch_event;
    }

    public boolean getCancelTouchEvent(){
        return cancel_touch_event;
    }
}
