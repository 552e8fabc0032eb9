/*
 * Shows the user's appointments and pending appointment requests from the local SQLite database,
 * and brings them up to date from the server. When the view is built, both lists are filled from
 * the database at once. A background thread then posts the device id to the server, and a Handler
 * takes the JSON reply back to the thread it belongs to. There the reply is parsed, approved
 * requests are copied into the Appointment table, request statuses are updated, and both lists are
 * read again. Tapping a row opens its detail page in one of two ways, chosen by the "Appointments"
 * argument: inside the host's fragment container, or in one of the nested activities, which read
 * the chosen item from a static field.
 */
package com.mitavex.KPJHealth.HomeTabActivities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.mitavex.KPJHealth.HttpRequest.MyHTTPRequest;
import com.mitavex.KPJHealth.Items.AppointmentItem;
import com.mitavex.KPJHealth.Items.AppointmentRequestItem;
import com.mitavex.KPJHealth.Items.NewsEvent;
import com.mitavex.KPJHealth.KPJApplicationController;
import com.mitavex.KPJHealth.R;
import com.mitavex.KPJHealth.SectionAdapters.AppointmentAdapter;
import com.mitavex.KPJHealth.SectionAdapters.AppointmentRequestAdapter;
import com.mitavex.KPJHealth.SectionAdapters.SeparatedListAdapter;
import com.mitavex.KPJHealth.slideout.MenuActivity;
import com.mitavex.KPJHealth.slideout.SlideoutActivity;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * displaying confirm and with request appointments
 *
 */

public class AppointmentsNew extends Fragment {

	/**
	 * Opens the slide-out menu. A tap disables it and onResume enables it again, so taps made
	 * while the menu activity is starting do not launch a second one.
	 */
	ImageView slideImage;
	/**
	 * list1 shows confirmed appointments and list2 shows requests that are not yet approved.
	 */
	ListView list1,list2;
	/**
	 * Each list always holds at least one item, because the getters add a "No Records Found"
	 * placeholder when their query returns no rows.
	 */
	ArrayList<AppointmentItem> appointmentList;
	ArrayList<AppointmentRequestItem> appointmentrequestList;
	/**
	 * These are static so the nested activities can read the selected item in their onCreate. They
	 * are set just before those activities are started.
	 */
	static AppointmentItem obj_request;
	static AppointmentRequestItem obj_requestdetail;
	Button back;
	KPJApplicationController kac;
	private InputStream ins;
	private SeparatedListAdapter adapter;
	public static final String ITEM_TITLE = "title";
	public static final String ITEM_CAPTION = "caption";
	/**
	 * Used from the background thread started by loadAppointmentConfirmData.
	 */
	private MyHTTPRequest request = new MyHTTPRequest();
	private String jString = "";
	/**
	 * Copied from the "Appointments" argument. "AppointmentsButton" means detail pages are pushed
	 * onto this activity's back stack, and "SlidingAppointment" means they open in separate
	 * activities. For any other value, back and row taps do nothing.
	 */
	String appointmentClicks;
	ArrayList<NewsEvent> newsList;
	NewsEvent newseventItem ;
	ArrayList<NewsEvent> newsArraylist = new ArrayList<NewsEvent>();
	SQLiteDatabase db;
	String my_db;
	int index=0;
	
	

	

	/**
	 * Builds a two-entry map keyed by ITEM_TITLE and ITEM_CAPTION.
	 */
	public Map<String, ?> createItem(String title, String caption) {
		Map<String, String> item = new HashMap<String, String>();
		item.put(ITEM_TITLE, title);
		item.put(ITEM_CAPTION, caption);
		return item;
	}
	public static Fragment newInstance(Context context) {	
		AppointmentsNew f = new AppointmentsNew();		

		return f;
	}
	
	Fragment mFragment = this;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

