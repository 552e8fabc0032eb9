/*
 * Shows a Google map for the hospital passed in the hosting activity's intent, with a tappable
 * popup offering driving directions, a phone call, an email and a starred-item toggle.
 * onActivityCreated reads that hospital and the Hospital table rows and wires the header buttons.
 * onResume then obtains the map once Play services and the network are available, places the
 * markers and installs an info-window adapter that rebuilds the popup and rebinds its buttons each
 * time it is shown. The favourite state is stored in the Hospital table's isfavourite text column
 * and mirrored in the isfavourite field. Routes are fetched by GetRouteTask, which replaces any
 * earlier polyline, and onDestroyView clears the map and releases views and drawables.
 */
package com.mitavex.KPJHealth.Fragmentmaps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * Implements the info-window click callback, but onResume sets that listener on the map to null,
 * so popup actions come from the touch listeners set in infoPopupDetail.
 */
public class FindHospitalMap extends Fragment 
implements GoogleMap.OnInfoWindowClickListener{
	private View infoWindow;
	private GoogleMap map;
    /**
     * Route polyline currently on the map, or null; GetRouteTask removes it before drawing a new
     * one and onDestroyView removes it at teardown.
     */
    Polyline poly = null;
    private Button direction;
    private Button call;
    private Button email;
    /**
     * Created anew on each direction tap and used by GetRouteTask both to fetch the route document
     * and to turn it into points.
     */
    GMapV2GetRouteDirection v2GetRouteDirection; 
    private SupportMapFragment fragment;
    private TextView infoAddress;
    private TextView infoCity;
    private TextView infoTitle;
    private TextView infoState;
    private TextView infoLatitude;
    private ImageView infoImage;
    private ImageView infoFavStar;
    ImageView image;
    int index=0;
    /**
     * Route end points, set on the main thread just before GetRouteTask runs and read in its
     * doInBackground.
     */
    LatLng fromPosition;
    LatLng toPosition;
    /**
     * Taken once in addOverlaysHospital; while it is null the direction button only shows an
     * alert.
     */
    Location currentLocation;
    /**
     * Mirror of the table's favourite flag for myhospitals, refreshed by getHospitalFavStatus and
     * FavStarClick; it picks which confirmation the star shows.
     */
    boolean isfavourite;
    private UiSettings mUiSettings;
    /**
     * The hospital passed in the activity intent under "Click"; every marker position and all
     * popup text come from it.
     */
    HospitalItem myhospitals;
    ArrayList<LatLng> directionPoint;
    PolylineOptions rectLine;
    String MapType="";
    /**
     * Delay in milliseconds before the first-run tutorial image is added.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2000;
    /**
     * Rows of the Hospital table ordered by distance; its size sets how many markers are added and
     * bounds the index parsed from a marker title. onDestroyView sets it to null.
     */
    private ArrayList<HospitalItem> hospitalarrayList= new ArrayList<HospitalItem>();
    boolean firstrun;
    String emergencynumber;
    KPJApplicationController kac;
    ImageView headerImage;
    ImageView slideImage;
    RelativeLayout relativeLayout;
    Button back_button;

    /**
     * Initialised with the map in onResume, then given each popup view together with its marker in
     * getInfoContents.
     */
    MapWrapperLayout mapWrapperLayout;
    /**
     * The fragment carries no arguments; the hospital to show is read later from the hosting
     * activity's intent.
     */
    public static Fragment newInstance(Context context) {
    	
    	FindHospitalMap f = new FindHospitalMap();
    	
    	

		return f;
    	
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                             Bundle savedInstanceState) {

    	Log.v("USER_TAG", "i am in onCreateView - FragmentA");

    	return inflater.inflate(R.layout.findhospitalmap, container, false);
    	}
   
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The hosting activity must be started with a Serializable HospitalItem under "Click";
		// addOverlaysHospital and the popup use it without a null check.
		myhospitals  = (HospitalItem) getActivity().getIntent().getExtras().getSerializable("Click");
		
		// kac must be assigned before gethospitals runs, because gethospitals opens its database.
		kac = (KPJApplicationController) getActivity().getApplicationContext();
		hospitalarrayList = gethospitals(null);
		FragmentManager fm = getChildFragmentManager();
	    
	    // The map is looked up as a child fragment; when the layout does not provide one, a new
	    // SupportMapFragment is committed into R.id.map further down.
	    fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
	    
	    headerImage = (ImageView) getView().findViewById(R.id.imageView2);
	    back_button = (Button) getView().findViewById(R.id.back_button);
	    slideImage = (ImageView) getView().findViewById(R.id.slide);
	    mapWrapperLayout=(MapWrapperLayout)getView().findViewById(R.id.map_wrapper);
	   
	    headerImage.setImageResource(R.drawable.nearby_hospitalnew);
	    back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	    slideImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				// Disabled so repeated taps cannot open the menu twice; onResume enables it again
				// when the fragment returns.
				slideImage.setEnabled(false);
				try {
					// 40 dp converted to pixels, e.g. 80 px at density 2.0, passed to
					// SlideoutActivity.prepare together with the root layout id.
					int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
					SlideoutActivity.prepare(getActivity(), R.id.layout_gmap_root, width);
					startActivity(new Intent(getActivity(), MenuActivity.class));
					// Zero for both animations suppresses the default activity transition.
					getActivity().overridePendingTransition(0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}		

		});
	    
	    if(fragment==null)
	    	
	    {
	    	fragment = SupportMapFragment.newInstance();
	    	fm.beginTransaction().replace(R.id.map, fragment).commit();	    	
	    }
	    
	
	}

    @Override
    public void onResume()
    {
    	super.onResume();
    	slideImage.setEnabled(true);
    	
    	Log.v("USER_TAG", "i am in onResume - FragmentA");
    	// Play services must be present before getMap is used; otherwise the platform error dialog
    	// is shown with request code 10 and any markers already on the map are cleared.
    	int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getBaseContext());
		 if (status!=ConnectionResult.SUCCESS) {
				
				int requestCode = 10;				 
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status,getActivity(), requestCode);				 
				dialog.show();
				
				if(map!=null)
				{
					 map.clear();
				}
				
				
			} 
		 else {
			 
			 // The map is set up only once per view, so later resumes reuse the existing markers.
			 // Without a network it stays null and the next resume tries again.
			 if (map == null) {
				 if(kac.isNetworkAvailable())
				 {
					map=  fragment.getMap();	
					// addOverlaysHospital draws on map, so it can only run after map has been
					// assigned.
					addOverlaysHospital(); 			
					map.setMyLocationEnabled(true);
					mUiSettings = map.getUiSettings();				
					mUiSettings.setZoomControlsEnabled(true);
			  	 
			 
				 }
				 else
				 {
					 new AlertDialog.Builder(getActivity())
				    .setTitle("No Internet Connection")
				    .setMessage("Failed to connect the server.")
				    .setPositiveButton("OK", null).show();
				 }
				 
			 }
		}
		
		 if (map!=null){
			 // 59 dp converted by getPixelsFromDp; at density 1.5 that is 59 × 1.5 + 0.5 = 89.0,
			 // giving 89 px.
			 mapWrapperLayout.init(map, getPixelsFromDp(getActivity(), 59));
		 }
		
		 if(map!=null)
		{
		
		 
		 // The popup's buttons get their own touch listeners instead of an info-window click
		 // listener.
		 map.setOnInfoWindowClickListener(null);
		 
		 map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
	// Use default InfoWindow frame
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	// Defines the contents of the InfoWindow
	@Override
	public View getInfoContents(Marker marker) {
		// A fresh popup is inflated each time it is shown, sized 310 × 140 dp (620 × 280 px at
		// density 2.0). The view fields below are repointed at it, so the touch listeners act on
		// the popup currently shown.
		final float scale = getResources().getDisplayMetrics().density;
		infoWindow = getActivity().getLayoutInflater().inflate(
				R.layout.popupwindow, null);
		infoWindow.setLayoutParams(new ViewGroup.LayoutParams(
				(int) (310 * scale), (int) (140 * scale)));
	
		
		infoTitle = (TextView) infoWindow
				.findViewById(R.id.balloon_item_title);
		infoAddress = (TextView) infoWindow
				.findViewById(R.id.balloon_item_snippet);
		infoCity = (TextView) infoWindow
				.findViewById(R.id.balloon_item_city);
		infoState = (TextView) infoWindow
				.findViewById(R.id.balloon_item_state);
		infoLatitude = (TextView) infoWindow
				.findViewById(R.id.balloon_item_longitude);
		infoImage = (ImageView) infoWindow.findViewById(R.id.popup_image);
		infoFavStar= (ImageView) infoWindow.findViewById(R.id.imageView1);
		direction = (Button) infoWindow.findViewById(R.id.direction);
		call = (Button) infoWindow.findViewById(R.id.call);
		email = (Button) infoWindow.findViewById(R.id.email);

		// Both calls use the views looked up above, so they must follow those lookups; the
		// finished view is then handed to mapWrapperLayout with its marker.
		infoPopupDetail(marker);
		getHospitalFavStatus();
		mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
		
		return infoWindow;
	}
});
}
	}
     /**
      * On the first run only, the preference is set to false at once and, after
      * SPLASH_DISPLAY_LENGTH ms, a semi-transparent tutorial image (alpha 200 of 255) is laid over
      * the root layout; tapping it hides it. Any exception is swallowed.
      */
     private void showTutorialPage() {
	relativeLayout = (RelativeLayout) getView().findViewById(R.id.layout_gmap_root);
	
	   
	    try {
	    firstrun=getActivity().getSharedPreferences("PREFERENCE",
			Context.MODE_PRIVATE).getBoolean("firstrun", true);	  
    	// The flag is written before the delay, so leaving the screen within those 2000 ms still
    	// counts as the tutorial having been shown.
    	if(firstrun){	
		getActivity().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
	       .edit().putBoolean("firstrun", false).commit();   
	 
		new Handler().postDelayed(new Runnable() {
		@Override

		public void run() {
				
			if (getActivity() == null) // the screen was left before the tutorial came
				return;
			image = new ImageView(getActivity());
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
	    } catch (Exception e) {
			}
}
	/**
	 * Reads the GPS fix held by the controller, warns without stopping when the GPS provider is
	 * off, then adds one red-pin marker per hospital row. Each marker is placed at myhospitals'
	 * coordinates and titled with its loop index as text, which infoPopupDetail parses back; the
	 * camera moves to that point at zoom 7.
	 */
	private void addOverlaysHospital() {

		currentLocation = kac.getCurrentGPSLocation();
		LocationManager	lm=(LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		boolean gpsStatus=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if(gpsStatus==false)
		
		{
			showGPSDisabledAlerToUser();
		}
		
		// When the table has no rows, gethospitals returns a placeholder row, so one marker is
		// still added in that case.
		if (hospitalarrayList.size() > 0) {
			for(int i=0;i<hospitalarrayList.size();i++){
			kac.log("Integer.toString(i)=" + Integer.toString(i));
			
			BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.red_pin);  
			
			
			LatLng srcLatLng = new LatLng(myhospitals.getLatitude(),	myhospitals.getLongitude());
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(srcLatLng, 7));
			map.addMarker(new MarkerOptions()
					.position(new LatLng(myhospitals.getLatitude(),
							myhospitals.getLongitude()))
					.title(Integer.toString(i))
					.anchor(0.5f, 1).icon(
						markerIcon));
		}
	
	}
	}
    
	
/**
 * Reads every Hospital row, nearest first by the distance column, into HospitalItem objects. When
 * the cursor has no rows, one placeholder item titled "No Hospitals found." is returned instead,
 * and a null cursor yields an empty list.
 */
private ArrayList<HospitalItem> gethospitals(String where )
    {
		SQLiteDatabase db= kac.getDB();
    
    	ArrayList<HospitalItem> _hospitals = new ArrayList<HospitalItem>();
    	
    	
    	// Passing null for the columns fetches every column, so each getColumnIndex below must
    	// name a column that exists in the table.
    	Cursor c= db.query("Hospital", null, null, null , null, null, "distance");
    	if (c != null) {
    		if (c.getCount() > 0) {
    			 c.moveToFirst();	 
 	    		while(!c.isAfterLast())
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
		        myhospitals.setDistance(c.getDouble(c.getColumnIndex("distance")));
		        myhospitals.setEmergencyphone(c.getString(c.getColumnIndex("emergency_phone")));
		        myhospitals.setCity(c.getString(c.getColumnIndex("city")));
				_hospitals.add(myhospitals);
		        c.moveToNext();
    	    		}
    		}
    		else
    		{
    			_hospitals.add(new HospitalItem("", "No Hospitals found.", "", ""));
    		}
    	    c.close();
    	}
		return _hospitals;
    	
    	
    }

/**
 * Offers to open the system location-source settings; Cancel only dismisses the dialog.
 */
public void showGPSDisabledAlerToUser(){
	new AlertDialog.Builder(getActivity())
     .setTitle("Location Service")
     .setMessage("GPS is disabled in your device. Would you like to enable it?")
     .setPositiveButton("GPS Settings",
    new DialogInterface.OnClickListener(){
     public void onClick(DialogInterface dialog, int which){
        Intent callGPSSettingIntent = new Intent(
          android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(callGPSSettingIntent);
      }
     }).setNegativeButton("Cancel",
       new DialogInterface.OnClickListener(){
        public void onClick(DialogInterface dialog, int which){
     dialog.cancel();
        }
     }).show();
    }

/**
 * Non-cancelable error dialog whose Ok button only closes it.
 */
private void showAlert(String message)
{
	AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
	alert.setTitle("Error");
	alert.setCancelable(false);
	alert.setMessage(message);
	alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
		}
	});

	alert.show();
}  

