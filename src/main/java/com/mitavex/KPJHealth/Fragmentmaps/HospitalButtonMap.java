/*
 * Shows the hospitals stored in the local SQLite "Hospital" table as pins on a Google map, with a
 * popup per pin for driving directions, calling, emailing and toggling a favourite flag. The
 * hospital list is loaded in onActivityCreated, ordered by distance. onResume, once Play Services
 * and a network are available, gets the map, adds one marker per list entry titled with its list
 * index, and installs an info window adapter that reads that index back to fill the popup. The
 * direction button stores both endpoints in fields before GetRouteTask fetches the route in the
 * background and draws it as a polyline. Swiping left on the header opens the state-based hospital
 * list, and onDestroyView clears the map, route and view references so the next view starts over.
 */
package com.mitavex.KPJHealth.Fragmentmaps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitavex.KPJHealth.HomeTabActivities.HomeScreenActivity;
import com.mitavex.KPJHealth.HomeTabActivities.HospitalbyState;
import com.mitavex.KPJHealth.Items.HospitalItem;
import com.mitavex.KPJHealth.KPJApplicationController;
import com.mitavex.KPJHealth.R;
import com.mitavex.KPJHealth.slideout.MenuActivity;
import com.mitavex.KPJHealth.slideout.SlideoutActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.w3c.dom.Document;

/**
 * The hosting activity's application context must be a KPJApplicationController, because
 * onActivityCreated casts it and most methods log or read the database through it.
 */
public class HospitalButtonMap extends Fragment implements GoogleMap.OnInfoWindowClickListener
{
	/**
	 * Null until onResume finds Play Services and a network, and set back to null in
	 * onDestroyView; while it is non-null, later resumes skip adding markers again.
	 */
	private GoogleMap map;
	private TextView infoTitle;
	HospitalItem myhospitals;
	private UiSettings mUiSettings;
	private ImageView infoFavStar;
	private SupportMapFragment fragment;	
	private TextView infoAddress,
			 infoCity,
			 infoState,
			 infoLatitude;
	private ImageView infoImage;
    private View infoWindow; 
    private Button email,direction,call;
    /**
     * Created again on each direction touch; GetRouteTask uses it both to fetch the route off the
     * main thread and to parse it in onPostExecute.
     */
    GMapV2GetRouteDirection v2GetRouteDirection;
    /**
     * Written on the main thread just before GetRouteTask.execute and read in doInBackground, so
     * they must be set before the task starts.
     */
    LatLng fromPosition,toPosition;
    private GestureDetectorCompat gestureDetectorLeft;
    View.OnTouchListener gestureListenerLeft;
	/**
	 * Snapshot taken once in addOverlays; the direction button works only while it is non-null.
	 */
	Location currentLocation;
	ImageView headerImage;
	Button back_button;
	/**
	 * rectLine, directionPoint and poly hold the route currently drawn; each GetRouteTask result
	 * replaces them, so at most one route polyline is on the map.
	 */
	PolylineOptions rectLine;
	ArrayList<LatLng> directionPoint;
	MapWrapperLayout mapWrapperLayout;
	KPJApplicationController kac;
	ImageView slideImage;
	Polyline poly=null;
    /**
     * Swipe limits used by onFling, in pixels for the distances and pixels per second for the
     * velocity.
     */
    private static final int SWIPE_MIN_DISTANCE = 50;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Mirrors the stored favourite flag of the hospital in the open popup; the star listener reads
	 * it only to choose the dialog text.
	 */
	boolean isfavourite;
	int index=0;
	 TextView txtSwipe;
	 String MapType = "";
	 /**
	  * Delay in milliseconds before the first-run tutorial overlay appears.
	  */
	 private final int SPLASH_DISPLAY_LENGTH = 2000;
	 RelativeLayout relativeLayout;
	 boolean firstrun;
	 ImageView image;
	 /**
	  * Hospital of the most recently rendered popup; the button listeners read this field when
	  * touched, not a copy taken when they were attached.
	  */
	 HospitalItem hospital;
	 
