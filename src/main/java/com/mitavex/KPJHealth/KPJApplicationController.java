/*
 * Keeps the app-wide state that activities share and keeps a local SQLite copy of the server's
 * hospital, doctor, specialty, news, health tip and promo data in step with the server. At startup
 * it loads fonts, opens preferences, picks image storage, starts location updates and opens or
 * upgrades the database. A sync is a chain of two calls. The first POST registers the device and
 * returns the data endpoint. The second fetches every section, and the main-thread handler merges
 * each section into its table, queues images, recomputes distances and starts the downloads. It
 * also handles GCM registration, local notifications and the unread-count broadcast.
 */
package com.mitavex.KPJHealth;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.mitavex.KPJHealth.HttpRequest.MyHTTPRequest;
import com.mitavex.KPJHealth.ImageDownloads.ImageLoader;
import com.mitavex.KPJHealth.ImageDownloads.ImagedownloadItems;
import com.mitavex.KPJHealth.Utils.MemoryUtil;
import com.mitavex.KPJHealth.pushnotifications.ConnectionDetector;
import com.mitavex.KPJHealth.slideout.SlideoutHelper;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance exists per process, and onCreate runs before any activity, so the preferences,
 * database and fonts it sets up are ready by the time screens call its getters.
 */
@SuppressLint("DefaultLocale")
public class KPJApplicationController extends Application {

	Context context;
	/**
	 * Stays null until a location fix arrives. While it is null, both sync requests leave out
	 * latitude and longitude, and hospital distances are not recomputed.
	 */
	private Location currentGPSLocation = null;
	/**
	 * Assigned in openDatabase. The insert and update helpers check it for null, but the
	 * Update*Data methods and the lookup helpers query it directly, so they must only run after
	 * onCreate.
	 */
	private SQLiteDatabase db = null;
	int flag = 0;
	/**
	 * Sent to the server as the is_devstage parameter, formatted with Integer.toString, so the
	 * current value is sent as "1".
	 */
	private int dev = 1;
	/**
	 * A single client shared by both sync threads. The GCM token upload creates its own instance.
	 */
	private MyHTTPRequest request = new MyHTTPRequest();
	/**
	 * Both fields are written from the background sync threads and hold the most recent response
	 * stream and text.
	 */
	private InputStream ins;
	private String jString="";
	private Toast myToast;
	/**
	 * Typefaces are created once in StartKPJHealth. They are null if read before onCreate has run.
	 */
	public Typeface fontFutura,fontArialBold,Helvertica;
	private LocationManager myManager;
	private LocationListener myListener;
	private String latitude, longitude;
	/**
	 * Name of the image folder, used both under external storage and as the private directory name
	 * given to getDir.
	 */
	private String imagesDir="KPJHealth_Images";
	/**
	 * Stays false and is passed as the isavailable value to every insert helper. Each insert is
	 * followed at once by an update that sets the column to the text 'true'.
	 */
	boolean isavailable= false;
	/**
	 * Images queued by AddImagetoDownload during the Update*Data passes. ParsingAllJsonData hands
	 * each entry to ImageLoader at the end of a sync.
	 */
	ArrayList<ImagedownloadItems> imagestodownload = new ArrayList<ImagedownloadItems>();
	Double distance;
	/**
	 * Both are assigned in StartKPJHealth. Every version, storage and device getter or setter
	 * below goes through them. The single editor is reused, and each setter calls commit, which
	 * writes synchronously.
	 */
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	int routeIndex = 0; // Route overlay index
	public int tenseid = 0;
	/**
	 * Holds whatever helper an activity registers, so other screens can reach the same slide-out
	 * menu.
	 */
	private SlideoutHelper mSlideoutHelper = null;
	
	
	/**
	 * A plain flag that activities set and read. Nothing in this class changes it on its own.
	 */
	private boolean uiInForeground = false;	

	/**
	 * Read from a string resource. The device registration POST and the GCM token upload both go
	 * to this URL.
	 */
	public String getKPJHealthURL() {
		return getResources().getString(R.string.kpjhealth_url);
	}

	/**
	 * Stores the directory path that the Update*Data methods and AddImagetoDownload use as the
	 * parent folder when they check for or delete image files.
	 */
	public void setImagesLocation(String location) {
		editor.putString("imagesLocation", location);
		editor.commit();
	}
	
	public String getImagesLocation() {
		return settings.getString("imagesLocation", "");
	}

	/**
	 * The location must not be null. It is stored in memory, saved to preferences as floats (which
	 * keeps fewer digits than the double), and then every hospital's distance is recomputed.
	 */
	public void setCurrentGPSLocation(Location location) {
		this.currentGPSLocation = location;
		editor.putFloat("CurrentLat", (float) location.getLatitude());
		editor.putFloat("CurrentLong", (float) location.getLongitude());
		editor.commit();
		updateHospitalDistance();
	}
	
	public Location getCurrentGPSLocation() {
		return currentGPSLocation;
	}
	
	/**
	 * Used as the context for the GCM failure dialog in gcmhandler. A dialog needs an activity
	 * context, so the tab activity has to register itself before a registration result can arrive.
	 */
	private Context tabActivityContext = null;
	
	public void setTabActivityContext(Context cntx) {
		this.tabActivityContext = cntx;
	}
	
	public Context getTabActivityContext() {
		return tabActivityContext;
	}
	
	/**
	 * Ends the process at once, so no further activity or service callbacks run.
	 */
	public void closeApplication() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Reads the default shared preferences, not the MitavexPrefsFile store used elsewhere in this
	 * class. Any non-empty saved email counts as registered.
	 */
	public boolean getRegisterStatus(Context context) {
		SharedPreferences login_key = PreferenceManager
				.getDefaultSharedPreferences(context);
		String email = login_key.getString("email", "");
		if (!email.equals(""))
			return true;
		else
			return false;
	}

	public int getRouteOverlayIndex() {
		return routeIndex;
	}

	public void setRouteOverlayIndex(int id) {
		routeIndex = id;
	}
	
	/**
	 * Schema version of the local database. StartKPJHealth reads it to decide whether the one-time
	 * table rebuild is needed. It returns 0 on a fresh install.
	 */
	public int getDatabseVersion() {
		return settings.getInt("DatabseVersion", 0);
	}

	public void setDatabseVersion(int version) {
		editor.putInt("DatabseVersion", version);
		editor.commit();
	}
	
	/**
	 * Section version getters and setters. ParsingAllJsonData reads a stored 0 as "never synced"
	 * and always refreshes that section in that case.
	 */
	public int getHospitalVersion() {
		return settings.getInt("HospitalVersion", 0);
	}

	public void setHospitalVersion(int version) {
		editor.putInt("HospitalVersion", version);
		editor.commit();
	}

	public int getPromoscreenlVersion() {
		return settings.getInt("PromoscreenVersion", 0);
	}

	public void setPromoscreenVersion(int version) {
		editor.putInt("PromoscreenVersion", version);
		editor.commit();
	}
	
	public int getDoctorVersion() {
		return settings.getInt("DoctorVersion", 0);
	}

	public void setDoctorVersion(int version) {
		editor.putInt("DoctorVersion", version);
		editor.commit();
	}

	public int getSpecialtyVersion() {
		return settings.getInt("SpecialtyVersion", 0);
	}

	public void setSpecialtyVersion(int version) {
		editor.putInt("SpecialtyVersion", version);
		editor.commit();
	}

	public int getNewsEventVersion() {
    	return settings.getInt("NewsEventVersion", 0);
	}
	
	public void setNewsEventVersion(int version) {
		editor.putInt("NewsEventVersion",version);
		editor.commit();
	}

	public int getHealthTipVersion() {
		return settings.getInt("HealthTipVersion", 0);
	}

	public void setHealthTipVersion(int version) {
		editor.putInt("HealthTipVersion",version);
		editor.commit();
	}
	
	/**
	 * Saves the device id that the server returns in the registration header. Later requests send
	 * it back as dev_id.
	 */
	public void setDeviceId(String device_id) {
		editor.putString("deviceId",device_id);
		editor.commit();
	}
	
	/**
	 * An in-memory value only. It is not persisted, so it resets to 0 whenever the process
	 * restarts.
	 */
	public int getTenseid() {
		return tenseid;
	}
	
	public void setTenseid(int tenseId) {
		tenseid=tenseId;
	}
	
	/**
	 * Returns the server-issued id saved by setDeviceId. It is sent as dev_id in every request,
	 * and is empty until the first successful registration.
	 */
	public String getServerDeviceId() {
		return settings.getString("deviceId", "");
	}
	
	/**
	 * Records whether the server already has this device's push token. GCMRegister reads it to
	 * decide whether to upload the registration id.
	 */
	public void setDeviceTokenAvailable(boolean token_available) {
		editor.putBoolean("device_token_available",token_available);
		editor.commit();
	}
	
	public boolean getDeviceTokenAvailable() {
		return settings.getBoolean("device_token_available", false);
	}
	
	/**
	 * Build.ID is the firmware build label, so many devices report the same value here.
	 */
	public String getDeviceName() {
		return Build.ID;
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}
	
	/**
	 * Holds the storage choice, either "internal", "external" or empty. getStorageDirectory reads
	 * it to build the image folder.
	 */
	public void setStorage(String storage) {
		editor.putString("AppStorage", storage);
		editor.commit();
	}

