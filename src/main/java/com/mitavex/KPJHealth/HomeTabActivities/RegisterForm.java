/*
 * Shows a form for a user's name, email and phone number, checks it, and posts it to the app
 * server to register or update the user. onCreateView wires the buttons and fills the fields from
 * the default SharedPreferences through loadInput, which also picks a register or update button
 * look and sets the static isRegister flag. A Register click checks the fields and the network,
 * then loadUserRegisterData posts on a background thread and passes the response to a Handler,
 * whose handleMessage calls ParsingUserRegisterData. On a SUCCESS status the inputs are saved and,
 * depending on the "Promoscreen" argument, the user goes on to MainTabActivity or the host
 * activity finishes. A nested activity hosts a DoctorbyHospital fragment.
 */
package com.mitavex.KPJHealth.HomeTabActivities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitavex.KPJHealth.HttpRequest.MyHTTPRequest;
import com.mitavex.KPJHealth.KPJApplicationController;
import com.mitavex.KPJHealth.MainTabActivity;
import com.mitavex.KPJHealth.R;
import com.mitavex.KPJHealth.slideout.MenuActivity;
import com.mitavex.KPJHealth.slideout.SlideoutActivity;
import com.mitavex.KPJHealth.widget.GroupedTextView.AutoFitTextView;
import com.mitavex.KPJHealth.widget.GroupedTextView.GroupedTextView;