	 String emergencynumber;
	 /**
	  * Entry i matches the marker titled "i", so the order set here must not change while markers
	  * are on the map.
	  */
	 private ArrayList<HospitalItem> hospitalarrayList = new ArrayList<HospitalItem>();
	 public static Fragment newInstance(Context context) {
		 HospitalButtonMap f = new HospitalButtonMap();
	        return f;
	  }
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) 
	    {	
		 	Log.v("USER_TAG", "i am in onCreateView - nearbysearchMap");
	        return inflater.inflate(R.layout.clickmap, container, false);
	    }

	 @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);

			// Loaded before any map work so that addOverlays and the popup's index lookups have
			// data.
			kac = (KPJApplicationController) getActivity().getApplicationContext();
			hospitalarrayList=gethospitals(null);	        
	        FragmentManager fm = getChildFragmentManager();
	      
	        
	        // The map fragment lives in the child fragment manager; if the layout does not supply
	        // one, it is created at the end of this method.
	        fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
	        headerImage=(ImageView)getView().findViewById(R.id.imageView2);
	        back_button=(Button)getView().findViewById(R.id.back_button);
	        mapWrapperLayout=(MapWrapperLayout)getView().findViewById(R.id.map_wrapper);
	        slideImage=(ImageView)getView().findViewById(R.id.slide);
	        
	        headerImage.setImageResource(R.drawable.nearby_hospital_01);
	        
	    	txtSwipe=(TextView)getView().findViewById(R.id.txtswipe);
			txtSwipe.setText("<<< Swipe left for Hospital List");
			Animation	animation=AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.swipe_anim_right_to_left);
			txtSwipe.startAnimation(animation);
        	
	        slideImage.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // Disabled so a second tap cannot launch the menu twice; onResume enables it
	                // again on return.
	                slideImage.setEnabled(false);
	                try{
	                    // 40 dp converted to pixels, e.g. 80 px at a density of 2.0, and passed
	                    // with the root layout id to SlideoutActivity.prepare.
	                    int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
	                    SlideoutActivity.prepare(getActivity(), R.id.layout_gmap_root, width);
	                    startActivity(new Intent(getActivity(), MenuActivity.class));
	                    // Passing 0 and 0 turns off the default activity transition animation.
	                    getActivity().overridePendingTransition(0, 0);
	                }
	                catch(Exception ex){
	                	ex.printStackTrace();
	                }
	            }
	        });
	        
	        // Returning true consumes every touch, so the detector sees the full gesture from the
	        // down event and can report a fling.
	        headerImage.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					gestureDetectorLeft.onTouchEvent(event);
	   		 		kac.log("Header touch event in hospital buttom map");
					return true;
				}
			});
	 		// Assigned after the listener above, but touches arrive later on the main thread, so
	 		// the detector exists by then.
	 		gestureDetectorLeft = new GestureDetectorCompat(getActivity(), new MyGestureDetectorLeft());
	 		        back_button.setOnClickListener(new View.OnClickListener() {							
						@Override
						public void onClick(View v) {
	        	    	// Replaces this screen with the home screen and adds the change to the
	        	    	// back stack, so Back returns here.
	        	    	FragmentTransaction ft=getFragmentManager()
	        	    		.beginTransaction();									
	        				Fragment nextFrag = new HomeScreenActivity();
	        				ft.replace(R.id.fragment_container, nextFrag);
	        				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	        				ft.addToBackStack(null);
	        				ft.commit();
						}
	        	    });   
	        if (fragment == null) {
	            fragment = SupportMapFragment.newInstance();
	            fm.beginTransaction().replace(R.id.map, fragment).commit();
	        }
	    }
	 /**
	  * Finishes the whole hosting activity with a slide-out animation rather than popping a
	  * fragment.
	  */
	 public void popback(View v) {
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.pull_in_from_left, R.anim.pull_out_to_left);
		}
	 @Override
	    public void onResume() {
	        super.onResume();
			slideImage.setEnabled(true);

			Log.v("USER_TAG", "i am in onResume - FragmentA");

	        // The map APIs need Google Play Services; otherwise the library's error dialog is
	        // shown and any markers are cleared.
	        int status =  GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getBaseContext());
	        
	        // Showing status
	        if(status!=ConnectionResult.SUCCESS){ // Google Play Services are not available
	        	
	            int requestCode = 10;
	            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, getActivity(), requestCode);
	            dialog.show();
	            if(map!=null)
					map.clear();

	        }
	        else { 
	        	
	        	// Setup runs once per view: map stays non-null afterwards, so markers and the
	        	// tutorial check are not repeated on every resume.
	        	if(map==null)
	        	{
	        		if(kac.isNetworkAvailable())
	        		{
				            map = fragment.getMap();	
				            addOverlays();
				            map.setMyLocationEnabled(true);
				            mUiSettings = map.getUiSettings();
				            mUiSettings.setZoomControlsEnabled(true);		
				            showTutorialPage();
	        		}
	        		else
	        			new AlertDialog.Builder(getActivity()).setTitle( "No Internet Connection").setMessage("Failed to connect the server.").setPositiveButton("OK", null)
	    				.show();
		        }
	        }
	        
	        if(map!=null){
	        	// Re-initialised on every resume with the map and 59 dp converted to pixels.
	        	mapWrapperLayout.init(map,getPixelsFromDp(getActivity(), 59));
	        }
	        if (map != null) {
	        	map.setOnInfoWindowClickListener(null);
	            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
	                @Override
	                public View getInfoWindow(Marker marker) {
	                    return null;
	                }

	                @Override
	                public View getInfoContents(Marker marker) {
	                		// The popup is sized 310 by 140 dp, e.g. 465 by 210 px at a density of
	                		// 1.5.
	                		float scale = getResources().getDisplayMetrics().density;
							// A fresh view is inflated for each popup and the widget fields are
							// pointed at it, so the methods below fill the latest popup.
							infoWindow = getActivity().getLayoutInflater().inflate(R.layout.popupwindow, null);
	                         infoWindow.setLayoutParams(new ViewGroup.LayoutParams(
	                        		 (int)(310*scale),
	     	                         (int)(140*scale)
	     	                        ));
	                    	 
	                         infoTitle = (TextView) infoWindow.findViewById(R.id.balloon_item_title);
	                         infoAddress = (TextView) infoWindow.findViewById(R.id.balloon_item_snippet);
	                         infoCity = (TextView) infoWindow.findViewById(R.id.balloon_item_city); 
	                         infoState = (TextView) infoWindow.findViewById(R.id.balloon_item_state); 	                         
	                         infoLatitude = (TextView) infoWindow.findViewById(R.id.balloon_item_longitude);
	                         infoImage = (ImageView) infoWindow.findViewById(R.id.popup_image);
	                         infoFavStar = (ImageView) infoWindow.findViewById(R.id.imageView1);
	                         direction = (Button) infoWindow.findViewById(R.id.direction);
	                         call = (Button) infoWindow.findViewById(R.id.call);
	                         email = (Button) infoWindow.findViewById(R.id.email);	                         

	                         
	                         // Must run before getHospitalFavStatus, because that method reads the
	                         // hospital field set here.
	                         infoPopupDetail(marker);
	                         kac.log("I am inside gethospital favstatus");
	                         getHospitalFavStatus();
	                         mapWrapperLayout.setMarkerWithInfoWindow(marker,infoWindow);
	                         	                            	                         
	                    return infoWindow;
	                    
	                }

	            });
	        }
	     
	    }

	
	/**
	 * Reads the current GPS location, asks to enable GPS if it is off, then adds one marker per
	 * hospital. The first entry, the nearest by the distance ordering, gets a green pin and the
	 * camera at zoom 9; the others get red pins.
	 */
	private void addOverlays(){
		 currentLocation=kac.getCurrentGPSLocation();

	      LocationManager locationManager = 
          (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
      // Only a prompt: markers are still added whether or not the user turns GPS on.
      if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) 
		 showGPSDisabledAlerToUser();
	    if(hospitalarrayList.size() > 0)
	    {
	        for (int i=0;i< hospitalarrayList.size();i++) 
	        { 
	        	HospitalItem hospital=hospitalarrayList.get(i);
	        	BitmapDescriptor markerIcon ;
	        	if(i==0){
	        		markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.green_pin);
	        		LatLng srcLatLng=new LatLng(hospital.getLatitude(), hospital.getLongitude());
	        		 map.animateCamera(CameraUpdateFactory.newLatLngZoom(srcLatLng, 9));
	        	}
	        	else{
	        	 markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.red_pin);
	        		
	        	}
	        	// The title carries the list index for infoPopupDetail; an anchor of (0.5, 1.0)
	        	// puts the bottom centre of the pin on the hospital's position.
	        	map.addMarker(new MarkerOptions()
				.position(new LatLng(hospital.getLatitude(), hospital.getLongitude()))
				.title(Integer.toString(i)).anchor(0.5f, 1.0f).icon(markerIcon));
	        	
	        } 
	    }
	}

	/**
	 * Reads every row of the Hospital table, sorted ascending by its distance column, and copies
	 * each column onto a new HospitalItem. The column names must match the table, since
	 * getColumnIndex returns -1 for an unknown name and reading that index throws.
	 */
	private ArrayList<HospitalItem> gethospitals(String where)
	{
		 SQLiteDatabase db = kac.getDB();
		 ArrayList<HospitalItem> _hospitals = new ArrayList<HospitalItem>(); 
		 Cursor c = db.query("Hospital",null,null, null,null, null, "distance");
		  if ( c != null )
		  {
			  if ( c.getCount()>0 )
				 {	
				  
				  
				  	for ( c.moveToFirst();! c.isAfterLast();c.moveToNext() ) 
		            {
				  		 HospitalItem myhospitals = new HospitalItem();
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
			             myhospitals.setDistance(c.getDouble(c.getColumnIndex("distance"))) ;
			             myhospitals.setEmergencyphone(c.getString(c.getColumnIndex("emergency_phone")));
			             myhospitals.setCity(c.getString(c.getColumnIndex("city")));
			             
			             
		               _hospitals.add(myhospitals);
		            }
			  	}
				  else 
					  _hospitals.add(new HospitalItem("","No Hospitals found.","",""));
				  
		  	c.close();
		 }
		  return _hospitals;
	}
	/**
	 * Opens the system location settings screen; nothing here waits for the user's choice or
	 * re-checks GPS afterwards.
	 */
	public void showGPSDisabledAlerToUser(){
	    new AlertDialog.Builder(getActivity()).setTitle(
	            "Location Service").setMessage("GPS is disabled in your device. Would you like to enable it?")
	            .setPositiveButton("GPS Settings",
	                    new DialogInterface.OnClickListener(){
	                public void onClick(DialogInterface dialog, int id){
	                    Intent callGPSSettingIntent = new Intent(
	                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                    startActivity(callGPSSettingIntent);
	                }
	            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id){
	                    dialog.cancel();
	                }
	            }).show();
	}
	
	
	/**
	 * Not cancelable, so it closes only through its Ok button, whose listener does nothing beyond
	 * the default dismiss.
	 */
	private void showAlert(String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("Error");
		alert.setCancelable(false);
		alert.setMessage(message);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		});
		alert.show();
	}
	public void showEmergencyAlert(){
	    new AlertDialog.Builder(getActivity()).setTitle("Emergency Call")
	    .setMessage("Would you like to call Emergency number?")
	    .setPositiveButton("Call", new DialogInterface.OnClickListener(){
	                public void onClick(DialogInterface dialog, int id){
	                // ACTION_CALL starts the call directly and needs the CALL_PHONE permission, so
	                // this dialog is the only confirmation step.
	                Intent callIntent = new Intent(Intent.ACTION_CALL);
	                callIntent.setData(Uri.parse("tel:"+emergencynumber));
	                startActivity(callIntent);			
	                }
	            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id){
	                    dialog.cancel();
	                }
	            }).show();
	}

	/**
	 * Fills the popup for the hospital whose index is in the marker's title and attaches the
	 * button listeners. The listeners read the hospital field, which this method sets, so a later
	 * popup changes what an older popup's buttons act on.
	 */
	private void infoPopupDetail(final Marker marker)
	{   	
		
		// Every marker is added by addOverlays with an integer title, so this parse succeeds for
		// them; an index beyond the list leaves the popup unfilled.
		int hospIndex= Integer.parseInt(marker.getTitle());
		if(hospitalarrayList.size() > hospIndex)
		{			
			
			hospital=hospitalarrayList.get(hospIndex);
			
			 infoTitle.setText(hospital.getName());
	         infoAddress.setText(hospital.getAddress1());
	         // The trailing comma separates the city from the state shown next to it.
	         infoCity.setText(hospital.getCity()+",");
	         infoState.setText(hospital.getState());
	         infoLatitude.setText(hospital.getLatitude()+","+ hospital.getLongitude());
	         // The image is read from the controller's image directory by file name; decodeFile
	         // returns null for a missing or unreadable file, which falls back to the bundled
	         // drawable.
	         Bitmap bitmap = BitmapFactory.decodeFile(kac.getImagesLocation() + "/" + hospital.getImage_name());
	         if(bitmap==null)
				 bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading9);
	         
	         infoImage.setImageBitmap(bitmap);
	         
	         
	         //for direction

	         direction.setEnabled(true);
	         direction.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
	  kac.log("direction click");
	  if(currentLocation!=null)
	  {
	     // A view's touch listener runs only while the view is enabled, so disabling it on the
	     // first event stops the remaining events of the same gesture from starting more route
	     // requests.
	     direction.setEnabled(false);
		v2GetRouteDirection=new GMapV2GetRouteDirection();
        toPosition = new LatLng(hospital.getLatitude(), hospital.getLongitude());
        fromPosition=new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());		        
        GetRouteTask getRoute = new GetRouteTask();
        // The task runs asynchronously; the camera below moves at once while the route is still
        // loading.
        getRoute.execute();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
  	  builder.include(fromPosition);
  	  builder.include(toPosition);
		LatLngBounds bounds = builder.build();
  		// Frames both endpoints with 30 px of padding, e.g. the user and a hospital 20 km apart
  		// both end up on screen.
  		map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 30));
		// Hides the popup so the route drawn later is not covered.
		marker.hideInfoWindow();
	  }
	  else
		  showAlert("Current Location not available. ");
		// Returning false leaves the event to the button's own handling.
		return false;
				}
			});
	         
	         
			//for call
			call.setEnabled(true);
			call.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					kac.log("Enetring call function");
					call.setEnabled(false);
					new AlertDialog.Builder(getActivity()).setTitle(hospital.getName())
	                .setMessage("Would you like to call "+hospital.getName()+" number?")
	                .setPositiveButton("Call", new DialogInterface.OnClickListener(){
	                            public void onClick(DialogInterface dialog, int id){
	                            // The phone number is read when the user confirms, from whichever
	                            // hospital the field holds then.
	                            String num= hospital.getPhone();
	                            System.out.println("PHone num = "+num);
	                            Intent callIntent = new Intent(Intent.ACTION_CALL);
	                            callIntent.setData(Uri.parse("tel:"+num));
	                            startActivity(callIntent);			
	                            }
	                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int id){
	                                dialog.cancel();
	                            }
	                        }).show();
					
					
					return false;
				}
			});
	       
			//for Email
			email.setEnabled(true);
			email.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					kac.log("Enetring email function");
					email.setEnabled(false);
					// EXTRA_EMAIL expects an array of addresses, so the single address is wrapped
					// in one.
					String[] Email = {hospital.getEmail()};
					try {
						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);   
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,Email); 
					    	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Request for more information");    
					        // The message/rfc822 type narrows the chooser to apps that send email.
					        emailIntent.setType("message/rfc822");    
					    	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, " ");    
					        	    
					    	try {    
					    		startActivity(Intent.createChooser(emailIntent, "Send mail"));
					    		kac.log("Entering inside email");
					   		} 
					    	catch(ActivityNotFoundException ex) {    
					    		ex.printStackTrace();
	                		}
	                	} catch (Exception e) {
	                		e.printStackTrace();
	                		}
					
					return false;
				}
			});
	         
	       									
			infoFavStar.setEnabled(true);
			infoFavStar.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
				 	infoFavStar.setEnabled(false);
	   				final String hospitalName = hospital.getName();
	   			 	// Both dialogs call FavStarClick, which re-reads the stored flag and toggles
	   			 	// it, so this branch only chooses the wording.
	   			 	if(isfavourite)
	   				{
	   				new AlertDialog.Builder(getActivity()).setTitle(hospitalName)
			           	.setMessage("Already added ,Do you want to remove from starred items ?")
			           	.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			           		public void onClick(DialogInterface dialog, int id){
			           				FavStarClick();
			           			}
			           		}).setNegativeButton("Cancel", null)	
						.show();
				
	   			
	   				}
	   				else
	   				{
	   				new AlertDialog.Builder(getActivity()).setTitle(hospitalName)
			           	.setMessage("Do you want to add to starred items ?")
			           	.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			           		public void onClick(DialogInterface dialog, int id){
	 		           				FavStarClick();
			           			}
			           		}).setNegativeButton("Cancel", null)	
						.show();
	   				}
				return false;
				}
			});

		}
	}

			

	@Override
	public void onInfoWindowClick(Marker marker) {
		kac.log("I am in on infowindow click");
	}
	/**
	 * Looks up whether any row with the popup hospital's name has isfavourite stored as the text
	 * 'true', and paints the star and sets isfavourite to match. Rows are matched by name, not id,
	 * so hospitals sharing a name share the flag.
	 */
	private void getHospitalFavStatus()
	{
		boolean isfavorite=false;
		String hospitalName= hospital.getName();
		SQLiteDatabase db = kac.getDB();
		String WHERE_CONDITION = "name = ? and isfavourite='true'"; 
		Cursor c = db.query("Hospital",null,WHERE_CONDITION, new String[]{hospitalName},null, null, null, null);
		if ( c != null )
		{
			if ( c.getCount()>0 )
			{
				isfavorite	=	true;
			}
		}
		c.close();
		   kac.log("Isfavourite integer = "+isfavorite+" hospitalname "+hospitalName);
			if(isfavorite)
			{
				infoFavStar.setBackgroundResource(R.drawable.star_on);
				kac.log("background setting");
				isfavourite=true;
		   	}
			else
			{
				infoFavStar.setBackgroundResource(R.drawable.stargrey);
				isfavourite=false;	
			}
	}
	/**
	 * Re-reads the stored flag instead of trusting isfavourite, flips it for every row with this
	 * name, and repaints the star to the new state.
	 */
	public void FavStarClick()
	{
				SQLiteDatabase db = kac.getDB();
				boolean isfavorite=false;
				String hospitalName= hospital.getName();
				String WHERE_CONDITION = "name = ? and isfavourite='true'";
				Cursor c = db.query("Hospital",null,WHERE_CONDITION, new String[]{hospitalName},null, null, null, null);
				if ( c != null )
				{
					if ( c.getCount()>0 ) 
						isfavorite	=	true;		
				}
				c.close();
					if(isfavorite)
					{
						db.execSQL("UPDATE Hospital set isfavourite='false' where name= ?", new Object[]{hospitalName});
						infoFavStar.setBackgroundResource(R.drawable.stargrey);
						isfavourite=false;
				   	}
					else
					{
						db.execSQL("UPDATE Hospital set isfavourite='true' where name= ?", new Object[]{hospitalName});
						kac.log("Infofavstar click"+hospitalName);
						infoFavStar.setBackgroundResource(R.drawable.star_on);
						isfavourite=true;
					}
			

		}
	
	/**
	 * Adding 0.5 before the cast rounds to the nearest pixel, e.g. 59 dp at a density of 1.5 gives
	 * 88.5 + 0.5 = 89.
	 */
	public static int getPixelsFromDp(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * Shows a tutorial image over the map once per install, two seconds after the first map setup;
	 * tapping it hides the image rather than removing it.
	 */
	private void showTutorialPage()
	{	
		
	      relativeLayout =(RelativeLayout)getView().findViewById(R.id.layout_gmap_root);
	      try
	      {
	    			SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE); 
		    		firstrun = sharedPreferences.getBoolean("firstrun", true); 
			      if(firstrun){
			    	  // The flag is saved before the delayed overlay runs, so the tutorial does
			    	  // not come back even if the user leaves before it appears.
			    	  getActivity().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("firstrun", false).commit(); 
			    	  // show the tutorial overlay once, after a short delay
			    	  new Handler().postDelayed(new Runnable() { 
			    		  @Override
			    		  public void run() {
			    			  if (getActivity() == null) // the screen was left before the tutorial came
			    			  	return;
			    			  image=new ImageView(getActivity());
				    		  // An alpha of 200 out of 255 leaves the map faintly visible under
				    		  // the overlay.
				    		  image.setAlpha(200);
				    		  image.setImageResource(R.drawable.tutorialimage1x);
				    		  image.setOnClickListener(new View.OnClickListener() {
				    				
				    				@Override
				    				public void onClick(View v) {
				    					image.setVisibility(View.GONE);

				    				}
				    			});
				    		relativeLayout.addView(image);
				    		 } 
				    	  }, SPLASH_DISPLAY_LENGTH);
			    	  
			    	  
			    	 	
			      }
	      	}
	      catch(Exception ex){}
	     
	}
	
	@Override
	public void onPause()
	{   
		super.onPause();
		kac.log("I am in On pause - Nearbysearchmap");
	}
	
	 @Override
	    public void onDestroyView(){
	        super.onDestroyView();
	        kac.log("I am in Ondestroy method - direction");
	        // Must run before map is nulled, because stopService works only on a non-null map.
	        stopService();
	        map = null; // a new view has a new map: onResume sets it up again
	        if(infoWindow!=null)
	        {	infoWindow.invalidate();
	        	unbindDrawables(infoWindow);
	        }
	        
	        if(slideImage!=null)
	        	slideImage.setImageResource(0);
	        
	        if(image!=null)
	        	image.setImageResource(0);
	        if(hospitalarrayList!=null)
	        {
	        	kac.log("hospitalarrayList  cleared - directions");
	        		// onActivityCreated loads the list again when the view is recreated.
	        		hospitalarrayList = null;
	        }
	        if(headerImage!=null)
	        {
		    	kac.log("Headerimage  cleared - directions");
		    	headerImage.setImageResource(0);
	        }
	        
	        if(directionPoint!=null)
	        {
	        	kac.log("Directionpoint cleared - direction destroy method");
	        	directionPoint.clear();
	        	directionPoint=null;
	        }
	        
	        if(poly!=null)
			{
				kac.log("Poly line cleared - directions");
	     		   poly.remove();
				   poly = null;
			}
			if(rectLine!=null){
				rectLine.getPoints().clear();
				rectLine = null;
			}
	        
	        if(mapWrapperLayout!=null)
	        {
	        	mapWrapperLayout.clearFocus();
	        	  kac.log("Mapwrapperlayout cleared");
	        }
	        try
	        {
	        	 // Releases drawables and children of the whole root layout; any failure, e.g.
	        	 // when the activity is already gone, is ignored.
	        	 unbindDrawables(getActivity().findViewById(R.id.layout_gmap_root));
	        }
	        catch(Exception ex){}

	        System.gc();
	        Runtime.getRuntime().gc();     
	    }
	 
	 @Override
	    public void onLowMemory()
	    {
	    	super.onLowMemory();
	    	kac.log("I am in Onlow mwmory - directions");
	    }
	  /**
	   * Clears all markers, polylines and popups from the map, and turns off the my-location layer
	   * and zoom controls if the layer is on.
	   */
	  public void stopService()
	  {
		  if(map!=null)
		  {
			    map.clear();
			    if(map.isMyLocationEnabled())
			    {   kac.log("Map cleared in stop service");
			        map.setMyLocationEnabled(false);         
			        mUiSettings.setZoomControlsEnabled(false);
			    }
		  }
	  }
	 
	 /**
	  * Walks the view tree depth first, detaching each background drawable's callback so it no
	  * longer refers to its view, then removes each group's children. AdapterView subclasses throw
	  * UnsupportedOperationException from removeAllViews, which is caught so the walk continues.
	  */
	 private void unbindDrawables(View view) {
		    if (view.getBackground() != null) {
		      view.getBackground().setCallback(null);
		    }
		    if (view instanceof ViewGroup ) {
		      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
		        unbindDrawables(((ViewGroup) view).getChildAt(i));
		      }
		      try {
		          ((ViewGroup) view).removeAllViews();
		        } catch (UnsupportedOperationException e) {
		          // AdapterViews, 
		        }

		    }
		  
		}

	// To call Async Task
	   private class GetRouteTask extends AsyncTask<String, Void, String> {
  
        /**
         * A non-cancelable progress dialog that blocks the screen until onPostExecute dismisses it
         * on either outcome.
         */
        private ProgressDialog Dialog;
        Document document;
        /**
         * Stays empty unless a document arrives; onPostExecute tests this field, which holds the
         * same value as its result parameter.
         */
        String response = "";
        @Override
        protected void onPreExecute() {

        	Dialog = new ProgressDialog(getActivity());
        	Dialog.setMessage("Loading route...");
        	Dialog.setCancelable(false);
        	if(Dialog!=null)
        	Dialog.show();

        }

        @Override
        protected String doInBackground(String... urls) {
            //Get All Route values
			try {
				// Requests a driving route between the two positions set by the direction button.
				document = v2GetRouteDirection.getDocument(fromPosition, toPosition,
						"driving");
				
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
            
             if (document != null) // else the route timed out or no answer came
                 response = "Success";
            return response;

        }

        @Override
        protected void onPostExecute(String result) {
        	// The previous route is removed before a new one is drawn, even when this request
        	// fails.
        	if(rectLine!=null)
			{
				rectLine.getPoints().clear();
				rectLine=null;
			}
			if(directionPoint!=null)
			{
				directionPoint.clear();
				directionPoint=null;
			}
			
			if(poly!=null)
			{
				kac.log("Remove poly line");
	     		   poly.remove();
				   poly = null;
			}
			
            if(response.equalsIgnoreCase("Success")){

	            directionPoint = v2GetRouteDirection.getDirection(document);	           
	            rectLine = new PolylineOptions().width(8).color(Color.BLUE);
	            
	            try {
		            // PolylineOptions keeps its own list of the added points, so clearing
		            // directionPoint below does not remove them from the line.
		            for(int i = 0 ; i < directionPoint.size() ; i++) 
		            {          
		                	    rectLine.add(directionPoint.get(i));
		            }
				    
					if(directionPoint!=null)
					{
						kac.log("Remove directionpoints line");
			     		directionPoint.clear();   
					}
					if(poly!=null)
					{
						kac.log("Remove poly line");
			     		poly.remove(); 
					}
			        poly = map.addPolyline(rectLine);
	            } 
	            catch (Exception e) {
	                e.printStackTrace();
	            }
		            if(infoWindow!=null)
		            	infoWindow.invalidate();
		            if(mapWrapperLayout!=null)
		            	mapWrapperLayout.clearFocus();
	            }
            else
            {
            	showAlert("Unable to find the route");
            	kac.log("failure");
            }
            Dialog.dismiss();
        }
    }
	
	    /**
	     * Treats a fast leftward fling on the header as a request to open the hospital list by
	     * state. For example, a fling from x=300 to x=220 with 40 px of vertical drift and a
	     * horizontal velocity of -900 travels 80 px, more than 50, at a speed above 200, so
	     * HospitalbyState opens with "HospitalButton" set to "Hospital". Vertical drift over 250
	     * px rejects the fling, and a rightward fling does nothing.
	     */
	    class MyGestureDetectorLeft extends GestureDetector.SimpleOnGestureListener {
	    	 @Override
	 	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	 		    try {
	 	            // right to left swipe .. go to next page
	 		    	
	 	            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) 
	 	                return false;
	 	            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	 	            		kac.log("I am inside right to left");
			    			FragmentTransaction ft=getFragmentManager()
			     	    		.beginTransaction();									
		     				Bundle bundlehospital=new Bundle();
		     				bundlehospital.putString("HospitalButton", "Hospital");
		     				Fragment nextFrag = new HospitalbyState();
		     				nextFrag.setArguments(bundlehospital);
		     				ft.replace(R.id.fragment_container, nextFrag);
		     				  ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		     				  ft.addToBackStack(null);
		     				  ft.commit();
						}
	 	            
	 	            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
	 	            		// left to right swipe
 	            			Math.abs(velocityX);
	 	            }
	 		    }
	 		      catch(Exception ex){}
				// Always returns false, and any exception in the handler is swallowed, so the
				// fragment change above is the handler's only effect.
				return false;
	 		    }
	 }
	  
	
	
}