	public String getStorage() {
		return settings.getString("AppStorage", "");
	}

	
	/**
	 * Maps the saved storage choice to a folder. "external" gives a subfolder of the external
	 * storage root, and "internal" gives the app's private directory. Any other value, including
	 * empty, gives null, and a null result makes ParsingAllJsonData skip image downloads.
	 */
	public File getStorageDirectory()
	{
		   try
		   {
				if(getStorage().equals("external"))
				{
					File mediaStorage = new File(Environment.getExternalStorageDirectory(), imagesDir);
					return mediaStorage;
				}
				else if(getStorage().equals("internal"))
				{
					// getDir creates the private directory if it does not exist yet and returns
					// it.
					ContextWrapper cw = new ContextWrapper(KPJApplicationController.this);
					
					File directory = cw.getDir(imagesDir,Context.MODE_PRIVATE);
					return directory;
				}
		   }
		   catch(Exception e)
		   {
			   // An exception while building the path is only logged, and the method falls through
			   // to return null.
			   e.printStackTrace();
		   }
		return null;
	}

	// Keeps the menu slide-out helper
	public void setSlideoutHelper(SlideoutHelper mslideouthelper) {
		this.mSlideoutHelper = mslideouthelper;
	}
	
	public SlideoutHelper getSlideoutHelper() {
		return mSlideoutHelper;
	}

  /**
   * Runs StartKPJHealth once per process start, before any activity is created.
   */
  @Override
  public void onCreate() {
	    super.onCreate();
	    StartKPJHealth();
	    }
  