/**
 * After confirmation, dials emergencynumber with ACTION_CALL, which places the call directly and
 * needs the call-phone permission.
 */
public void showEmergencyAlert() {
	new AlertDialog.Builder(getActivity())
	     .setTitle("Emergency Call")
	     .setMessage("Would you like to call Emergency number?")
	     .setPositiveButton("Call",
	    new DialogInterface.OnClickListener(){
	     public void onClick(DialogInterface dialog, int which){
	    	 Intent callIntent = new Intent(Intent.ACTION_CALL);
		        callIntent.setData(Uri.parse("tel:" + emergencynumber));
		        startActivity(callIntent);
	      }
	     }).setNegativeButton("Cancel",
	       new DialogInterface.OnClickListener(){
	        public void onClick(DialogInterface dialog, int which){
	     dialog.cancel();
	        }
	     }).show();
	    }
/**
 * Fills the popup from myhospitals, then re-enables and rebinds its four controls, but only when
 * the index in the marker title falls inside hospitalarrayList. Each listener reacts to touch
 * events rather than clicks and returns false, so the event still reaches the view.
 */
private void infoPopupDetail(final Marker marker)
{
	
	// Titles are the loop indices set by addOverlaysHospital, e.g. "0", so the parse succeeds for
	// those markers.
	int hospIndex = Integer.parseInt(marker.getTitle());
	if (hospitalarrayList.size() > hospIndex) {		
		infoTitle.setText(myhospitals.getName());
		infoAddress.setText(myhospitals.getAddress1());
		infoCity.setText(myhospitals.getCity()+",");
		infoState.setText(myhospitals.getState());
		infoLatitude.setText(myhospitals.getLatitude() + "," + myhospitals.getLongitude());
		
		 // decodeFile returns null when the file under kac's image directory is missing or cannot
		 // be decoded; the loading9 drawable is shown in that case.
		 Bitmap bitmap = BitmapFactory.decodeFile(kac.getImagesLocation()
		 + "/" + myhospitals.getImage_name());
		 
		      if(bitmap == null){
		    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading9);
		   }
		      infoImage.setImageBitmap(bitmap);
		      
		      // Re-enabled on every popup build because a tap disables it.
		      direction.setEnabled(true);		      
		     direction.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					
											
					// A disabled view no longer passes touch events to its listener, so disabling
					// the button here lets only the first event of a gesture start a route task.
					if (currentLocation != null){ 
				
					 kac.log("direction click");		
					 direction.setEnabled(false);
					 v2GetRouteDirection = new GMapV2GetRouteDirection();

				     toPosition = new LatLng(myhospitals.getLatitude(),myhospitals.getLongitude());
					 fromPosition = new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude());

					 GetRouteTask getRoute = new GetRouteTask();
					 getRoute.execute();
					 LatLngBounds.Builder builder = new LatLngBounds.Builder();
			    	 builder.include(fromPosition);
			    	 builder.include(toPosition);
			    	 LatLngBounds bounds = builder.build();
					 // The camera frames both ends with 30 px padding while the route loads, and
					 // the popup closes so the line is visible.
					 map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 30));
					 marker.hideInfoWindow();
				
					}
					else if (event.getAction() == MotionEvent.ACTION_DOWN) // one alert for one tap
					{
						// The button stays enabled in this branch, so without the ACTION_DOWN test
						// the move and up events of the same tap would each open another alert.
						showAlert("Current Location not available. ");
						
					}
					return false;
				}
			});
		     
		      call.setEnabled(true);
		     
		      call.setOnTouchListener(new View.OnTouchListener(){
					@Override
				
					public boolean onTouch(View v, MotionEvent event) {
						kac.log("Enetring call function");
						// Disabled at once so the rest of the gesture opens no further dialogs;
						// the next popup build enables it again.
						call.setEnabled(false);
						new AlertDialog.Builder(getActivity())
					     .setTitle(myhospitals.getName())
					     .setMessage("Would you like to call "+ myhospitals.getName() + " number?")
					     .setPositiveButton("Call",
					    new DialogInterface.OnClickListener(){
					     public void onClick(DialogInterface dialog, int which){
					    	 
					    		 
					    		 // The number is read from myhospitals when Call is pressed.
					    		 String num = myhospitals.getPhone();
					    		 System.out.println("PHone num = "+num);
					    	 Intent callIntent = new Intent(Intent.ACTION_CALL);
					    	
					        callIntent.setData(Uri.parse("tel:" + num));
					        startActivity(callIntent);
					      }
					     }).setNegativeButton("Cancel",
					       new DialogInterface.OnClickListener(){
					        public void onClick(DialogInterface dialog, int which){
					     dialog.cancel();
					        }
					     }).show();	
						return false;
					}
					
				});
				
				
	     email.setEnabled(true);
				email.setOnTouchListener(new View.OnTouchListener() {		
					@Override
				
					public boolean onTouch(View v, MotionEvent event) {
						kac.log("Enetring email function");
						email.setEnabled(false);
						// A single-recipient array built from the hospital's email, sent with the
						// message/rfc822 type so that mail apps answer the chooser.
						String Email[] = new String[] { myhospitals.getEmail() };
						 try{
						            Intent emailIntent = new Intent(Intent.ACTION_SEND);	                  
	
						           
						            emailIntent.putExtra(Intent.EXTRA_EMAIL, Email);
						            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Request for more information");							   							   
	
						            emailIntent.setType("message/rfc822");
						            emailIntent.putExtra(Intent.EXTRA_TEXT, " ");   
						            try {
						                // If no app can handle the intent, the stack trace is only
						                // printed and no alert is shown.
						                startActivity(Intent.createChooser(emailIntent, "Send mail"));
						                kac.log("Entering inside email");
						             } catch (android.content.ActivityNotFoundException ex) {
						                 ex.printStackTrace();
						             }
						     }
						     catch (Exception e) {
						       e.printStackTrace();
						   }							
					return false;
					}
				});
				infoFavStar.setEnabled(true);
				infoFavStar.setOnTouchListener(new View.OnTouchListener() {
			
				@Override
				public boolean onTouch(View v, MotionEvent event) {
							
						// Disabled so one tap opens one dialog; it is enabled again when the popup
						// is rebuilt.
						infoFavStar.setEnabled(false);
			
						String hospitalName =	myhospitals.getName();
						// isfavourite was set by getHospitalFavStatus while this popup was built.
						// Both branches end in FavStarClick, which reads the table again before
						// toggling.
						if(isfavourite)
						{
							
							new AlertDialog.Builder(getActivity())
						     .setTitle(hospitalName)
						     .setMessage("Already added ,Do you want to remove from starred items ?")
						     .setPositiveButton("OK",
						    new DialogInterface.OnClickListener(){
						     public void onClick(DialogInterface dialog, int which){	
						    	 
						    	
						    	 FavStarClick();
						    	 
						    	
						    }
						     
						     }).setNegativeButton("Cancel", null).show();
						}
						else
						{
						new AlertDialog.Builder(getActivity())
					     .setTitle(hospitalName)
					     .setMessage("Do you want to add to starred items ?")
					     .setPositiveButton("OK",
					    new DialogInterface.OnClickListener(){
					     public void onClick(DialogInterface dialog, int which){					    	
					    FavStarClick();	
					    			    	
					    }
					     
					     }).setNegativeButton("Cancel", null).show();
					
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
	 * Checks whether any row with myhospitals' name has isfavourite stored as the text 'true',
	 * then shows star_on or stargrey and copies the result into isfavourite.
	 */
	private void getHospitalFavStatus()
    {
		boolean isfavorite=false;
		String hospitalName = myhospitals.getName();
		
		SQLiteDatabase db= kac.getDB();		
	
		String WHERE_CONDITION = "name = ? and isfavourite='true'";
	
		
	    // The name is passed as a bind argument, and the flag is compared as text, not as a
	    // boolean.
	    Cursor c= db.query("Hospital", null, WHERE_CONDITION, new String[] { String.valueOf(hospitalName) }, null, null, null,null);
	    if (c != null && c.getCount() > 0) {
	    	isfavorite=true;
	    }
	    c.close();
		kac.log("Isfavourite integer = " +	isfavorite + " hospitalname " + hospitalName );
		if(isfavorite)
			
		{
			infoFavStar.setBackgroundResource(R.drawable.star_on);
			kac.log("background setting");
			isfavourite = true;
		}
		else
		{
			infoFavStar.setBackgroundResource(R.drawable.stargrey);
			isfavourite = false;
		}
		
    }
	/**
	 * Toggles the favourite flag on every row with myhospitals' name, taking the current value
	 * from the table rather than from the field, then updates the star and isfavourite to match.
	 * For example, a row holding 'true' becomes 'false' and the star turns grey.
	 */
	public void FavStarClick()
	{				
		SQLiteDatabase db= kac.getDB();
		boolean isfavorite=false;
		String hospitalName =	myhospitals.getName();
		String WHERE_CONDITION = "name = ? and isfavourite='true'";
		Cursor c= db.query("Hospital", null, WHERE_CONDITION, new String[] { String.valueOf(hospitalName) }, null, null, null,null);
	    if (c != null && c.getCount() > 0) {
	    	isfavorite=true;
	    }
	    c.close();
		
		if(isfavorite){
		
		db.execSQL("UPDATE Hospital set isfavourite='false' where name= ?",
						new Object[] { String.valueOf(hospitalName) });			
			infoFavStar.setBackgroundResource(R.drawable.stargrey);				
			isfavourite = false;
		}
		else{
			db.execSQL("UPDATE Hospital set isfavourite='true' where name= ?",
					new Object[] { String.valueOf(hospitalName) });
			kac.log("Infofavstar click" + hospitalName);
			infoFavStar.setBackgroundResource(R.drawable.star_on);	
			isfavourite = true;
		}		
	}
	 /**
	  * Adding 0.5 before truncating rounds to the nearest pixel; for example, 10 dp at density
	  * 0.75 gives 7.5 + 0.5 = 8.0, so 8 px.
	  */
	 public static int getPixelsFromDp(Context context, float dp) {
	       final float scale = context.getResources().getDisplayMetrics().density;
	       return (int) (dp * scale + 0.5f);
	   }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		kac.log("I am in Ondestroy method - direction");
		stopService();  
	
		if(infoWindow!=null)
		{
			infoWindow.invalidate();
		}
		
		if(slideImage!=null)
		{
			slideImage.setImageResource(0);
		}
		if(image!=null)
		{
			image.setImageResource(0);
		}
        
		// onActivityCreated assigns a new list whenever the view is built again.
		if (hospitalarrayList != null) {
			kac.log("hospitalarrayList  cleared - directions");
			hospitalarrayList = null;
		} 
		if (headerImage != null) {
			kac.log("Headerimage  cleared - directions");
			headerImage.setImageResource(0);
		}
		if (rectLine != null) {
			rectLine.getPoints().clear();
			rectLine = null;
		}
		
		if (directionPoint != null) {
			kac.log("Directionpoint cleared - direction destroy method");
			directionPoint.clear();
			directionPoint = null;
		}		
		if (poly != null) {
			kac.log("Poly line cleared - directions");
			poly.remove();
			poly = null;
		}
	
		if(mapWrapperLayout!=null)
		{
			mapWrapperLayout.clearFocus();
			kac.log("Mapwrapperlayout cleared");
		}
		// Exceptions are swallowed here, for example when infoWindow was never built and is null.
		try {
			unbindDrawables(getActivity().findViewById(R.id.layout_gmap_root));
			unbindDrawables(infoWindow);
		} catch (Exception e) {
		}
         	
		System.gc();
		Runtime.getRuntime().gc();
		
		
		
	}

	
	@Override
	public void onLowMemory() {
		super.onLowMemory();

		kac.log("I am in Onlow mwmory - directions");

	}

	/**
	 * Clears every marker and polyline from the map. The location layer and zoom controls are
	 * turned off only when my-location is on, and onResume turns that on at the same time as it
	 * assigns mUiSettings.
	 */
	public void stopService() {
		
		if(map!=null)
		{
			map.clear();
		if(map.isMyLocationEnabled()) 
		{

			kac.log("Map cleared in stop service");
			map.setMyLocationEnabled(false);
			mUiSettings.setZoomControlsEnabled(false);
			
		}
		}
	}
	/**
	 * Walks the view tree depth-first, detaching each background drawable from its view before
	 * removing a group's children. AdapterView subclasses throw UnsupportedOperationException from
	 * removeAllViews, and such a group keeps its children.
	 */
	private void unbindDrawables(View view) {
		if(view.getBackground() != null) {
		view.getBackground().setCallback(null);
		}
		if(view instanceof ViewGroup) {
		for(int i=0; i < ((ViewGroup) view).getChildCount(); i++) {
		unbindDrawables(((ViewGroup) view).getChildAt(i));
		}
		try{
		((ViewGroup) view).removeAllViews();
		}
		catch(UnsupportedOperationException ex){
		return;
		}
		}
		}
   /**
    * Fetches a driving route from fromPosition to toPosition off the main thread and draws it as a
    * blue polyline, replacing any earlier route. The result is "Success" only when a document came
    * back; any other outcome shows an alert.
    */
   private class GetRouteTask extends AsyncTask<String, Void, String>{
		
		private ProgressDialog Dialog;
        String response = "";        
        Document document;
        
        @Override
        protected void onPreExecute() {
        	
        	// Non-cancelable, so the user waits for the route; it is dismissed at the end of
        	// onPostExecute.
        	Dialog = new ProgressDialog(getActivity()); 
            Dialog.setMessage("Loading route...");        
            Dialog.setCancelable(false); 

            if(Dialog!=null)
            {
            	Dialog.show();   
            }
           
        }

        @Override
        protected String doInBackground(String... urls) {
        //Get All Route values
        try {
			// Runs on a worker thread and reads the end points that the touch listener set before
			// calling execute.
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
        	
        	// The previous route's options, points and polyline are dropped before either outcome
        	// is handled, so a failed request also removes the old line.
        	if(rectLine!=null)
    		{
        		rectLine.getPoints().clear();
        		rectLine=null;
    		}
        	   	if(directionPoint!=null)
            	{
            	    directionPoint.clear();
            	    directionPoint = null;
            	   
            	}        	
        
			if(poly!=null)
			{
			kac.log("Remove poly line");
			poly.remove();			
			poly = null;
			}
			
			
             	
				if(response.equalsIgnoreCase("Success")){
					
					// getDirection turns the document into the route's points, which are then
					// copied into rectLine one by one.
					directionPoint = 
				v2GetRouteDirection.getDirection(document);				
					rectLine = new PolylineOptions().width(8).color(Color.BLUE);
				 
				try {
					
						for(int i = 0 ; i < directionPoint.size() ; i++)
					
				{
					rectLine.add(directionPoint.get(i));
				}
				  // directionPoint is emptied after the copy, while rectLine keeps the points that
				  // were added to it.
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
				// Draws the route 8 px wide in blue and keeps it in poly so the next route or
				// onDestroyView can remove it.
				poly = map.addPolyline(rectLine);
				  
				if(infoWindow!=null)
				{
					infoWindow.invalidate();
				}
				
			
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
				else
				{
					showAlert("Unable to find the route");
					kac.log("failure");
				}
				
			
			Dialog.dismiss();
        }
	}
   
    
}