			Bundle savedInstanceState) {
		

		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.appointmentrequestnew, null);

		kac = (KPJApplicationController) getActivity().getApplicationContext();
		 back =(Button)root.findViewById(R.id.back_button);
		 db = kac.getDB();	
		 slideImage = (ImageView) root.findViewById(R.id.slide);
		 list1 = (ListView) root.findViewById(R.id.listView1);
		 list2 = (ListView) root.findViewById(R.id.listView2);
		 
		
		 // Only starts the network thread and returns at once. The lists below are filled from
		 // local data first and replaced later, when the handler gets the reply.
		 try {
			loadAppointmentConfirmData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		 back.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					// appointmentClicks is assigned a few lines below, before any click can be
					// delivered, so this listener always sees it set.
					if(appointmentClicks.equals("AppointmentsButton")){

						  FragmentManager fm = getActivity().getSupportFragmentManager();
						  fm.popBackStackImmediate();
						
						}
					else if(appointmentClicks.equals("SlidingAppointment")){
				
					getActivity().finish();}	
					
				}
			});
		
		 appointmentClicks = getArguments().getString("Appointments");
        
			
			
			// The where argument is passed as null; both getters run fixed queries.
			appointmentList=getAppointmentEvent(null);
			appointmentrequestList=getAppointmentRequest(null);
			AppointmentAdapter adapterappointments = new AppointmentAdapter(getActivity(), R.layout.list_itemappointment, appointmentList);
			AppointmentRequestAdapter adapterrequest = new AppointmentRequestAdapter(getActivity(), R.layout.list_itemnewsfeed, appointmentrequestList);
		list1.setAdapter(adapterappointments);
		list2.setAdapter(adapterrequest);
		
		slideImage.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				
				slideImage.setEnabled(false);
				try {
					// Converts 40 dp to pixels for the current screen, e.g. 80 px at a density of
					// 2.0, and passes that width to SlideoutActivity.prepare.
					int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
					SlideoutActivity.prepare(getActivity(), R.id.imagelayout, width);
					startActivity(new Intent(getActivity(), MenuActivity.class));
					// Passing 0, 0 turns off the default activity transition animation.
					getActivity().overridePendingTransition(0, 0);

				} catch (Exception e){
					e.printStackTrace();	
				}

			}
		});
		
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {


			// The placeholder row is recognised by its title text, so tapping it only writes to
			// the log.
			if(appointmentList.get(position).getAppointmenttitle().equals("No Records Found")){
				
				kac.log("no records found");
				
			}
			
			else{	
				boolean isView = false;
		      // Matches a row only if this appointment is already marked as viewed, so isView
		      // becomes true only on later taps.
		      String Where_condition = "appointmentid = "+appointmentList.get(position).getAppointmentid()+" and isView=1";
		      Cursor c = db.query("Appointment", null, Where_condition, null, null, null, null, null);
		      if(c!=null && c.getCount()>0){
		    	  isView = true;
		    	
		      }
		      
		      kac.log("appointment id  ="+appointmentList.get(position).getAppointmentid());
		      c.close();
		      // The viewed flag is written, and notifications are recalculated, only on the first
		      // tap of each appointment.
		      if(!isView){
		    	  db.execSQL("UPDATE Appointment set isView=1 where appointmentid= "+appointmentList.get(position).getAppointmentid());
		    	  kac.calculateNotification();
			  
		      }
			
			// Must be stored before AppointmentFragmentActivity starts, because that activity
			// reads obj_request rather than the intent extra.
			obj_request=appointmentList.get(position);
			
			
			if(appointmentClicks.equals("AppointmentsButton")){
			    FragmentTransaction ft = getFragmentManager().beginTransaction();							
				
							Fragment fragment = new Appointment_DetailPage();
							Bundle bundle = new Bundle();
							bundle.putSerializable("Appointment", obj_request);
							fragment.setArguments(bundle);
							ft.replace(R.id.fragment_container, fragment);
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							ft.addToBackStack(null);
							ft.commit();	

			} 				
			else if(appointmentClicks.equals("SlidingAppointment")){
				
				
								    
		     	Intent appointmentRequestIntent = new Intent(getActivity(), AppointmentFragmentActivity.class);	
			    appointmentRequestIntent.putExtra("Appointment", obj_request);
				startActivity(appointmentRequestIntent);
	 
				

			}
		  }
		}
		});
		list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

			// The request placeholder is recognised by its subject text.
			if(appointmentrequestList.get(position).getUsersubject().equals("No Records Found")){

				kac.log("no records found in appointmetn request");
				
			}
			else{	
			obj_requestdetail=appointmentrequestList.get(position); 
			
		
			
			if(appointmentClicks.equals("AppointmentsButton")){
			    FragmentTransaction ft = getFragmentManager().beginTransaction();							
				
							Fragment fragment = new AppointmentRequest_DetailPage();
							Bundle bundle = new Bundle();
							bundle.putSerializable("Appointment", obj_requestdetail);
							// The "AppointmentFirst" tag tells the detail page which path opened
							// it. The sliding path passes "SlidingAppointmentRequest" instead.
							bundle.putString("AppointmentFirst", "HomeAppointmentRequest");
							fragment.setArguments(bundle);
							ft.replace(R.id.fragment_container, fragment);
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							ft.addToBackStack(null);
							ft.commit();	
				
			} 				
			else if(appointmentClicks.equals("SlidingAppointment")){
				
				
					Intent appointmentRequestIntent = new Intent(getActivity(), AppointmentDetailFragmentActivity.class);	
				    appointmentRequestIntent.putExtra("Appointment", obj_requestdetail);
				    appointmentRequestIntent.putExtra("AppointmentFirst", "SlidingAppointmentRequest");
					startActivity(appointmentRequestIntent);

			}
		  }
		}
		});
		
		return root;
	}
	
	/**
	 * Hosts a SlidingAppointmentRequest_DetailPage. Its argument is taken from the static
	 * obj_requestdetail, not from the intent's extras.
	 */
	public static class AppointmentDetailFragmentActivity extends FragmentActivity {
		@Override
	    protected void onCreate(Bundle arg0) {
			super.onCreate(arg0);
			setContentView(R.layout.hospitalfragmentactivity);
		    FragmentManager fragmentManager = getSupportFragmentManager();
		    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		   
		    
		    Fragment fragment =  new SlidingAppointmentRequest_DetailPage();
		    Bundle bundle = new Bundle();
			bundle.putSerializable("Appointment", obj_requestdetail);
				fragment.setArguments(bundle);
		    fragmentTransaction.add(R.id.frgamentactivity_container, fragment);
		    if (arg0 == null) // when restored, the fragment manager brings the fragment back itself
		    	fragmentTransaction.commit();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		slideImage.setEnabled(true);
	}
	/**
	 * Hosts a SlidingAppointment_DetailPage, whose argument is the static obj_request set when a
	 * row of list1 was tapped.
	 */
	public static class AppointmentFragmentActivity extends FragmentActivity {
		@Override
	    protected void onCreate(Bundle arg0) {
			super.onCreate(arg0);
			setContentView(R.layout.hospitalfragmentactivity);
		    FragmentManager fragmentManager = getSupportFragmentManager();
		    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		   
		    
		    Fragment fragment =  new SlidingAppointment_DetailPage();
		    Bundle bundle = new Bundle();
			bundle.putSerializable("Appointment", obj_request);
				fragment.setArguments(bundle);
		    fragmentTransaction.add(R.id.frgamentactivity_container, fragment);
		    if (arg0 == null) // when restored, the fragment manager brings the fragment back itself
		    	fragmentTransaction.commit();
		}
	}

		/**
		 * Reads every Appointment row joined with its Doctor row into AppointmentItems.
		 * Appointments whose doctorid has no Doctor row are dropped by the inner join. There is no
		 * ORDER BY, so rows come in whatever order SQLite returns them.
		 */
		private ArrayList<AppointmentItem> getAppointmentEvent( String where){
		  	
			SQLiteDatabase db = kac.getDB();
			int count=0;
			ArrayList<AppointmentItem> _appointmentsevent = new ArrayList<AppointmentItem>();
			String sql =  "SELECT * FROM Appointment a INNER JOIN Doctor d on d.doctorid = a.doctorid";
			Cursor c = db.rawQuery(sql, null);
			if(c!=null && c.getCount()>0){
				c.moveToFirst();
				while (!c.isAfterLast()) {
					AppointmentItem appointmetnitem = new AppointmentItem();

					kac.log("appoinment details");
					count++;
				
					// getColumnIndex looks each name up in the joined result, so columns from both
					// tables are read from the same cursor row.
					appointmetnitem.setAppointmentid(c.getInt(c.getColumnIndex("appointmentid")));
					appointmetnitem.setDoctorid(c.getInt(c.getColumnIndex("doctorid")));
					appointmetnitem.setAppointmenttitle(c.getString(c.getColumnIndex("appointmenttitle")));
					appointmetnitem.setAppointmentdate(c.getString(c.getColumnIndex("appointmentDate")));
					appointmetnitem.setAppointmentTime(c.getString(c.getColumnIndex("appointmentTime")));
					appointmetnitem.setAllocateddate(c.getString(c.getColumnIndex("approveDate")));
					appointmetnitem.setRemarks(c.getString(c.getColumnIndex("request_remarks")));
					appointmetnitem.setRequest_randomno(c.getString(c.getColumnIndex("request_randomno")));
					
					appointmetnitem.setDocname(c.getString(c.getColumnIndex("name")));
					appointmetnitem.setImage(c.getString(c.getColumnIndex("image_name")));
					appointmetnitem.setImage_name(c.getString(c.getColumnIndex("image")));
					appointmetnitem.setQualification(c.getString(c.getColumnIndex("qualification")));
					appointmetnitem.setSpecialtyname(c.getString(c.getColumnIndex("specialtyname")));
					appointmetnitem.setHospitalname(c.getString(c.getColumnIndex("hospitalname")));
					
					kac.log("Apoointments title" + c.getString(c.getColumnIndex("appointmenttitle")));
					_appointmentsevent.add(appointmetnitem);
					kac.log("appointmetn random no = "+c.getString(c.getColumnIndex("request_randomno")));
					c.moveToNext();
				}

			} 
			c.close();
			// An empty result becomes a single placeholder item that has only a title, which keeps
			// the adapter and the click checks working.
			if(_appointmentsevent.size()<1){

			AppointmentItem appointmetnitem = new AppointmentItem();
				appointmetnitem.setAppointmenttitle("No Records Found");
				_appointmentsevent.add(appointmetnitem);
			
				}
			
			return _appointmentsevent;
			
		}
		/**
		 * Reads the requests joined with their doctors, newest first by requestid. Rows with
		 * request_status 'A' are left out, because updateAppointmentRequest copies approved
		 * requests into the Appointment table, where list1 shows them.
		 */
		private ArrayList<AppointmentRequestItem> getAppointmentRequest( String where){

			SQLiteDatabase db = kac.getDB();
			ArrayList<AppointmentRequestItem> _appointmentrequest = new ArrayList<AppointmentRequestItem>();
			String sql =  "SELECT * FROM AppointmentRequest a INNER JOIN Doctor d on d.doctorid = a.doctorid WHERE request_status != 'A' ORDER BY requestid DESC";
			Cursor c = db.rawQuery(sql, null);
			if(c!=null && c.getCount()>0){
				c.moveToFirst();
				while (!c.isAfterLast()) {
					AppointmentRequestItem myappointmetnrequest = new AppointmentRequestItem();

					myappointmetnrequest.setDoctorid(c.getInt(c.getColumnIndex("doctorid")));
					myappointmetnrequest.setUsername(c.getString(c.getColumnIndex("username")));
					myappointmetnrequest.setUseremail(c.getString(c.getColumnIndex("useremail")));
					myappointmetnrequest.setUsersubject(c.getString(c.getColumnIndex("subject")));
					myappointmetnrequest.setRequestmessage(c.getString(c.getColumnIndex("requestmessage")));
					myappointmetnrequest.setRequestDate(c.getString(c.getColumnIndex("requestDate")));
					myappointmetnrequest.setConformationdate(c.getString(c.getColumnIndex("approveDate")));
					myappointmetnrequest.setRequestconfirm(c.getString(c.getColumnIndex("request_status")));

					myappointmetnrequest.setRequest_randomno(c.getString(c.getColumnIndex("request_randomno")));
					myappointmetnrequest.setAppointment_reamrks(c.getString(c.getColumnIndex("appointment_remarks")));
					myappointmetnrequest.setPrefdate(c.getString(c.getColumnIndex("prefdatetime")));
					
					myappointmetnrequest.setCancelstatus(c.getString(c.getColumnIndex("cancelstatus")));
					myappointmetnrequest.setCanceldate(c.getString(c.getColumnIndex("canceldate")));
					
					myappointmetnrequest.setDocname(c.getString(c.getColumnIndex("name")));
					myappointmetnrequest.setImage(c.getString(c.getColumnIndex("image_name")));
					myappointmetnrequest.setImage_name(c.getString(c.getColumnIndex("image")));
					myappointmetnrequest.setQualification(c.getString(c.getColumnIndex("qualification")));
					myappointmetnrequest.setSpecialtyname(c.getString(c.getColumnIndex("specialtyname")));
					myappointmetnrequest.setHospitalname(c.getString(c.getColumnIndex("hospitalname")));
					kac.log("status in appoint request = "+c.getString(c.getColumnIndex("request_status")));
					_appointmentrequest.add(myappointmetnrequest);
					c.moveToNext();
				}

			} 
			c.close();
			// As with appointments, an empty result becomes a single placeholder whose subject is
			// "No Records Found".
			if(_appointmentrequest.size()<1){
			AppointmentRequestItem appointmetnitem = new AppointmentRequestItem();
				appointmetnitem.setUsersubject("No Records Found");
				kac.log("No records in request ");
				_appointmentrequest.add(appointmetnitem);
			
				}
			
			return _appointmentrequest;

		}
		
		

		/**
		 * Posts format, app and the server device id to the base URL from resources plus
		 * "getappointmentconfirm/". A message reaches the handler only when post returns a stream.
		 * On a connect timeout the error is only logged, and the lists keep their local data.
		 */
		public void loadAppointmentConfirmData() throws JSONException {
			
			new Thread() {
				public void run() {
					try {
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
						nameValuePairs.add(new BasicNameValuePair("format", "json"));
						nameValuePairs.add(new BasicNameValuePair("app", "kpjhealth"));
						nameValuePairs.add(new BasicNameValuePair("dev_id", kac.getServerDeviceId()));
						String app_url = getResources().getString(R.string.kpjhealth_appurl) + "getappointmentconfirm/";
						ins = request.post(app_url, nameValuePairs);
						
						kac.log("nameValuePairs ===" + nameValuePairs);
						if (ins !=null) {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							// The stream is read to a string on this thread, so the handler only
							// gets a plain String in the Bundle.
							jString = request.convertStreamToString(ins);
							bundle.putString("json_response", jString);
							msg.setData(bundle);
							// Views may only be touched on the main thread, so parsing, database
							// writes and adapter replacement happen in handleMessage.
							handlerappointmentconfirm.sendMessage(msg);
						}
					}  catch (ConnectTimeoutException e) {
						kac.log("connectiontimeoutexception=" + e);
					} 
				}
			}.start();
			
							
		}
		


		 @SuppressLint("HandlerLeak")
			private Handler handlerappointmentconfirm = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						Bundle b = msg.getData();
						String str_response = b.getString("json_response");
						// Parsing writes to the database first, and only then are both lists
						// queried again and given new adapters, so they show the server's changes.
						ParsingconfirmData(str_response);
						// the lists show what the server's answers changed
						appointmentList=getAppointmentEvent(null);
						appointmentrequestList=getAppointmentRequest(null);
						list1.setAdapter(new AppointmentAdapter(getActivity(), R.layout.list_itemappointment, appointmentList));
						list2.setAdapter(new AppointmentRequestAdapter(getActivity(), R.layout.list_itemnewsfeed, appointmentrequestList));
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			 
		
		
		 /**
		  * Expects an object with headers.status and appointmentrequest.objects. An empty string
		  * is skipped. A JSONException stops the loop where it happens, but updates already
		  * written for earlier objects stay in the database.
		  */
		 public void ParsingconfirmData(String data){
				
				JSONObject confirmobjects;

				try {
					if (!data.equals("")) {
		
					 kac.log("Entering inside the data"+data) ;
					JSONObject res = new JSONObject(data);
					 kac.log("res = "+ res);
					JSONObject result_headers = res.getJSONObject("headers");
				    kac.log("result = "+ result_headers);
					// toUpperCase makes the check ignore case, so "success" and "Success" both
					// pass.
					if (result_headers.getString("status").toUpperCase().equals("SUCCESS")) {
						JSONArray objectsArray = res.optJSONObject("appointmentrequest").getJSONArray("objects");
						 kac.log("objects ="+ objectsArray);
						 String appointmentStatus;
						 if(objectsArray.length() > 0) {
							 for(int i = 0; i < objectsArray.length(); i++ ){
								 confirmobjects = objectsArray.getJSONObject(i);
								  appointmentStatus = confirmobjects.getString("appointment_status");
					  
								  kac.log("status ="+appointmentStatus);
								 // Objects with an empty appointment_status are skipped and leave
								 // the local row unchanged.
								 if(!appointmentStatus.equals("")){
									 String appointment_randomno=confirmobjects.getString("request_randomno");
									
									 // A request already stored as 'A' or 'R' is not updated
									 // again, so a repeated reply cannot insert a second
									 // Appointment row for the same approval.
									 if(checkAppointmentRequestLocalStatus(appointment_randomno)){
									    String apprrove_date=confirmobjects.getString("approve_date");
									String appointment_time=confirmobjects.getString("appointment_time");
								String appointment_date=confirmobjects.getString("appointment_date");
									String appointment_remarks=confirmobjects.getString("appointment_remarks");
									 
									 updateAppointmentRequest(appointment_date,appointment_time,appointment_remarks,apprrove_date,appointment_randomno,appointmentStatus);

									 }				
								
								 }
								}}}}}catch(JSONException e){				
					e.printStackTrace();

				}
				
				

			}
		
		 /**
		  * Returns true unless the first AppointmentRequest row with this request_randomno has
		  * status "A" or "R". An unknown number, or a row with any other status, gives true.
		  */
		 private boolean checkAppointmentRequestLocalStatus(String where) {
				boolean request_Update = true;

				SQLiteDatabase db = kac.getDB();

				 // The value is bound as a selection argument, not joined into the SQL text.
				 String WHERE_CONDITION =  "request_randomno = ?";
			    
				Cursor c = db.query("AppointmentRequest", null, WHERE_CONDITION, new String[] { where }, null, null, null);
				if(c!=null&&c.getCount()>0){
					c.moveToFirst();

					if(c.getString(c.getColumnIndex("request_status")).equals("A")||c.getString(c.getColumnIndex("request_status")).equals("R")){
						request_Update = false;
					}

				}

				c.close();

				return request_Update;

			}
		
		/**
		 * For status "A", looks up the request's doctor, inserts a new appointment, and adds an
		 * in-app notification for it. For every status, it then writes the new status and remarks
		 * into the request row.
		 */
		private void updateAppointmentRequest( String _appointmnet_date, String _appointment_time,
				String _appointment_remarks,String _approve_date,String _request_randomno, String _appointment_status) {
			int _doctor_id= 0;
			String _doctor_name="";

			SQLiteDatabase db = kac.getDB();
			
			if(_appointment_status.equals("A")){
				
				String sql = "SELECT * FROM AppointmentRequest a INNER JOIN Doctor d on d.doctorid = a.doctorid" +
						" WHERE request_randomno = ?";
			
			Cursor c = db.rawQuery(sql, new String[] { _request_randomno });
			// If no joined row matches, the doctor id stays 0 and the name stays empty, and the
			// insert below still happens with those values.
			if(c!=null&&c.getCount()>0){
				
				c.moveToFirst();

				 _doctor_id = c.getInt(c.getColumnIndex("doctorid"));
				_doctor_name=c.getString(c.getColumnIndex("name"));					
										
			}
			c.close();			
			
			// Turns a server timestamp of the form yyyy-MM-ddTHH:mm into yyyy-MM-dd HH:mm by
			// replacing the T with a space.
			String approveDateString = _approve_date.replace("T", " ");
			String appointmentDateString = _appointmnet_date.replace("T"," ");
			String appointmentTimeString = _appointment_time;
			
			kac.log("appointment date  ="+appointmentDateString);

			kac.log("appointment Time  ="+appointmentTimeString);

			 String timeFormat = "yyyy-MM-dd HH:mm";

		        DateFormat fromFormat = new SimpleDateFormat(timeFormat);
		        
		        String timeString = _appointmnet_date.replace("T"," ");

		        try {
		            fromFormat.parse(timeString);
		        }catch (ParseException e) {
		            e.printStackTrace();
		        }
			
			kac.log("doctor id  = "+_doctor_id+ "doctor name = "+ _doctor_name);
			
			// The title is built as "Appointment with " plus the doctor's name. The time is stored
			// unchanged.
			kac.insertIntoAppointment(_doctor_id, "Appointment with "+_doctor_name, appointmentDateString, appointmentTimeString, approveDateString, false, _appointment_status, _appointment_remarks, _request_randomno);
			kac.log("inserting records!!!!");
			
			// Takes the largest appointmentid as the id of the row just inserted, so the
			// notification refers to that appointment.
			kac.addInAppNotification("Appointment", (int) DatabaseUtils.longForQuery(db, "SELECT max(appointmentid) FROM Appointment", null), "New Appointment with", _doctor_name);
			
			}
			

			 // Runs for every status, not only "A". Storing "A" or "R" here makes
			 // checkAppointmentRequestLocalStatus return false for this request later, and "A"
			 // also removes it from list2.
			 db.execSQL("UPDATE AppointmentRequest SET request_status = ? ,appointment_remarks = ?" +
						" where request_randomno= ?",
						new Object[] { _appointment_status, _appointment_remarks, _request_randomno });

			
		} 
		
}