  /**
   * The order of steps matters. Preferences must exist before the setters run, and the database
   * must be open before the version check and the table rebuild.
   */
  public void StartKPJHealth()
  {
	  fontFutura = Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/futura.ttc");
	  fontArialBold = Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/arial_bold.ttf");
	  Helvertica = Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/HelveticaLight.ttf");	 
	  // The private preference store behind every version, storage and device getter and setter in
	  // this class.
	  settings = getSharedPreferences("MitavexPrefsFile", Context.MODE_PRIVATE);
	  editor = settings.edit();
	  // This writes the key "device_id". getServerDeviceId reads "deviceId", so this value does
	  // not change the id sent to the server.
	  editor.putString("device_id", "0");
	  editor.commit();
	  // Clears the saved storage choice, so the free-memory check below runs again on every
	  // launch.
	  setStorage("");
	  // Location starts before the database is opened. If a recent last-known fix is applied here,
	  // updateHospitalDistance sees a null db and skips, so distances are only refreshed on a
	  // later fix or sync.
	  getCurrentLocation();
	  if (getStorage().equals("")) {
		  MemoryUtil.InternalStorage internalstorage = new MemoryUtil.InternalStorage();
		  // Internal storage is chosen when the value returned by FreeMemory is at least 10.
		  // Otherwise external storage is used, but only if its state is MEDIA_MOUNTED.
		  long memory=internalstorage.FreeMemory();
		  if(memory>=10)
		  {
			  setStorage("internal");
			  log("Internal storage selected");
		  }  
		  else {  	  
			  if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			  if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
				  log("External storage - Write permission denied");
			  }
			  else {
				  setStorage("external");
				  log("external storage selected");
			  }
		   }
		  else
		  {
			  Environment.getExternalStorageState().equals(
			  Environment.MEDIA_REMOVED);
			 }
  			}
		  }
	  
	  // Opens the database file and creates any missing tables before the version check below
	  // runs.
	  openDatabase();
	  
	  // Runs on a fresh install too, because the stored version defaults to 0. The three tables
	  // are dropped and recreated with the current schema, and their rows are lost. Storing 2
	  // afterwards makes this a one-time step.
	  if(getDatabseVersion()<=1){
		  upgradeTable("AppointmentRequest");
		  upgradeTable("NewsEvent");
		  upgradeTable("Healthtip");
		  setDatabseVersion(2);
	  }
	 
  };
  
  /**
   * CREATE_IF_NECESSARY creates the file on first launch. createTables then adds only the tables
   * that do not exist yet.
   */
  public void openDatabase() {
		db = openOrCreateDatabase("KPJHealth.sqlite",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		createTables();
	}

	public SQLiteDatabase getDB() {
		return db;
	}
	
	/**
	 * An empty name is ignored. Dropping one table and calling createTables rebuilds only that
	 * table, because the other CREATE statements use IF NOT EXISTS and leave existing tables
	 * alone.
	 */
	public void upgradeTable(String table_name)
	{
		if(!table_name.equals(""))
		{
			dropTable(db,table_name);
			createTables();
		}
	}

	/**
	 * A table name cannot be bound as a ? parameter, so it is joined into the SQL text. Callers
	 * pass fixed literal names.
	 */
	private void dropTable(SQLiteDatabase my_db, String table_name) {
		if(my_db!=null && !table_name.equals(""))
		my_db.execSQL("DROP TABLE IF EXISTS "+table_name);
		}
	
	/**
	 * Every statement uses IF NOT EXISTS, so this can run repeatedly. The schema of an existing
	 * table is only changed by dropping it first through upgradeTable.
	 */
	private void createTables() {
		if (db != null) {
			// id is the local autoincrement key. The Update*Data methods look rows up by the
			// server's id, stored in hospitalid here and in doctorid, specialtyid and so on in the
			// other tables.
			db.execSQL("CREATE TABLE IF NOT EXISTS Hospital (id INTEGER PRIMARY KEY AUTOINCREMENT, hospitalid INTEGER, name VARCHAR(50), address1 VARCHAR(255),address2 VARCHAR(255),city VARCHAR(255),state VARCHAR(255),country VARCHAR(50),postal_code VARCHAR(10),phone VARCHAR(50),fax VARCHAR(50),email VARCHAR(255),web TEXT,latitude Double, longitude Double,ambulance_service Boolean,emergency_phone VARCHAR(50),detail TEXT,image TEXT,image_name VARCHAR(255),resource_uri TEXT,distance Double, isfavourite BOOLEAN, isavailable BOOLEAN,latest_version INTEGER) ");
			db.execSQL("CREATE TABLE IF NOT EXISTS Doctor(id INTEGER PRIMARY KEY AUTOINCREMENT,doctorid INTEGER, name VARCHAR(255), phone VARCHAR(255), email VARCHAR(255), gender VARCHAR(255),hospitalid INTEGER, hospitalname VARCHAR(255), image TEXT, image_name TEXT, language VARCHAR(255),qualification VARCHAR(255),resource_uri TEXT, specialtyid INTEGER, specialtyname VARCHAR(255),  isfavourite BOOLEAN, isavailable BOOLEAN, latest_version INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS Specialty(id INTEGER PRIMARY KEY AUTOINCREMENT , specialtyid INTEGER, name VARCHAR(255), resource_uri TEXT, isavailable BOOLEAN, latest_version INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS NewsEvent(id INTEGER PRIMARY KEY AUTOINCREMENT, newseventid INTEGER,  name VARCHAR(255), event_date DATE, detail TEXT, weblink TEXT, resource_uri TEXT, isavailable Boolean, latest_version INTEGER, isView INTEGER) ");
			db.execSQL("CREATE TABLE IF NOT EXISTS Healthtip(id INTEGER PRIMARY KEY AUTOINCREMENT, healthtipid INTEGER,  name VARCHAR(255), publish_date DATE, detail TEXT, weblink TEXT, resource_uri TEXT, isavailable Boolean, latest_version INTEGER,isView INTEGER) ");
			db.execSQL("CREATE TABLE IF NOT EXISTS Language(id INTEGER PRIMARY KEY AUTOINCREMENT , languageid INTEGER, name VARCHAR(255), resource_uri TEXT, isavailable Boolean, latest_version INTEGER) ");
			// Stores favourite doctors
			db.execSQL("CREATE TABLE IF NOT EXISTS FavDoctor(doctorid INTEGER, doctorname VARCHAR(255), isfavourite BOOLEAN) ");
			// Stores favourite hospitals
			db.execSQL("CREATE TABLE IF NOT EXISTS FavHospital(hospitalid INTEGER, hospitalname VARCHAR(255), isfavourite BOOLEAN) ");
			// isView 0 marks an unread item. calculateNotification counts such rows in this table,
			// NewsEvent and Healthtip.
			db.execSQL("CREATE TABLE IF NOT EXISTS Appointment (appointmentid INTEGER PRIMARY KEY AUTOINCREMENT, doctorid INTEGER, appointmenttitle VARCHAR(255), appointmentDate DATETIME, appointmentTime DATETIME, approveDate DATETIME, confirm BOOLEAN, request_status VARCHAR(25), request_remarks TEXT, request_randomno VARCHAR(255), isView INTEGER)");
			// Stores the appointment request information
			db.execSQL("CREATE TABLE IF NOT EXISTS AppointmentRequest (requestid INTEGER PRIMARY KEY AUTOINCREMENT, doctorid INTEGER, userdeviceid VARCHAR(255), username VARCHAR(255), useremail VARCHAR(255), subject VARCHAR(255), requestmessage TEXT, requestDate DATETIME, approveDate DATETIME, request_status VARCHAR(25), request_randomno VARCHAR(255), appointment_remarks VARCHAR(255), prefdatetime DATETIME, cancelstatus VARCHAR(1), canceldate DATETIME)");
			db.execSQL("CREATE TABLE IF NOT EXISTS Promoscreen (id INTEGER PRIMARY KEY AUTOINCREMENT,promoscreenid INTEGER, detail VARCHAR(255), image TEXT, image_name TEXT,latest_version INTEGER,resource_uri TEXT,isavailable BOOLEAN, isView INTEGER)");
			}
	    }
		
		/**
		 * The 24 bound values must stay in the same order as the column list. Java booleans bound
		 * through execSQL are stored as integers, unlike the text 'true' that the sync updates
		 * write.
		 */
		public void insertIntoHospital(int _hospitalid, String _name, String _address1, String _address2, String _city, String _state, String _country, String _postal_code, String _phone, String _fax, String _email, String _web, Double _latitude, Double _longitude,
				String __ambulance_service, String _emergency_phone, String _detail, String _image, String _image_name, String _resource_uri, Double _distance, boolean _isfavourite, boolean _isavailable, int _latest_version) {	
			if (db != null) {
				String sql = "INSERT INTO Hospital(hospitalid,name,address1,address2,city,state,country,postal_code,phone,fax,email,web,latitude,longitude,ambulance_service,emergency_phone,detail,image,image_name,resource_uri,distance,isfavourite,isavailable,latest_version) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				db.execSQL(sql, new Object[]{_hospitalid, _name, _address1, _address2, _city, _state, _country, _postal_code, _phone, _fax, _email, _web, _latitude, _longitude,
						__ambulance_service, _emergency_phone, _detail, _image, _image_name, _resource_uri, _distance, _isfavourite, _isavailable, _latest_version});
			}
		}
		
		/**
		 * Binds 17 values in column order. UpdateDoctorData passes empty hospital and specialty
		 * names here, and the post-sync pass fills them in.
		 */
		public void insertIntoDoctor(int _doctorid,String _name,String _phone,String _email,String _gender,int _hospitalid,String _hospitalname,String _image,String _imagename,String _language,String _qualification,String _resource_uri,int _specialtyid, String _specialtyname,
				boolean _isfavourite, boolean _isavailable, int _latest_version) {
			if (db != null) {
				String sql = "INSERT INTO Doctor(doctorid,name,phone,email,gender,hospitalid,hospitalname,image,image_name,language,qualification,resource_uri,specialtyid,specialtyname,  isfavourite, isavailable, latest_version) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				db.execSQL(sql, new Object[] { _doctorid,_name,_phone,_email,_gender,_hospitalid,_hospitalname,_image,_imagename,_language,_qualification,_resource_uri,_specialtyid, _specialtyname,  
						_isfavourite, _isavailable, _latest_version});
			}
		}
		
		public void insertIntoSpecialty(int _specialtyid, String _name, String _resource_uri, boolean _isavailable, int _latest_version) {
			if (db != null) {
				String sql = "INSERT INTO Specialty(specialtyid, name, resource_uri, isavailable, latest_version) values(?,?,?,?,?)";
				db.execSQL(sql, new Object[] {_specialtyid, _name, _resource_uri, _isavailable, _latest_version});
			}
		}
		
		/**
		 * isView is fixed at 0, so every newly inserted item counts as unread in
		 * calculateNotification.
		 */
		public void insertIntoNewsEvent(int _newseventid, String _name, String _event_date, String _detail, String _weblink, String _resource_uri, boolean _isavailable, int _latest_version) {
			if (db != null) {
				String sql = "INSERT INTO NewsEvent(newseventid, name, event_date, detail, weblink, resource_uri, isavailable, latest_version, isView) values(?, ?, ?, ?, ?, ?, ?, ?, ?)";
				db.execSQL(sql, new Object[] {_newseventid, _name, _event_date, _detail, _weblink, _resource_uri, _isavailable, _latest_version,0});
			}
		}
		
		/**
		 * The SQL names the table HealthTip. SQLite treats table names case-insensitively, so this
		 * reaches the Healthtip table.
		 */
		public void insertIntoHealthtip(int _healthtipid,String _name, String _publish_date,String _detail,String _weblink,String _resource_uri,boolean _isavailable, int _latest_version) {
			if (db != null) {
				String sql = "INSERT INTO HealthTip(healthtipid, name, publish_date, detail, weblink, resource_uri, isavailable, latest_version, isView) values(?, ?, ?, ?, ?, ?, ?, ?, ?)";
				db.execSQL(sql, new Object[] {_healthtipid, _name, _publish_date, _detail, _weblink, _resource_uri, _isavailable, _latest_version,0});
			}
		}
		
		/**
		 * Like the other inserts, a new appointment starts with isView 0, so it adds to the unread
		 * count.
		 */
		public void insertIntoAppointment(int _doctorid,String _appointmenttitle,String _appointmentDate,String _appointmentTime,String _approveDate,boolean _confirm,String _request_status,String _request_remarks,String _request_randomno) {
			if (db != null) {
				String sql = "INSERT INTO Appointment(doctorid, appointmenttitle, appointmentDate, appointmentTime, approveDate, confirm, request_status, request_remarks, request_randomno, isView) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				db.execSQL(sql, new Object[] {_doctorid, _appointmenttitle, _appointmentDate, _appointmentTime, _approveDate, _confirm, _request_status, _request_remarks, _request_randomno,0});
			}
		}
		
		// Inserts appointment request information into the database
		public void insertIntoAppointmentRequest(int _doctorid, String _userdeviceid, String _username, String _useremail, String _subject, String _requestmessage, String _requestdate, String _approvedate,String _request_status,String _request_randomno, String _appointment_remarks, String _prefdatetime, String _cancelstatus, String _canceldate) {
			if (db != null) {
				String sql = "INSERT INTO AppointmentRequest(doctorid, userdeviceid, username, useremail, subject, requestmessage, requestdate, approvedate, request_status, request_randomno, appointment_remarks, prefdatetime, cancelstatus, canceldate) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				db.execSQL(sql, new Object[] {_doctorid, _userdeviceid, _username, _useremail, _subject, _requestmessage, _requestdate, _approvedate, _request_status, _request_randomno, _appointment_remarks, _prefdatetime, _cancelstatus, _canceldate});
			}
		}
		
		/**
		 * The server id passed as _id goes into promoscreenid. The local id column is assigned by
		 * autoincrement.
		 */
		public void insertIntoPromoscreen(int _id, String _detail,String _image, String _image_name, int _latest_version,String _resource_uri,boolean _isavailable) {	
			if (db != null) {
				String sql = "INSERT INTO Promoscreen(promoscreenid, detail, image,  image_name, latest_version, resource_uri, isavailable, isView) values(?, ?, ?, ?, ?, ?, ?, ?)";
				db.execSQL(sql, new Object[] {_id, _detail, _image, _image_name,  _latest_version, _resource_uri, _isavailable,0});
			}
		}
		
		// Updates the cancel status of an appointment request.
		public void updateAppointmentRequestCancel(String _request_randomno, String _cancelstatus, String _canceldate) {	
			// Matches on request_randomno, so every request row with that value gets the new
			// cancel status and date. If nothing matches, nothing changes.
			String updateSQlString = "UPDATE AppointmentRequest set cancelstatus=?, canceldate=? where request_randomno=?";
			if (db != null) {
				db.execSQL(updateSQlString, new Object[] {_cancelstatus, _canceldate, _request_randomno});
			} 
		}
		
	// Registers the device with the server and fetches the data endpoint.
    public void loadServerJSONData() throws JSONException {
    	// Runs the network call off the main thread. The result comes back to the main thread
    	// through handler.
    	new Thread() {
    		public void run() {
    			try {
    		    	// The capacity argument is only an initial size. The list grows to hold all
    		    	// nine pairs.
    		    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
    				nameValuePairs.add(new BasicNameValuePair("format","json"));
    				nameValuePairs.add(new BasicNameValuePair("app","kpjhealth"));
    				nameValuePairs.add(new BasicNameValuePair("dev_id",getServerDeviceId()));
		    		nameValuePairs.add(new BasicNameValuePair("dev_name",getDeviceName()));
		    		nameValuePairs.add(new BasicNameValuePair("dev_model",getDeviceModel()));
		    		nameValuePairs.add(new BasicNameValuePair("dev_platform","ANDROID"));
		    		nameValuePairs.add(new BasicNameValuePair("is_devstage",Integer.toString(dev)));
		    		// Coordinates are sent only once a fix exists. They are formatted with
		    		// Double's default string form.
		    		if(currentGPSLocation != null) {
		    			nameValuePairs.add(new BasicNameValuePair("latitude",currentGPSLocation.getLatitude()+""));
		    			nameValuePairs.add(new BasicNameValuePair("longitude",currentGPSLocation.getLongitude()+""));
		    		}
		    		// A null stream means no response, so no message is sent and the sync chain
		    		// stops here.
		    		ins = request.post(getKPJHealthURL(), nameValuePairs);
		    		log("kpj url = "+getKPJHealthURL());
		    		if (ins != null) {
		    			Message msg = new Message();
		    			Bundle bundle = new Bundle();
		    			jString = request.convertStreamToString(ins);
		    			bundle.putString("json_response", jString);
		    			msg.setData(bundle);
		    			handler.sendMessage(msg);
		    			}
    				}
    			catch(ConnectTimeoutException e){
    				log("connectiontimeoutexception="+e);
    				}
    			}
    		}.start();
    	}
    
    /**
     * Created while the Application is being constructed on the main thread, so handleMessage runs
     * on the main looper. That is why ParsingJsonData can later show a Toast.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String jsonData = msg.getData().getString("json_response");
				// Any exception from parsing, including a null string, is printed and dropped.
				ParsingJsonData(jsonData);
 			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
    
    @SuppressLint("DefaultLocale")
	public void ParsingJsonData(String jsonString) {
    	if (!jsonString.equals("")) {
			try {
				JSONObject res = new JSONObject(jsonString);
				JSONObject header = res.getJSONObject("headers");
				// The status is upper-cased before the comparison, so "success" and "Success" both
				// count as success.
				String status = header.getString("status").toUpperCase();
				if (status.equals("SUCCESS")) {    					
					setDeviceId(header.getString("device_id"));
					setDeviceTokenAvailable(header.getBoolean("device_token_available"));
					// optJSONObject returns null when the key is missing. In that case
					// registration is saved but no data sync starts.
					JSONObject KpjhealthObject = res.optJSONObject("kpjhealth");
					if(KpjhealthObject!=null){
						JSONObject objectAll= KpjhealthObject.getJSONObject("all");
						String allEndpoints=objectAll.getString("list_endpoint");
						if(allEndpoints!=null)
							loadServerAllData(allEndpoints);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
		}
	}
  }
	
    /**
     * Merges the server hospital list into the Hospital table, one object at a time. An existing
     * row with the same latest_version is only re-marked available, and its image is queued if the
     * file is gone. An existing row with another version is rewritten and its image re-queued. An
     * unknown id is inserted and queued. An empty array does nothing.
     */
    private void UpdateHospitalData(JSONArray hoArray) throws JSONException
    {
    	boolean isfavourite = false;
    	if(hoArray.length()>0)
    	{
    		
		for (int i = 0; i < hoArray.length(); i++)
		{
			JSONObject hospital = hoArray.getJSONObject(i);
			// The id is an int, so joining it into the WHERE text gives a plain numeric condition
			// such as hospitalId=12.
			String Where_condition = "hospitalId="+hospital.getInt("id");
			Cursor cursor= db.query("Hospital",null,Where_condition,null, null, null, null);
			// When the query finds no rows, moveToFirst just returns false. The count check below
			// then sends the item to the insert branch.
			cursor.moveToFirst();
			if (cursor != null && cursor.getCount() > 0)
			{   
					ImagedownloadItems image= new ImagedownloadItems();
   		    		image.setImage_id(hospital.getInt("id"));
   		    		image.setImage_name(hospital.getString("image_name"));
   		    		image.setImage_url(hospital.getString("image"));
   		    		image.setLast_modified(hospital.getInt("latest_version"));
   		    		image.setTable_name("Hospital");
   		    		image.setColumn_name("id");
   		    		// Versions are compared as integers. For example, a stored 3 against a server
   		    		// 4 takes the rewrite branch, while 3 against 3 only re-marks the row.
   		    		if (cursor.getInt(cursor.getColumnIndex("latest_version")) == hospital.getInt("latest_version"))
   		    		{
   		    			// The file is looked up by the server's image_name under the saved images
   		    			// location. The old local name is passed only so AddImagetoDownload can
   		    			// delete that file.
   		    			File file = new File(getImagesLocation(), image.getImage_name());
   		    			if(! file.exists() )
   		    			{
   		    				AddImagetoDownload(image, cursor.getString(cursor.getColumnIndex("image_name")));
   		    			}	
   		    			db.execSQL("update Hospital set isavailable='true' where hospitalid="+ hospital.getInt("id"));
   		    		}
   		    		else
   		    		{
   		    				image.setImage_id(hospital.getInt("id"));
   		    				image.setImage_name(hospital.getString("image_name"));
   		    				image.setImage_url(hospital.getString("image"));
   		    				image.setLast_modified(hospital.getInt("latest_version"));
   		    				image.setTable_name("Hospital");
   		    				image.setColumn_name("id");
   		    				// Passing the old image name makes AddImagetoDownload delete the
   		    				// previous file before the new one is queued.
   		    				AddImagetoDownload(image, cursor.getString(cursor.getColumnIndex("image_name")));
   		    				
   		    				// The hospital id is joined into the SQL text, while every other value
   		    				// is bound in the order of the SET list. There are 21 ? slots, the
   		    				// last set to 'true'.
   		    				String updateSQlString = "update Hospital set name=?, address1=?, address2=?, city=?, state=?,country=?,postal_code=?,phone=?,fax=?,email=?,web=?,latitude=?,longitude=?,ambulance_service=?,emergency_phone=?,detail=?,image=?,image_name=?,resource_uri=?,latest_version=?,isavailable=? where hospitalid = " + hospital.getInt("id");
   		    				if (db != null) {
   		    					db.execSQL(updateSQlString, new Object[] {hospital.getString("name"),hospital.getString("address1"),hospital.getString("address2"),hospital.getString("city"),hospital.getString("state"),hospital.getString("country"),hospital.getString("postal_code"),hospital.getString("phone"),hospital.getString("fax"),hospital.getString("email"),hospital.getString("web"),hospital.getDouble("latitude"),hospital.getDouble("longitude"),hospital.getString("ambulance_service"),hospital.getString("emergency_phone"),hospital.getString("detail"),hospital.getString("image"),hospital.getString("image_name"),hospital.getString("resource_uri"),hospital.getInt("latest_version"),"true"});
   		    				} 
   		    			}
			}
				else
				{
						ImagedownloadItems image= new ImagedownloadItems();
   		    			image.setImage_id(hospital.getInt("id"));
   		    			image.setImage_name(hospital.getString("image_name"));
   		    			image.setImage_url(hospital.getString("image"));
   		    			image.setLast_modified(hospital.getInt("latest_version"));
   		    			image.setTable_name("Hospital");
   		    			image.setColumn_name("id");
   		    			// A new hospital has no earlier file to remove, so null is passed and only
   		    			// the queueing happens.
   		    			AddImagetoDownload(image, null);
   		    			
   		    			insertIntoHospital(hospital.getInt("id"),hospital.getString("name"),hospital.getString("address1"),hospital.getString("address2"),hospital.getString("city"),hospital.getString("state"),hospital.getString("country"),hospital.getString("postal_code"),hospital.getString("phone"),hospital.getString("fax"),hospital.getString("email"),hospital.getString("web"),hospital.getDouble("latitude"),hospital.getDouble("longitude"),hospital.getString("ambulance_service"),hospital.getString("emergency_phone"),hospital.getString("detail"),hospital.getString("image"),hospital.getString("image_name"),hospital.getString("resource_uri"),distance,isfavourite,isavailable,hospital.getInt("latest_version"));
   		    			db.execSQL("update Hospital set isavailable='true' where hospitalid= "+hospital.getInt("id"));
				}
				cursor.close();
		}
	// Removes rows whose isavailable holds the text 'false'. This method does not reset the flag
	// before the loop, so rows the server no longer lists are removed only if the column already
	// held 'false'.
	db.execSQL("delete FROM Hospital WHERE isavailable='false'");	
    }
    }
   
	
	/**
	 * Same merge pattern as UpdateHospitalData, but doctors have no image queueing. Hospital and
	 * specialty names are written as empty strings, and ParsingAllJsonData fills them in after the
	 * sync.
	 */
	private void UpdateDoctorData(JSONArray doArray) throws JSONException
	{
		boolean isfavourite = false;
		
		if(doArray.length()>0)
		{
		for (int i = 0; i < doArray.length(); i++) 
		{
        	JSONObject doctor = doArray.getJSONObject(i);
			String Where_condition = "doctorid="+doctor.getInt("id");
		    Cursor cursor= db.query("Doctor",null,Where_condition,null, null, null, null);
		    cursor.moveToFirst();
		    if (cursor != null && cursor.getCount() > 0)
		    {
		    if (cursor.getInt(cursor.getColumnIndex("latest_version")) == doctor.getInt("latest_version")) 
		    {
		    		db.execSQL("update Doctor set isavailable='true' where doctorid="+ doctor.getInt("id"));
		    }			    		
		    else 
		    {
		    		String updateSQlString = "update Doctor set name=?, phone=?, email=?, gender=?,language=?,qualification=?, hospitalid=?,hospitalname=?, specialtyid=?, specialtyname=?, image=?,image_name=?,resource_uri=?, latest_version=?, isavailable=? where doctorid = " + doctor.getInt("id");
		    		if (db != null) {
		    		try{	
		    				// The server's hospital and specialty fields are read as int ids and
		    				// stored in hospitalid and specialtyid.
		    				db.execSQL(updateSQlString, new Object[] {doctor.getString("name"),doctor.getString("phone"),doctor.getString("email"),doctor.getString("gender"),doctor.getString("language"),doctor.getString("qualification"),doctor.getInt("hospital"),"",doctor.getInt("specialty"),"",doctor.getString("image"),doctor.getString("image_name"),doctor.getString("resource_uri"),doctor.getInt("latest_version"),"true"});
		    				
		    			}catch(Exception e){
		    				e.printStackTrace();
		    				log("Error update"+e.getMessage());
		    				}
				    }
						
					}
		    }
		    else 
		    {
			    	insertIntoDoctor(doctor.getInt("id"),doctor.getString("name"),doctor.getString("phone"),doctor.getString("email"),doctor.getString("gender"),doctor.getInt("hospital"),"",doctor.getString("image"),doctor.getString("image_name"),doctor.getString("language"),doctor.getString("qualification"),doctor.getString("resource_uri"),doctor.getInt("specialty"), "", isfavourite, isavailable, doctor.getInt("latest_version"));
			    	db.execSQL("update Doctor set isavailable='true' where doctorid= "+doctor.getInt("id"));
			}
			cursor.close();
		  }
		db.execSQL("delete FROM Doctor WHERE isavailable='false'");
       }
	}
	
	/**
	 * Merges specialties by specialtyid. An unchanged version only re-marks the row, a changed
	 * version rewrites name and URI, and an unknown id is inserted.
	 */
	private void UpdateSpecialtyData(JSONArray speArray) throws JSONException
	{
		if(speArray.length()>0)
		{
			for (int i = 0; i < speArray.length(); i++) 
		  {
        	JSONObject specialty = speArray.getJSONObject(i);
        	String Where_condition = "specialtyid="+specialty.getInt("id");
		    Cursor cursor= db.query("Specialty",null,Where_condition,null, null, null, null);
		    cursor.moveToFirst();
		    if (cursor != null && cursor.getCount() > 0)
		    {
		    		if (cursor.getInt(cursor.getColumnIndex("latest_version")) == specialty.getInt("latest_version")) {
		    			db.execSQL("update Specialty set isavailable='true' where specialtyid="+ specialty.getInt("id"));
		    		}
		    		else {
		    			String updateSQlString = "update Specialty set name=?, resource_uri=?,latest_version=?,isavailable=? where  specialtyid="+ specialty.getInt("id");
		    			if (db != null) {
		    				db.execSQL(updateSQlString, new Object[] {specialty.getString("name"),specialty.getString("resource_uri"),specialty.getInt("latest_version"),"true"});
		    				} 
		    			}
		    		
				}
				else {
		    			insertIntoSpecialty(specialty.getInt("id"),specialty.getString("name"),specialty.getString("resource_uri"),isavailable,specialty.getInt("latest_version"));
				    	db.execSQL("update Specialty set isavailable='true' where specialtyid= "+specialty.getInt("id"));
					}
					cursor.close();
		    	}
			db.execSQL("delete FROM Specialty WHERE isavailable='false'");
				}
		}
	
	/**
	 * Works as mark and sweep. Every row is first set to 'false', each id the server returns is
	 * set back to 'true', and the rows still 'false' are deleted. New items also raise a system
	 * notification.
	 */
	private void UpdateNewsEventData(JSONArray newsArray) throws JSONException
	{
		if(newsArray.length()>0)
		{
	    	// This reset is what lets the delete at the end remove news items that the server no
	    	// longer returns.
	    	db.execSQL("Update NewsEvent Set isavailable='false'");
	    	
	    	for (int i = 0; i < newsArray.length(); i++) 
	    	{
	         JSONObject newsevent = newsArray.getJSONObject(i);
	    	 String Where_condition = "newseventid="+newsevent.getInt("id");
			 Cursor cursor= db.query("NewsEvent",null,Where_condition,null, null, null, null);
			 cursor.moveToFirst();
			 if (cursor != null && cursor.getCount() > 0) 
			 {
				 if (cursor.getInt(cursor.getColumnIndex("latest_version")) == newsevent.getInt("latest_version")) 
				 {
					 db.execSQL("update NewsEvent set isavailable='true' where newseventid="+ newsevent.getInt("id"));
				 }
					    			
				 else 
				 {
					 String updateSQlString = "update NewsEvent set name=?, event_date=?, detail=?, weblink=?, resource_uri=?,latest_version=?,isavailable=? where newseventid="+ newsevent.getInt("id");
					 if (db != null) 
					 {
						 db.execSQL(updateSQlString, new Object[] {newsevent.getString("name"),newsevent.getString("event_date"),newsevent.getString("detail"),newsevent.getString("weblink"),newsevent.getString("resource_uri"),newsevent.getInt("latest_version"),"true"});
					 }
				 }
					    		
			 }
			
			 else
			 {
				 	insertIntoNewsEvent(newsevent.getInt("id"),newsevent.getString("name"),newsevent.getString("event_date"),newsevent.getString("detail"),newsevent.getString("weblink"),newsevent.getString("resource_uri"),isavailable,newsevent.getInt("latest_version"));
				 	log(" newsevent.getInt "+newsevent.getInt("id"));
				    db.execSQL("update NewsEvent set isavailable='true' where newseventid= "+newsevent.getInt("id"));				    
				    // Only items that were not in the table yet raise a notification. Changed
				    // items are updated silently.
				    addInAppNotification("NewsEvent", newsevent.getInt("id"),"NewsEvent", newsevent.getString("name"));
				 }
				 cursor.close();
	    	 }
	    	db.execSQL("delete FROM NewsEvent WHERE isavailable='false'");
	    	
	    }
	else
		{
			// An empty server list is treated as "no news", so every local row is removed.
			db.execSQL("delete FROM NewsEvent");
		}
		
  }
	
	
	/**
	 * Same mark-and-sweep pattern as UpdateNewsEventData. New tips raise a notification and an
	 * empty array deletes every tip.
	 */
	private void UpdateHealthTipData(JSONArray hArray) throws JSONException 
	{
		if(hArray.length()>0)
		{
			db.execSQL("Update Healthtip Set isavailable='false'");
			
			for (int i = 0; i < hArray.length(); i++) 
			{
		         JSONObject healthtip = hArray.getJSONObject(i);		    	 
				 String Where_condition = "healthtipid="+healthtip.getInt("id");
				 Cursor cursor= db.query("Healthtip",null,Where_condition,null, null, null, null);
				 cursor.moveToFirst();
				 if (cursor != null && cursor.getCount() > 0) 
				 {
					 if (cursor.getInt(cursor.getColumnIndex("latest_version")) == healthtip.getInt("latest_version"))
					 {
						 db.execSQL("update Healthtip set isavailable='true' where healthtipid="+ healthtip.getInt("id"));
					 }
					 else 
					 {					    			
						 String updateSQlString = "update Healthtip set name=?, publish_date=?, detail=?, weblink=?, resource_uri=?,latest_version=?,isavailable=? where healthtipid="+ healthtip.getInt("id");
						 if (db != null) 
						 {                           
							 db.execSQL(updateSQlString, new Object[] {healthtip.getString("name"),healthtip.getString("publish_date"),healthtip.getString("detail"),healthtip.getString("weblink"),healthtip.getString("resource_uri"),healthtip.getInt("latest_version"),"true"});
						 }
					 }
					    		
				}
				else 
				{
					insertIntoHealthtip(healthtip.getInt("id"),healthtip.getString("name"),healthtip.getString("publish_date"),healthtip.getString("detail"),healthtip.getString("weblink"),healthtip.getString("resource_uri"),isavailable,healthtip.getInt("latest_version"));
				    db.execSQL("update Healthtip set isavailable='true' where healthtipid= "+healthtip.getInt("id"));				    	
				    addInAppNotification("Healthtip", healthtip.getInt("id"), "HealthTip", healthtip.getString("name"));

				}
		    		
		    	
				cursor.close();
			} 
			
			db.execSQL("delete FROM Healthtip WHERE isavailable='false'");
		}
		else
			{
				db.execSQL("delete FROM Healthtip");
			}
		
	}
	
		
	/**
	 * Mark and sweep like news, plus image queueing like hospitals. An empty array leaves the
	 * table as it is.
	 */
	private void UpdatePromoscreenData(JSONArray promoArray) throws JSONException
	{
		if(promoArray.length()>0)
    	{
			// Resets every promo row so that the ids missing from this response are the ones
			// deleted after the loop.
			db.execSQL("Update Promoscreen Set isavailable='false'");
		for (int i = 0; i < promoArray.length(); i++)
		{
			     JSONObject promoscreen = promoArray.getJSONObject(i);
				 String Where_condition = "promoscreenid="+promoscreen.getInt("id");
				 Cursor cursor= db.query("Promoscreen",null,Where_condition,null, null, null, null);
				 cursor.moveToFirst();
				 if (cursor != null && cursor.getCount() > 0)
				 {
					 ImagedownloadItems image= new ImagedownloadItems();
					 image.setImage_id(promoscreen.getInt("id"));
					 image.setImage_name(promoscreen.getString("image_name"));
					 image.setImage_url(promoscreen.getString("image"));
					 image.setLast_modified(promoscreen.getInt("latest_version"));
					 image.setTable_name("Promoscreen");
					 image.setColumn_name("id");
					 
					 if (cursor.getInt(cursor.getColumnIndex("latest_version")) == promoscreen.getInt("latest_version")) 
					 {   					    				
						 File file = new File(getImagesLocation(), image.getImage_name());
						 if(!file.exists())
						 {
							 AddImagetoDownload(image, cursor.getString(cursor.getColumnIndex("image_name")));
						 }															
						 db.execSQL("update Promoscreen set isavailable='true' where promoscreenid="+ promoscreen.getInt("id"));
					 }
					 else
					 {						    				
						   image.setImage_id(promoscreen.getInt("id"));
		    			   image.setImage_name(promoscreen.getString("image_name"));
		    			   image.setImage_url(promoscreen.getString("image"));
		    			   image.setLast_modified(promoscreen.getInt("latest_version"));
		    			   image.setTable_name("Promoscreen");
		    			   image.setColumn_name("id");
		    			   AddImagetoDownload(image, cursor.getString(cursor.getColumnIndex("image_name")));
		    			    
		    			   String updateSQlString = "update Promoscreen set detail=?,image=?,image_name=?,resource_uri=?,latest_version=?,isavailable=? where promoscreenid = "+ promoscreen.getInt("id");
						   if (db != null) 
						   {
							   db.execSQL(updateSQlString, new Object[] {promoscreen.getString("detail"),promoscreen.getString("image"),promoscreen.getString("image_name"),promoscreen.getString("resource_uri"),promoscreen.getInt("latest_version"),"true"});
						   } 
					    			
					 }
				 }
		    			
				 else
				 	{	
				   
				    ImagedownloadItems image= new ImagedownloadItems();
	    			image.setImage_id(promoscreen.getInt("id"));
	    			image.setImage_name(promoscreen.getString("image_name"));
	    			image.setImage_url(promoscreen.getString("image"));
	    			image.setLast_modified(promoscreen.getInt("latest_version"));
	    			image.setTable_name("Promoscreen");
	    			image.setColumn_name("id");
	    			AddImagetoDownload(image, null );
	    			   
	    		   insertIntoPromoscreen(promoscreen.getInt("id"),promoscreen.getString("detail"),promoscreen.getString("image"),promoscreen.getString("image_name"),promoscreen.getInt("latest_version"),promoscreen.getString("resource_uri"),isavailable);
	               db.execSQL("update Promoscreen set isavailable='true' where promoscreenid= "+promoscreen.getInt("id"));
		    			    
		    		    		
					}
					cursor.close();
			}
		db.execSQL("delete FROM Promoscreen WHERE isavailable='false'");
    	}
	}
	
	/**
	 * Deletes the old file first when a name is given, so a replaced image does not stay on disk.
	 * The item is then appended, so the same image can be queued more than once within a sync.
	 */
	public void AddImagetoDownload(ImagedownloadItems _image, String oldImage)
	{
			if(oldImage!=null)
			{
			    // Only a hint to the runtime to collect garbage before the file work. It has no
			    // effect on what gets deleted.
			    Runtime.getRuntime().gc();
				File oldFile = new File(getImagesLocation(), oldImage);
				if(oldFile.exists()){
					oldFile.delete();
				}
			}
		
		imagestodownload.add(_image);
	}

	
	
	// Fetches all data from the given endpoint.
    public void loadServerAllData(final String endPoints) throws JSONException {
    	// Second step of the sync. It repeats the device parameters and posts them to the endpoint
    	// taken from the registration response.
    	new Thread() {
    		public void run() {
    			try {
    				 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
    				nameValuePairs.add(new BasicNameValuePair("format","json"));
    				nameValuePairs.add(new BasicNameValuePair("app","kpjhealth"));
    				nameValuePairs.add(new BasicNameValuePair("dev_id",getServerDeviceId()));
 		    		nameValuePairs.add(new BasicNameValuePair("dev_name",getDeviceName()));
 		    		nameValuePairs.add(new BasicNameValuePair("dev_model",getDeviceModel()));
 		    		nameValuePairs.add(new BasicNameValuePair("dev_platform","ANDROID"));
 		    		nameValuePairs.add(new BasicNameValuePair("is_devstage",Integer.toString(dev)));
 		    		if(currentGPSLocation != null) {
 		    			nameValuePairs.add(new BasicNameValuePair("latitude",currentGPSLocation.getLatitude()+""));
 		    			nameValuePairs.add(new BasicNameValuePair("longitude",currentGPSLocation.getLongitude()+""));
 		    		}

    				// The URL comes from the first response, not from resources, so this step only
    				// runs after ParsingJsonData succeeds.
    				ins = request.post(endPoints, nameValuePairs);

    				if (ins != null) {
    					Message msg = new Message();
    					Bundle bundle = new Bundle();
    					jString = request.convertStreamToString(ins);
    					bundle.putString("json_response", jString);
    					msg.setData(bundle);
    					handlerAll.sendMessage(msg);
    					}
    				}
    			catch(ConnectTimeoutException e){
    				log("connectiontimeoutexception="+e);
    				}
        		}
        	}.start();
    	}
    
    /**
     * Like handler, it is bound to the main looper, so the whole merge and the database writes run
     * on the main thread.
     */
    @SuppressLint("HandlerLeak")
	private Handler handlerAll = new Handler() {
  		@Override
		public void handleMessage(Message msg) {
			try {
				String jsonData = msg.getData().getString("json_response");
				ParsingAllJsonData(jsonData);
	 			} catch (Exception e) {
					e.printStackTrace();
				}
			}
  	};
    
    @SuppressLint("DefaultLocale")
	public void ParsingAllJsonData(String jsonString) {
    	if (!jsonString.equals("")) {
			try {
				JSONObject res = new JSONObject(jsonString);
				JSONObject header = res.getJSONObject("headers");
				String status = header.getString("status").toUpperCase();
				if (status.equals("SUCCESS")) 
				{
					JSONObject hospitalObject = res.optJSONObject("hospital");
					JSONObject doctorObject = res.optJSONObject("doctor");
					JSONObject specialtyObject = res.optJSONObject("specialty");
					JSONObject newseventObject = res.optJSONObject("newsevent");
					JSONObject healthtipObject = res.optJSONObject("healthtip");
					JSONObject promoscreenObject = res.optJSONObject("promoscreen");
										  			
					if(hospitalObject!=null){
						try{
							JSONObject hospitalmetaobject= hospitalObject.getJSONObject("meta");
				  			int serverHospitalVersion = hospitalmetaobject.getInt("version");
				  			              
				  			int prefrenceHospitalVersion = getHospitalVersion();
				  			JSONArray ho_arr = hospitalObject.getJSONArray("objects");                
				    			
				  			// For hospitals, doctors and specialties the table is refreshed unless
				  			// the stored version equals the server's, and each branch then stores
				  			// 0. For example, stored 0 and server 5 means refresh and store 0.
				  			if (prefrenceHospitalVersion == 0)
				  			{
				  				 UpdateHospitalData(ho_arr);
				  				 setHospitalVersion(0);
				    		}
				    		else if (prefrenceHospitalVersion == serverHospitalVersion)
				    		{
				    			setHospitalVersion(0);
				    		}
				    		else
				    		{
				    			 UpdateHospitalData(ho_arr);
				    			 setHospitalVersion(0);
				    		}
						}catch(Exception e){};
			  			}
					
						if(doctorObject!=null){
			    			try{
				    			JSONObject doctormetaobject= doctorObject.getJSONObject("meta");
				    			int serverdoctorVersion = doctormetaobject.getInt("version");
				                
				    			int prefrencedoctorVersion = getDoctorVersion();
				    			JSONArray do_arr = doctorObject.getJSONArray("objects");                
				    			
				    			if (prefrencedoctorVersion == 0)
				    			{
				    				 UpdateDoctorData(do_arr);
				    				 setDoctorVersion(0);
				    			}
				    			else if (prefrencedoctorVersion == serverdoctorVersion)
				    			{
				    				setDoctorVersion(0);
				    			}
				    			else
				    			{
				    				 UpdateDoctorData(do_arr);
				    				 setDoctorVersion(0);
				    			}	
			    			}catch(Exception e){};
			  			}
							
		    			if(specialtyObject!=null){
		    				try{
				    			JSONObject specialtymetaobject= specialtyObject.getJSONObject("meta");
				    			int serverspecialtyVersion= specialtymetaobject.getInt("version");
				                
				    			int prefrencespecialtyVersion= getSpecialtyVersion();
				    			JSONArray spe_arr = specialtyObject.getJSONArray("objects");                
				                if (prefrencespecialtyVersion == 0)
				                {
				                	UpdateSpecialtyData(spe_arr);
				                	setSpecialtyVersion(0);
				                }
				                else if (prefrencespecialtyVersion == serverspecialtyVersion)
				                {
				                	setSpecialtyVersion(0);
				                }
				    			else
				                {
				    				UpdateSpecialtyData(spe_arr);
				    				setSpecialtyVersion(0);
				                }
		    				}catch(Exception e){};
		  				}
		    			
		    			if(newseventObject!=null){
		    				try{
				    			JSONObject newseventmetaobject= newseventObject.getJSONObject("meta");
				    			int servernewseventVersion= newseventmetaobject.getInt("version");
				                
				    			int prefrencenewseventVersion	= getNewsEventVersion();
				    			JSONArray newsevent_arr = newseventObject.getJSONArray("objects");                
				                // News and tips store the server version after a refresh. For
				                // example, stored 5 and server 5 skips the table entirely, and the
				                // next change to 6 triggers the merge.
				                if (prefrencenewseventVersion == 0)
				                {
				                	UpdateNewsEventData(newsevent_arr);
				                	setNewsEventVersion(servernewseventVersion);
				                }
				                else if (prefrencenewseventVersion != servernewseventVersion)
				                {
				    				UpdateNewsEventData(newsevent_arr);
				                	setNewsEventVersion(servernewseventVersion);
				                }
								
		    				}catch(Exception e){};
		    			}

		    			if(healthtipObject!=null){
		    				try{
				    			JSONObject healthtipmetaobject= healthtipObject.getJSONObject("meta");
				    			int serverhealthVersion= healthtipmetaobject.getInt("version");
				                
				    			int prefrencehealthtipVersion = getHealthTipVersion();
				    			JSONArray healthtip_arry = healthtipObject.getJSONArray("objects");                
				                if (prefrencehealthtipVersion == 0)
				                {
				                	UpdateHealthTipData(healthtip_arry);
				                	setHealthTipVersion(serverhealthVersion);
				                }
				                else if (prefrencehealthtipVersion != serverhealthVersion)
				                {
				    				UpdateHealthTipData(healthtip_arry);
				                	setHealthTipVersion(serverhealthVersion);
				                }				    			
		    				}catch(Exception e){};
						}
		    			
		    			if(promoscreenObject!=null){
		    				try{
				    			JSONObject promoscreenmetaobject= promoscreenObject.getJSONObject("meta");
				    			int serverpromoscreenVersion = promoscreenmetaobject.getInt("version");
				                
				                int prefrencepromoscreenVersion = getPromoscreenlVersion();
				    			
				    			JSONArray promo_arr = promoscreenObject.getJSONArray("objects");                
				                if (prefrencepromoscreenVersion == 0)
				                {
				                	log("promoscrren objects");
				                	UpdatePromoscreenData(promo_arr);
				                	setHospitalVersion(0);
				                }
				                else if (prefrencepromoscreenVersion == serverpromoscreenVersion)
				                {
				                	setHospitalVersion(0);
				                }
								else
				                {
									
									UpdatePromoscreenData(promo_arr);
									setHospitalVersion(0);
				                }								
		    				}catch(Exception e) {}
							}
		    			
		    			// Recomputes the stored distance for every hospital, including rows just
		    			// inserted, in the same way as updateHospitalDistance.
		    			Location currentLocation = getCurrentGPSLocation();
		    			if(currentLocation != null) {
		    				Cursor cursorhos= db.query("Hospital",null,null,null, null, null, null);
		    				if (cursorhos != null && cursorhos.getCount() > 0) {
		    					cursorhos.moveToFirst();
		    					while (!cursorhos.isAfterLast()) 
		    					{
		    						int hospitalid = cursorhos.getInt(cursorhos.getColumnIndex("hospitalid"));
		    						Double latitude = cursorhos.getDouble(cursorhos.getColumnIndex("latitude"));
		    						Double longitude = cursorhos.getDouble(cursorhos.getColumnIndex("longitude"));
		    						
									Double dist= distanceRoute(currentLocation.getLatitude(), currentLocation.getLongitude(), latitude, longitude);
									String updateSQlString = "update Hospital set distance=? where hospitalid="+hospitalid;
									if (db != null) {
										db.execSQL(updateSQlString, new Object[] {dist});
									}
									cursorhos.moveToNext();
								}
		    					
		    				}
		    				cursorhos.close();
		    			}
		    			
		    			
		    			// Copies hospital and specialty names into each doctor row. This must come
		    			// after the hospital and specialty merges so the lookups see current
		    			// names, and a missing match writes an empty string.
		    			Cursor cursor= db.query("Doctor",null,null,null, null, null, null);
						if (cursor != null && cursor.getCount() > 0) {
							cursor.moveToFirst();
							while (!cursor.isAfterLast()) 
							{
							int _hospitalid = cursor.getInt(cursor.getColumnIndex("hospitalid"));
							int _specialtyid = cursor.getInt(cursor.getColumnIndex("specialtyid"));
							String _hospitalname = getDoctorHospital(_hospitalid);
							String _specialtyname = getDoctorSpecialty(_specialtyid);
							updateDoctorHospitalSpecialty(cursor.getInt(cursor.getColumnIndex("doctorid")), _hospitalname, _specialtyname);
							cursor.moveToNext();
							}
							
						}
						cursor.close();
		    		
		    			// Downloads start only when a network is reported and a storage folder
		    			// exists. Otherwise the queued items are left in the list.
		    			if(isNetworkAvailable())
		    	         {    				
		    			if(getStorageDirectory()!=null)
	   		        	{
	   		         ImageLoader imageDownloader = new ImageLoader(KPJApplicationController.this);
	   		         log("Starting downloading .... "+imagestodownload.size());
	   		         if(imagestodownload.size()!=0)
	   		         {
	   		        for (int i=0;i<imagestodownload.size();i++)
	   		                 {
	   		                 imageDownloader.DisplayImage(imagestodownload.get(i));
	   			         }
	   		         }
	   		         }
	   		     
	   		        }
		    			else
		        		{
		    				 // This runs on the main thread through handlerAll, so a Toast can be
		    				 // shown from the Application context.
		    				 Toast.makeText(this, "Internet connection appears to be offline", Toast.LENGTH_SHORT).show();
		        		}
			  			
				}
			} catch (JSONException e) {
			}
		}
    }
	
   /**
    * Returns the name of the first Hospital row with that server id, or an empty string if there
    * is none.
    */
   private String getDoctorHospital(int _hospitalid)
   {
	   String _hospitalname = "";
		String Where_condition = "hospitalid="+_hospitalid;
	    Cursor cursor= db.query("Hospital",null,Where_condition,null, null, null, null);
	    cursor.moveToFirst();
	    if (cursor != null && cursor.getCount() > 0)
	    {
	    	_hospitalname = cursor.getString(cursor.getColumnIndex("name"));
	    }
	    cursor.close();
	    return _hospitalname;
   }
   
   /**
    * Returns the specialty name for the server id, or an empty string if the specialty is not in
    * the table.
    */
   private String getDoctorSpecialty(int _specialtyid)
   {
	   String _specialtyname = "";
		String Where_condition = "specialtyid="+_specialtyid;
	    Cursor cursor= db.query("Specialty",null,Where_condition,null, null, null, null);
	    cursor.moveToFirst();
	    if (cursor != null && cursor.getCount() > 0)
	    {
	    	_specialtyname = cursor.getString(cursor.getColumnIndex("name"));
	    }
	    cursor.close();
	    return _specialtyname;
   }
   
   /**
    * The doctor id is joined into the SQL text, while both names are bound, so names that contain
    * quotes are stored as they are.
    */
   private void updateDoctorHospitalSpecialty(int _doctorid,String _hospitalname,String _specialtyname)
   {
	   String updateSQlString = "update Doctor set hospitalname=?, specialtyname=? where doctorid=" + _doctorid;
		if (db != null) {
			db.execSQL(updateSQlString, new Object[] {_hospitalname, _specialtyname});
		} 
   }
   
	/**
	 * Called on each location change. It does nothing until both a fix and an open database exist,
	 * then rewrites the distance of every hospital from its stored latitude and longitude.
	 */
	private void updateHospitalDistance() {
		Location currentLocation = getCurrentGPSLocation();
		if (currentLocation != null && db != null) {
			Cursor cursorhos = db.query("Hospital", null, null, null, null, null, null);
			if (cursorhos != null && cursorhos.getCount() > 0) {
				cursorhos.moveToFirst();
				while (!cursorhos.isAfterLast()) {
					int hospitalid = cursorhos.getInt(cursorhos
							.getColumnIndex("hospitalid"));
					Double latitude = cursorhos.getDouble(cursorhos
							.getColumnIndex("latitude"));
					Double longitude = cursorhos.getDouble(cursorhos
							.getColumnIndex("longitude"));

					Double dist = distanceRoute(currentLocation.getLatitude(),
							currentLocation.getLongitude(), latitude, longitude);
					String updateSQlString = "update Hospital set distance=? where hospitalid="
							+ hospitalid;
					if (db != null) {
						db.execSQL(updateSQlString, new Object[] { dist });
					}
					cursorhos.moveToNext();
				}
			}
			cursorhos.close();
		}
    }
   
	/**
	 * Only checks that an active network exists. It does not check that the network is connected
	 * or can reach the server.
	 */
	public boolean isNetworkAvailable() {
    	ConnectivityManager connectivityManager= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
       NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
       return activeNetworkInfo != null;
	}
	
	/**
	 * Every message is logged at verbose level under the tag USER_LOG.
	 */
	public void log(String msg)
	{
		Log.v("USER_LOG",msg);    		
	}
	