import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterForm extends Fragment {
	/**
	 * Used from the background thread in loadUserRegisterData; ins and jString below are written
	 * there too.
	 */
	private MyHTTPRequest request =new MyHTTPRequest();
	private String jString="";
	Context context;
	private InputStream ins;
	int count=0;
	Button registerButton;
	Button skipButton;
	Button back;
	ImageView slideImage;
	ImageView closeImage;
	private  String usernameStr;
	private  String useremailStr;
	private  String userPhoneStr;
	TextView doc_name;
	AutoFitTextView doc_hosp;
	AutoFitTextView doc_qaul;
	AutoFitTextView doc_spec;
	GroupedTextView grouptext;
	EditText userName;
	EditText userEmail;
	EditText userMessage;
	 /**
	  * Static, so every instance shares this field and the view created most recently is the one
	  * it holds.
	  */
	 static EditText userPhone;
	EditText userSubject;
	Fragment mFragment = this;	
	KPJApplicationController kac;
	ProgressDialog progressDialog;
	String systemDate;
	String intentData;
	SQLiteDatabase db;
	 /**
	  * Static flag shared by every instance: loadInput sets it to 1 when any saved field is
	  * non-empty, and to 0 when all are empty.
	  */
	 public static int isRegister=0;

	/**
	 * The context parameter is not used and no arguments are set here, yet onCreateView reads the
	 * "Promoscreen" argument, so callers must attach that Bundle themselves.
	 */
	public static Fragment newInstance(Context context) {
		RegisterForm f = new RegisterForm();				
	     return f;
	}

	  public RegisterForm(){
		}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.registerform, null, false);

		kac=(KPJApplicationController)getActivity().getApplicationContext();
		db=kac.getDB();		    		
		systemDate=DateFormat.getDateInstance().format(new Date());
		registerButton=(Button)root.findViewById(R.id.registerbutton);
		skipButton=(Button)root.findViewById(R.id.skipbutton);
		back=(Button)root.findViewById(R.id.back_button);
		slideImage=(ImageView)root.findViewById(R.id.slide);
		closeImage=(ImageView)root.findViewById(R.id.closeimage);
		userName=(EditText)root.findViewById(R.id.editText1);
		userEmail=(EditText)root.findViewById(R.id.editText2);
		userPhone=(EditText)root.findViewById(R.id.editTextphone);
		//phone no:intger type
		userPhone.setRawInputType(Configuration.KEYBOARD_12KEY);

		// Precondition: the arguments Bundle and its "Promoscreen" string must both be present.
		// "PromoData" shows Skip and hides Back; "SlideData" shows Back and hides Skip; any other
		// value leaves the layout defaults.
		Bundle arguments=getArguments();
		intentData=arguments.getString("Promoscreen");
		if(intentData.equals("PromoData")){
			skipButton.setVisibility(View.VISIBLE);
			skipButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), MainTabActivity.class);
					startActivity(intent);
					getActivity().finish();	
				}});
			slideImage.setVisibility(View.GONE);
			back.setVisibility(View.GONE);
		}else if(intentData.equals("SlideData")){
			skipButton.setVisibility(View.GONE);
			slideImage.setVisibility(View.GONE);
			back.setVisibility(View.VISIBLE);
		}
		closeImage.setVisibility(View.GONE);
		// Runs after the buttons are bound, because loadInput changes the register button's
		// background.
		loadInput();
		try{
			slideImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabled so repeated taps do not start several menu activities; onResume
					// enables it again.
					slideImage.setEnabled(false);
					// Converts 40 dp to pixels for the current screen, for example 80 px at a
					// density of 2.0.
					int slidemargin = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
							.getDisplayMetrics());
					SlideoutActivity.prepare(getActivity(), R.id.imagelayout, slidemargin);	
					startActivity(new Intent(getActivity(),MenuActivity.class));
					getActivity().overridePendingTransition(0,0);
				}
			});

			registerButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					usernameStr=userName.getText().toString();
					useremailStr=userEmail.getText().toString();
					userPhoneStr=userPhone.getText().toString();
					
					//Datas are validating for register....	
						if(!usernameStr.equalsIgnoreCase("")&&!useremailStr.equalsIgnoreCase("")&&!userPhoneStr.equalsIgnoreCase("")){
							//Email is Match with general regular expression
							if(isEmailValid(useremailStr)){
								try {
									if(kac.isNetworkAvailable()){
										// Returns right after starting the request thread; the
										// result arrives later through handleruserregister.
										loadUserRegisterData();
									}else{
										new AlertDialog.Builder(getActivity())
										.setTitle("No Internet Connection")
										.setMessage("Failed to connect the server.")
										.setPositiveButton("OK",null)
										.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else{
								new AlertDialog.Builder(getActivity())
								.setMessage("Please Enter EmailId")
								.setPositiveButton("OK",null)
								.show();
							}
						}else{
							new AlertDialog.Builder(getActivity())
							.setMessage("Please fill all details")
							.setPositiveButton("OK",null)
							.show();
						}
					}
			});

			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().finish();
				}

			});
		}catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets the enabled state of both controls, and loadInput refills the fields from
		// preferences, replacing any unsaved edits.
		registerButton.setEnabled(true);
		slideImage.setEnabled(true);
		loadInput();
	}

	/**
	 * method is used for checking valid email id format.
	 *
	 * @param target
	 * @return boolean true for valid false for invalid
	 */
	public  final static boolean isEmailValid(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			// Uses the platform's general email pattern, and the whole string must match, not just
			// part of it.
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handleruserregister = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// An empty message has an empty Bundle, so this passes null and
				// ParsingUserRegisterData takes its failure branch, which dismisses the dialog and
				// shows "Register/Update Failed".
				ParsingUserRegisterData(msg.getData().getString("json_response"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	public void loadUserRegisterData() throws JSONException {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle("Register");
		progressDialog.setMessage("Registering the user, please wait...");
		// A cancelable dialog can be dismissed by the user while the request thread keeps running.
		progressDialog.setCancelable(true);
		progressDialog.show();
		// The network call runs off the calling thread, and every outcome shown here ends in a
		// message to handleruserregister.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
					nameValuePairs.add(new BasicNameValuePair("format", "json"));
					nameValuePairs.add(new BasicNameValuePair("app", "kpjhealth"));
					nameValuePairs.add(new BasicNameValuePair("dev_id", kac.getServerDeviceId()));
					nameValuePairs.add(new BasicNameValuePair("username", usernameStr));
					nameValuePairs.add(new BasicNameValuePair("useremail", useremailStr));
					nameValuePairs.add(new BasicNameValuePair("userphoneno", userPhoneStr));
					// The endpoint is the base URL from the kpjhealth_appurl string resource with
					// "addkpjappuserregister/" added to the end.
					String app_url = getResources().getString(R.string.kpjhealth_appurl)+"addkpjappuserregister/";
					ins = request.post(app_url,nameValuePairs);
					if (ins != null) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						// The whole response body is read into one string before it is handed over
						// in the Bundle under "json_response".
						jString = request.convertStreamToString(ins);
						bundle.putString("json_response", jString);
						msg.setData(bundle);
						handleruserregister.sendMessage(msg);
					} else
						handleruserregister.sendEmptyMessage(0); // no answer: the handler tells the user
				} catch (ConnectTimeoutException e1) {
					kac.log("connectiontimeoutexception=" +e1);
					progressDialog.dismiss();
					handleruserregister.sendEmptyMessage(0);
				}

			}

		};
		thread.start();
		}

	public void ParsingUserRegisterData(String data) {
		kac.log("data = " + data);
		// A null or empty response skips parsing and goes straight to the failure dialog.
		if (data != null && !data.equals("")) {
			try {
				kac.log("Entering inside the data" + data);
				JSONObject res = new JSONObject(data);
				kac.log("res = " + res);
				// Expects a body such as {"headers":{"status":"success"}}; if "headers" or
				// "status" is missing, a JSONException leads to the failure dialog.
				JSONObject result = res.getJSONObject("headers");
				kac.log("result = " + result);
				String Status = result.getString("status");
				// Upper-casing makes the match case-insensitive, so "success" and "Success" both
				// count as success.
				if (Status.toUpperCase().equals("SUCCESS")) {
					// Saved before the dialog so the next loadInput finds stored values and
					// switches the button to the update look.
					saveInput();
					progressDialog.dismiss();
						new AlertDialog.Builder(getActivity())
						.setMessage("Registration done")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(intentData.equals("PromoData")){
									// Set only on the promo path; the slide path just closes the
									// host activity.
									isRegister=1;
									Intent intent = new Intent(getActivity(),MainTabActivity.class);
									startActivity(intent);		
									getActivity().finish();
								}else if(intentData.equals("SlideData")){
									getActivity().finish();
								}}}).show();	
				}else{
					progressDialog.dismiss();
					new AlertDialog.Builder(getActivity())
					.setMessage("Register/Update Failed")
					.setPositiveButton("OK",null)
					.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				progressDialog.dismiss();
				new AlertDialog.Builder(getActivity())
				.setMessage("Register/Update Failed")
				.setPositiveButton("OK",null)
				.show();
			}
		} else {
			progressDialog.dismiss();
			new AlertDialog.Builder(getActivity())
			.setMessage("Register/Update Failed")
			.setPositiveButton("OK",null)
			.show();
		}
	}

	 /**
	  * Reads the current EditText contents rather than the strings that were submitted, and
	  * commits each key separately.
	  */
	 private void saveInput() {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			preferences.edit().putString("name", userName.getText().toString()).commit();
			preferences.edit().putString("email", userEmail.getText().toString()).commit();
			preferences.edit().putString("phone", userPhone.getText().toString()).commit();
		}

		private void loadInput() {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			String savedTextName = preferences.getString("name", "");
			String savedTextEmail = preferences.getString("email", "");
			String savedTextPhone = preferences.getString("phone", "");
			userName.setText(savedTextName);
			userEmail.setText(savedTextEmail);
			userPhone.setText(savedTextPhone);
			// Only when all three saved values are empty does the form count as a new
			// registration; any one stored value switches it to update mode.
			if(savedTextName.equals("")&&savedTextEmail.equals("")&&savedTextPhone.equals("")){
				isRegister=0;
				registerButton.setBackgroundResource(R.drawable.register_button);
			}else{
				registerButton.setBackgroundResource(R.drawable.update_btn);
				isRegister=1;
			}
		}

		/**
		 * Hosts a DoctorbyHospital fragment in frgamentactivity_container of the
		 * hospitalfragmentactivity layout.
		 */
		public static class DoctorbyHospitalFragmentActivity extends FragmentActivity{
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.hospitalfragmentactivity);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				Fragment fragmeant=new DoctorbyHospital();
				fragmentTransaction.add(R.id.frgamentactivity_container, fragmeant);
				if (savedInstanceState == null) // when restored, the fragment manager brings the fragment back itself
					fragmentTransaction.commit();
			}
		}
}