/**
 * Haversine great-circle distance in kilometres. For example, from (0,0) to (0,1): dlong is about
 * 0.017453 rad, a is sin² of 0.0087266, about 7.615e-5, c is about 0.017453, and d is 6367 ×
 * 0.017453, about 111.1 km.
 */
public double distanceRoute(double latA,double longA, double latB,double longB) {
		
        double d2r = Math.PI / 180;
		double dlong = (longA - longB) * d2r;
	    double dlat = (latA - latB) * d2r;
	    double a = Math.pow(Math.sin(dlat / 2.0), 2) + Math.cos(latB * d2r)
	        * Math.cos(latA * d2r) * Math.pow(Math.sin(dlong / 2.0), 2);
	    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	    // 6367 is the Earth radius in kilometres, so the result is in km and that is what the
	    // distance column holds.
	    double d = 6367 * c;
	    	    
	    return d;
      }


	
	// Loads a bitmap from the given file path
	public Bitmap loadFromFile(String filename) {
		// Returns null when the file is missing or decoding throws. A decode that fails without
		// throwing also returns null from decodeFile.
		try {
			File f = new File(filename);
			if (!f.exists()) {
				return null;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(filename);
			// Only asks the runtime to collect garbage after the decode.
			System.gc();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
	
	// decoding file
	public Bitmap decodeFile(File f) {
		// Decodes a downscaled bitmap in two passes. The first reads only the dimensions, and the
		// second decodes with a power-of-two sample size chosen so that neither side drops below
		// 70 pixels after one more halving.
		try {
			// decodeding image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixel
			// memory is allocated, so the stream is closed and reopened for the real decode.
			o.inJustDecodeBounds = true;
			FileInputStream stream1 = new FileInputStream(f);

			BitmapFactory.decodeStream(stream1, null, o);
			stream1.close();
			// the new size we want the image
			final int REQUIRED_SIZE = 70;
			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;
			int scale = 1;
			// For example, 500x300 halves to 250x150 (scale 2) and then to 125x75 (scale 4). At
			// that point 62 is below 70, so the loop stops with scale 4.
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// decoding image with the size we need
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// The decoder takes every scale-th pixel. With scale 4, a 500x300 file decodes to
			// about 125x75.
			o2.inSampleSize = scale;
			FileInputStream stream2 = new FileInputStream(f);

			Bitmap b = BitmapFactory.decodeStream(stream2, null, o2);
			stream2.close();
			return b;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {

		}
		return null;
	}
	
	/**
	 * Intent action that mHandleMessageReceiver listens for. The component that broadcasts
	 * incoming messages must use the same string and put the text under EXTRA_MESSAGE.
	 */
	static final String DISPLAY_MESSAGE_ACTION = "com.mitavex.KPJHealth.DISPLAY_MESSAGE";
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	static final String TAG = "KPJHealth GCM";
	static final String EXTRA_MESSAGE = "message";
	
	/**
	 * Does nothing when offline. Otherwise it checks GCM support, registers the message receiver,
	 * and either starts GCM registration or uploads an existing registration id if the server does
	 * not have it yet. Any exception, including a failed device or manifest check, is silently
	 * dropped.
	 */
	public void  GCMRegister() {
		try{
			// Check internet connection
    	    ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
    	    if (!cd.isConnectingToInternet()) {
    	    	log("Internet connection appears to be offline");
    	        return; 
    	    }
    	    
   	        // Make sure the device has the proper dependencies. 
		    GCMRegistrar.checkDevice(this);
		              
	        // Make sure the manifest was properly set.
		    GCMRegistrar.checkManifest(this);
		    
		    // Registers the receiver on every call of this method.
		    registerReceiver(mHandleMessageReceiver,new IntentFilter(KPJApplicationController.DISPLAY_MESSAGE_ACTION));
		    final String regId = GCMRegistrar.getRegistrationId(this);
		    log("Pre RegId="+(regId.equals("") ? "none" : "present"));
		    // An empty id means GCM has not registered this device yet. register only starts the
		    // request, and the id is delivered later outside this method.
		    if (regId.equals("")) {
		    	 // Not yet registered with GCM; register now.
		        GCMRegistrar.register(this, SENDER_ID);
		     
		    }
		    else {
		    	// Device is already registered on GCM, check server.
		    if (!getDeviceTokenAvailable()) {
		    	 // Upload happens only when the server has not confirmed the token, according to
		    	 // the flag saved from the registration response.
		    	 sendGCMRegistrationIdToServer(getServerDeviceId(), regId);
		    	 log("get devvice id inside while sending gcm = " + getServerDeviceId());
		     }
		    else {
		    	// Token successfully registered on server
		    	log("Device token is already available in server : " + getDeviceTokenAvailable());
		     }
		    }
		}catch(Exception e){}
	 }
	
	/**
	 * Runs on the main thread. A timeout shows a dialog on the tab activity's context, and any
	 * other result is parsed for a new device id. Exceptions, such as an unset context, are
	 * dropped.
	 */
	@SuppressLint("HandlerLeak")
	private Handler gcmhandler = new Handler() {
        public void handleMessage(Message msg) {
                try {
                        if(msg.getData().getBoolean("connect_timeout_exception"))
                        {
                                new AlertDialog.Builder(getTabActivityContext())
                                .setTitle("GCM Registration")
                                .setMessage("Failed to connect to the server.")
                                .setPositiveButton("OK", null)
                                .show();
                        }
                        else
                        updateData(msg.getData().getString("json_response"));
                } catch (Exception e) {
                }
        };

        // Unlike the other parsers, this one expects headers as a JSON array and reads the first
        // element. It compares the status exactly against lowercase "success".
        private void updateData(String jsonData) {
    		if (!jsonData.equals("")) {
    			try {
    				JSONObject res = new JSONObject(jsonData);
    				JSONArray headersArray = res.getJSONArray("headers");
    				JSONObject header = headersArray.getJSONObject(0);
    				String status = header.getString("status");
    				if (status.equals("success")) {
    					setDeviceId(header.getString("device_id"));
    				}
    			} catch (JSONException e) {
    			}
    		}
    	}
};
	
	/**
	 * Posts the stored server device id and the GCM token from a background thread. The Message is
	 * created once per call and sent at most once: either the response or the timeout flag.
	 */
	private void sendGCMRegistrationIdToServer(final String deviceId,final String regId) {
		final MyHTTPRequest request = new MyHTTPRequest();
		final Message msg = new Message();
		final Bundle bundle = new Bundle();

		new Thread() {
			@SuppressLint("HandlerLeak")
			public void run() {
				// When offline, nothing is sent and no message reaches gcmhandler.
				if (isNetworkAvailable()) {
					try {
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
						nameValuePairs.add(new BasicNameValuePair("format","json"));
						nameValuePairs.add(new BasicNameValuePair("dev_id",getServerDeviceId()));
						nameValuePairs.add(new BasicNameValuePair("dev_token",regId));
						InputStream ins = request.post(getKPJHealthURL(), nameValuePairs);

						if (ins != null) {
							String responseString = request.convertStreamToString(ins);
							bundle.putBoolean("connect_timeout_exception",false);
							bundle.putString("json_response", responseString);
							msg.setData(bundle);
							gcmhandler.sendMessage(msg);
						}
					} catch (ConnectTimeoutException e) {
						// The flag tells gcmhandler to show the failure dialog instead of parsing
						// a response.
						bundle.putBoolean("connect_timeout_exception",true);
						msg.setData(bundle);
						gcmhandler.sendMessage(msg);
					}
				}
			}
		}.start();
	}
	
	/**
	 * Shows each pushed message as a long Toast and holds a wake lock while it does so. The intent
	 * must carry extras, or getExtras returns null and the lookup throws.
	 */
	private final BroadcastReceiver mHandleMessageReceiver =
	 new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        String newMessage = intent.getExtras().getString(EXTRA_MESSAGE);
        WakeLocker.acquire(getApplicationContext());
        // Showing received message
    	log("new MEssage ="+newMessage);

        Toast.makeText(getApplicationContext(), "New Message: " + newMessage,
                Toast.LENGTH_LONG).show();
  
       // Releasing wake lock
        WakeLocker.release();
    }
	};
	
	/**
	 * Replaces any earlier listener, then asks for GPS updates and, when GPS has no recent fix,
	 * network updates too. A last-known fix at most five minutes old is applied at once through
	 * setCurrentGPSLocation.
	 */
	public void getCurrentLocation()
	{
    	log("Get Current Location Called");	
    	// The manager is fetched once and reused on later calls.
    	if(myManager == null)
    		myManager = (LocationManager)getSystemService(LOCATION_SERVICE);
    	if(myListener != null)
    		myManager.removeUpdates(myListener); // the new listener below takes its place
    	// Each new fix goes through setCurrentGPSLocation, which saves it and refreshes hospital
    	// distances.
    	myListener = new LocationListener() {
				@Override
				public void onStatusChanged(String provider, int status,Bundle extras) {
				}
				@Override
				public void onProviderEnabled(String provider) {
				}
				@Override
				public void onProviderDisabled(String provider) {
				}
				@Override
				public void onLocationChanged(Location location) {
					if(location != null) {
						setCurrentGPSLocation(location);
					}
				}
			};
    	// A provider that is turned off gets no update request. If both are off, only the
    	// stale-fix logic runs, and it finds nothing.
    	boolean hasGpsProvider = myManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean hasNetwrokProvider = myManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		Location lastKnown = null;
		// getTimeInMillis is epoch-based, the same base as Location.getTime, so subtracting the
		// two gives the age of the fix in milliseconds.
		Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("UTC")); //Get calander object
		long now_milis1 = cal1.getTimeInMillis(); //Get time in milliseconds
    	if (hasGpsProvider) 
    	{		   
    		// A minimum time of 0 and a minimum distance of 100 mean an update arrives whenever
    		// the device has moved at least 100 metres.
    		myManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 100, myListener);
    		lastKnown = myManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    		if(lastKnown != null) {
				// For example, a fix taken 360000 ms ago is older than 300000 and is thrown away,
				// while one taken 120000 ms ago is kept.
				if((now_milis1 - lastKnown.getTime()) > 300000) { //Check if 5 Minutes is passed from the last location update
					lastKnown = null;
				}
			}
    	}
    	
    	// Falls back to the network provider only when GPS gave no fix that is recent enough.
    	if(lastKnown == null) {
    		if(hasNetwrokProvider) {
    			myManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 100, myListener);
    			lastKnown = myManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 
    		}
			if(lastKnown != null) {
				if((now_milis1 - lastKnown.getTime()) > 300000) { //Check if 5 Minutes is passed from the last location update
					lastKnown = null;
				}
			}
    	}
    	// Nothing is applied when no recent fix exists, and the listeners registered above provide
    	// the location later.
    	if(lastKnown != null) {
    		setCurrentGPSLocation(lastKnown);
    	}
	}

	/**
	 * Posts a system notification that opens SplashScreen with the table name and item id as
	 * extras, so the app can route to that item. It is cancelled when tapped.
	 */
	public void addInAppNotification(String tableName, int _id,String notificationTitle, String payload) {
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
	    builder.setSmallIcon(R.drawable.kpj_app_logo);
		builder.setContentTitle(notificationTitle);
		builder.setContentText(payload);	
		
		Intent notificationIntent = new Intent(getApplicationContext(), SplashScreen.class);
		notificationIntent.putExtra("tableName", tableName);
		notificationIntent.putExtra("itemId", _id);
		notificationIntent.putExtra("isNotification", true);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// A time-based request code makes each PendingIntent distinct, so a newer notification
		// does not overwrite the extras of an earlier one.
		PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(),
				notificationIntent, 0);
		log("Inside notification");
		builder.setAutoCancel(true);
		builder.setContentIntent(contentIntent);		
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The id comes from the low 32 bits of the current time, so every call normally adds a
		// separate notification instead of replacing the last one.
		int notificationid = (int) System.currentTimeMillis();
		manager.notify(notificationid, builder.build());
	}
	
	 public boolean isUiInForeground() {
			return uiInForeground;
		}

		public void setUiInForeground(boolean isUiInForeground) {
			this.uiInForeground = isUiInForeground;
		}
		
	  /**
	   * Adds up the unread rows (isView 0) in NewsEvent, Healthtip and Appointment and broadcasts
	   * the total. For example, 2 news, 1 tip and 0 appointments broadcasts 3. Any exception ends
	   * the method without a broadcast.
	   */
	  public void calculateNotification() {
		  int notificationCount=0;
		  try {
			  Cursor newsEventCursor = db.rawQuery("select * from NewsEvent where isView=0", null);
			  if(newsEventCursor!=null && newsEventCursor.getCount()>0) {
				  notificationCount += newsEventCursor.getCount();
			  }
			  
			  // Each cursor is closed after its count is taken, before the next query.
			  if(!newsEventCursor.isClosed())
				  newsEventCursor.close();
			  
			  Cursor healthTipCursor = db.rawQuery("select * from Healthtip where isView=0", null);
			  if(healthTipCursor!=null && healthTipCursor.getCount()>0) {
				  notificationCount += healthTipCursor.getCount();
			  }
			  
			  if (!healthTipCursor.isClosed())
				  healthTipCursor.close();
			  
			  Cursor appointmentCursor = db.rawQuery("select * from Appointment where isView=0", null);
			  if(appointmentCursor!=null && appointmentCursor.getCount()>0) {
				  notificationCount += appointmentCursor.getCount();
			  }
			  if(!appointmentCursor.isClosed())
			  appointmentCursor.close();
			  
			  log("Total Notification count = "+ notificationCount);
			  showSelectedCount(notificationCount);
		  }catch (Exception e) {
		}
	  }
	  
	  /**
	   * Sends the count as the countValue extra on a custom action. Any receiver registered for
	   * that action gets it, for example to update a badge.
	   */
	  public void showSelectedCount(int count) {
		  	Intent i = new Intent();
			i.setAction("com.mitavex.kpjhealth.intent.action.COUNT_INCREASE");
			i.putExtra("countValue", count);
			sendBroadcast(i);
		}
}
