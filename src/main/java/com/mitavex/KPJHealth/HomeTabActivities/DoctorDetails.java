/*
 * Shows one doctor's details (passed in the hosting activity's intent) and lets the user star the
 * doctor and send an appointment request. Form values are checked on the UI thread. The request is
 * then POSTed on a background thread, and the JSON reply comes back through a Handler. On success
 * the reply is recorded locally through the application controller. The star state lives in the
 * local Doctor table, keyed by the doctor name shown on screen. The doctor photo comes from a
 * cached file or is downloaded and cached by an AsyncTask. A nested DatePickerFragment reads and
 * writes the preferred date through this fragment's prefDate text.
 */
package com.mitavex.KPJHealth.HomeTabActivities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitavex.KPJHealth.HttpRequest.MyHTTPRequest;
import com.mitavex.KPJHealth.ImageDownloads.MemoryCache;
import com.mitavex.KPJHealth.Items.DoctorItem;
import com.mitavex.KPJHealth.KPJApplicationController;
import com.mitavex.KPJHealth.R;
import com.mitavex.KPJHealth.slideout.MenuActivity;
import com.mitavex.KPJHealth.slideout.SlideoutActivity;
import com.mitavex.KPJHealth.widget.GroupedTextView.AutoFitTextView;
import com.mitavex.KPJHealth.widget.GroupedTextView.GroupedTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorDetails extends Fragment
{
	TextView doc_name;
	ImageView doc_image;
	ImageView fav_star;
	AutoFitTextView doc_qaul;
	AutoFitTextView doc_spec;
	AutoFitTextView doc_hosp;
	GroupedTextView grouptext;
	Button btnDatePick;
	Button btnTimePick;
	/**
	 * Written by the background send thread: ins holds the POST response stream and jString its
	 * text, which is passed to the handler inside a Bundle.
	 */
	private InputStream ins;
	private MyHTTPRequest request= new MyHTTPRequest();
	private String jString="";
	int count=0;
	Context context;
	DoctorItem doctoritem;
	boolean isfavourite;
	String docname;
	Button sendButton;
	ImageView slideImage;
	/**
	 * Snapshot of the profile and form values, filled by the Send click and by
	 * validateUserPreferredDate; the send thread and ParsingAllJsonData read them later, so they
	 * must be set before loadAppointmentRequestData runs.
	 */
	private String usersubjectStr;
	private String usernameStr;
	private String useremailStr;
	private String usermessageStr;
	private String userPhoneStr;
	private String userPrefDateTimeStr;
	private String userPrefSession;

	KPJApplicationController kac;
	SQLiteDatabase db;
	EditText userSubject;
	EditText userMessage;
	TextView prefDate;
	Spinner spinnerTime;
	MemoryCache memoryCache=new MemoryCache();
	/**
	 * Today's date in the default locale's date format, taken once when the view is built and
	 * stored as the request date of a successful appointment.
	 */
	String systemDate;
	SharedPreferences preferences;
	Button back;
	ProgressDialog progressDialog;
	public DoctorDetails()
	{

	}


	public static Fragment newInstance(Context context) 
	{
		DoctorDetails f = new DoctorDetails();

		return f;
	}

	Fragment mFragment=this;
	/**
	 * Inflates the layout, binds the views, fills them from the DoctorItem and wires every click
	 * listener; all of this after the view lookups sits in one try, so any exception (such as a
	 * missing "FindDoctors" extra) leaves the later listeners unattached while the inflated view
	 * is still returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.doctordetails,null, false);
		kac=(KPJApplicationController)getActivity().getApplicationContext();
		db=kac.getDB();
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		systemDate=DateFormat.getDateInstance().format(new Date());
		doc_name=(TextView)root.findViewById(R.id.doc_name);
		doc_qaul=(AutoFitTextView)root.findViewById(R.id.doc_qual);
		doc_spec=(AutoFitTextView)root.findViewById(R.id.doc_spec);
		doc_hosp=(AutoFitTextView)root.findViewById(R.id.doc_hosp);
		doc_image=(ImageView)root.findViewById(R.id.doctor_logo);
		fav_star=(ImageView)root.findViewById(R.id.star_img);
		sendButton =(Button)root.findViewById(R.id.sendbutton);
		back =(Button)root.findViewById(R.id.back_button);
		slideImage=(ImageView) root.findViewById(R.id.slide);
		userSubject=(EditText) root.findViewById(R.id.editText3);
		userMessage=(EditText) root.findViewById(R.id.editText4);
		prefDate=(TextView)root.findViewById(R.id.txtPrefDate);
		spinnerTime =(Spinner)root.findViewById(R.id.spinnertime);
		btnDatePick = (Button)root.findViewById(R.id.datebutton);

		try
		{
			// The DoctorItem arrives as a Serializable extra of the activity's intent, not as a
			// fragment argument.
			doctoritem=(DoctorItem) getActivity().getIntent().getExtras().getSerializable("FindDoctors");
			doc_name.setText(doctoritem.getName());
			doc_qaul.setText(doctoritem.getQualification());
			doc_spec.setText("Specialty: "+doctoritem.getSpecialtyname());
			doc_hosp.setText("Hospital:  "+doctoritem.getHospitalname());

			usernameStr=preferences.getString("name", "");
			useremailStr=preferences.getString("email", "");
			userPhoneStr=preferences.getString("phone", "");

			// If any of name, email or phone is missing from the default shared preferences, the
			// register prompt appears at once; the Send click checks these again because the user
			// may register in between.
			if(usernameStr.length() <= 0 ||
					useremailStr.length() <= 0 ||
					userPhoneStr.length() <= 0)
			{
				RegisterToUser();
			}
			// getFavouriteStatus reads the name back from doc_name, so it must run after the
			// setText above.
			getImage();
			getFavouriteStatus();

			slideImage.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						// Disabled so a second tap cannot open the menu twice; onResume enables it
						// again when the user returns.
						slideImage.setEnabled(false);
						
						// Converts 40 dp to pixels for the slide-out offset, for example 80 px on
						// a screen whose density is 2.0.
						int dpWidth = (int)TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP,
								40,
								getResources().getDisplayMetrics());

						SlideoutActivity.prepare(getActivity(), R.id.imagelayout, dpWidth);
						startActivity(new Intent(getActivity(), MenuActivity.class));
						getActivity().overridePendingTransition(0, 0);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			sendButton.setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View v)
				{
					// Disabled at the start to block duplicate submissions; every path that does
					// not start a send turns it back on, and onResume also re-enables it.
					sendButton.setEnabled(false);

					// Profile values are read again here because registration may have stored them
					// after the view was created.
					usernameStr=preferences.getString("name", "");
					useremailStr=preferences.getString("email", "");
					userPhoneStr=preferences.getString("phone", "");
					usersubjectStr=userSubject.getText().toString();
					usermessageStr=userMessage.getText().toString();

					// Validated first because this call also sets userPrefDateTimeStr and
					// userPrefSession, which the request sends.
					if(validateUserPreferredDate())
					{
						if(usernameStr.length() <= 0 ||
								useremailStr.length() <= 0 ||
								userPhoneStr.length() <= 0)
						{
							RegisterToUser();
						}
						else
						{
							// Subject and message must both be non-empty; whitespace alone counts
							// as filled.
							if(usersubjectStr.length() > 0 &&
									usermessageStr.length() > 0)
							{
								try 
								{
									// On the no-network path the button stays disabled until
									// onResume.
									if(kac.isNetworkAvailable())
									{
										loadAppointmentRequestData();
									}
									else
									{
										new AlertDialog.Builder(getActivity())
										.setTitle("No Internet Connection")
										.setMessage("Failed to connect the server.")
										.setPositiveButton("OK", null)
										.show();
									}
								} 
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
							else
							{
								new AlertDialog.Builder(getActivity())
								.setMessage("Please fill all details")
								.setPositiveButton("OK", null)
								.show();

								sendButton.setEnabled(true);
							}
						}
					}
					else
					{
						sendButton.setEnabled(true);
					}
				}

			});

			back.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					getActivity().finish();
				}
			});

			fav_star.setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					// Both choices lead to FavClickDone, which reads the stored state again rather
					// than relying on isfavourite, so only the dialog text depends on this flag.
					if(isfavourite)
					{
						new AlertDialog.Builder(getActivity())
						.setTitle(docname)
						.setMessage("Already starred , Do you want to remove from starred items ?")
						.setPositiveButton("OK",new DialogInterface.OnClickListener() 
						{

							@Override
							public void onClick(DialogInterface dialog,int which) 
							{
								FavClickDone();
							}
						})
						.setNegativeButton("Cancel", null)
						.show();
					}
					else
					{
						new AlertDialog.Builder(getActivity())
						.setTitle(docname)
						.setMessage("Do you want to add to starred items ?")
						.setPositiveButton("OK",new DialogInterface.OnClickListener() 
						{

							@Override
							public void onClick(DialogInterface dialog,int which) 
							{
								FavClickDone();
							}
						})
						.setNegativeButton("Cancel", null)
						.show();
					}

				}
			});

			btnDatePick.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					DialogFragment newDatePickFragment = new DatePickerFragment();
					// The target link lets the static picker fragment reach this instance for both
					// the initial date and the result.
					newDatePickFragment.setTargetFragment(DoctorDetails.this, 0);
					newDatePickFragment.show(getFragmentManager(), "DatePicker");
				}
			});
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return root;
	}

	/**
	 * Uses a cached file named by getImage() under the controller's images location. Otherwise it
	 * shows a placeholder and downloads from the URL in getImage_name(); the downloaded copy is
	 * saved under the URL's last path segment, so a later visit finds it only when that segment
	 * equals getImage().
	 */
	private  void getImage()
	{
		File file = new File(kac.getImagesLocation()+"/"+doctoritem.getImage());
		kac.log("doctor image : "+doctoritem.getImage());
		kac.log("doctor image url : "+doctoritem.getImage_name());

		if(file.exists())
		{
			doc_image.setImageBitmap(kac.decodeFile(file));

		}
		else
		{
			// The placeholder drawable is looked up by name at run time, not by an R constant.
			doc_image.setImageResource(getResources().getIdentifier("doctor_dummy", "drawable", getActivity().getPackageName()));
			new DownloadImageTask(doc_image)
			.execute(doctoritem.getImage_name());
		}
	}

	/**
	 * Re-enables both buttons that were disabled on click, so they work again after returning from
	 * the menu or the register screen.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		sendButton.setEnabled(true);
		slideImage.setEnabled(true);
	}

	/**
	 * A row counts as starred only when its isfavourite column holds the text 'true'. The lookup
	 * is by the displayed name, so every row with that name is matched. The name is also kept in
	 * docname as the title of the star dialogs.
	 */
	private void getFavouriteStatus()
	{
		boolean isfavorite=false;
		docname=(String) doc_name.getText();
		Cursor c=db.rawQuery("Select * from Doctor Where name = ? and isfavourite='true'", new String[]{docname});
		if(c!=null && c.getCount()>0)
			isfavorite=true;
		c.close();

		if(isfavorite)
		{
			fav_star.setBackgroundResource(R.drawable.star_on);
			isfavourite=true;
		}
		else
		{
			fav_star.setBackgroundResource(R.drawable.stargrey);
			isfavourite=false;
		}

	}

	public static boolean isEmailValid(String email)
	{
		boolean isValid = false;

		String expression = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches())
		{
			isValid = true;
		}
		return isValid;
	}


	/**
	 * Toggles the star: it queries the table again, writes the opposite 'true'/'false' text for
	 * every row with this name, then updates the icon and the isfavourite flag to match.
	 */
	private void FavClickDone()
	{
		boolean isfavorite=false;
		docname=(String) doc_name.getText();
		Cursor c=db.rawQuery("Select * from Doctor Where name = ? and isfavourite='true'", new String[]{docname});
		if(c!=null && c.getCount()>0)
			isfavorite=true;
		c.close();

		if(isfavorite)
		{
			db.execSQL("UPDATE Doctor set isfavourite='false' where name= ?",new String[]{docname});
			fav_star.setBackgroundResource(R.drawable.stargrey);
			isfavourite=false;
		}
		else
		{
			db.execSQL("UPDATE Doctor set isfavourite='true' where name= ?", new String[]{docname});
			fav_star.setBackgroundResource(R.drawable.star_on);
			isfavourite=true;
		}

	}

	/**
	 * Shows a cancelable progress dialog, then POSTs the request from a new thread so the network
	 * call stays off the UI thread; the result reaches ParsingAllJsonData through
	 * handlerappointment.
	 */
	public void loadAppointmentRequestData() throws JSONException
	{
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle("Request");
		progressDialog.setMessage("Sending request, please wait...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		// The POST fields combine fixed values (format=json, app=kpjhealth), the controller's
		// device id, the doctor id and the snapshot fields set by the Send click and date
		// validation.
		Thread thread=new Thread() 
		{
			public void run() 
			{
				try
				{
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
					nameValuePairs.add(new BasicNameValuePair("format", "json"));
					nameValuePairs.add(new BasicNameValuePair("app", "kpjhealth"));
					nameValuePairs.add(new BasicNameValuePair("dev_id",kac.getServerDeviceId()));
					nameValuePairs.add(new BasicNameValuePair("doctor_id",Integer.toString(doctoritem.getDoctorsid())));
					nameValuePairs.add(new BasicNameValuePair("username",usernameStr));
					nameValuePairs.add(new BasicNameValuePair("useremail",useremailStr));
					nameValuePairs.add(new BasicNameValuePair("subject",usersubjectStr));
					nameValuePairs.add(new BasicNameValuePair("usermessage",usermessageStr));
					nameValuePairs.add(new BasicNameValuePair("userphoneno",userPhoneStr));
					nameValuePairs.add(new BasicNameValuePair("pref_datetime",userPrefDateTimeStr));
					nameValuePairs.add(new BasicNameValuePair("pref_timesession",userPrefSession));

					// The endpoint is the base URL from string resources with
					// "addappointmentrequest/" appended.
					String app_url = getResources().getString(R.string.kpjhealth_appurl);
					app_url+="addappointmentrequest/";

					// A connect timeout is caught below and sent to the handler as an empty
					// message; the handler treats that like a missing response.
					ins=request.post(app_url, nameValuePairs);
					if(ins!=null)
					{
						Message msg=new Message();
						Bundle bundle=new Bundle();
						// The whole body is read into a string here on the background thread, so
						// the handler only parses text.
						jString=request.convertStreamToString(ins);
						bundle.putString("json_response", jString);
						msg.setData(bundle);
						handlerappointment.sendMessage(msg);
						progressDialog.dismiss();
					}
					else
						handlerappointment.sendEmptyMessage(0); // no answer: the handler tells the user
				}
				catch (ConnectTimeoutException e)
				{
					kac.log("connectiontimeoutexception="+e);
					progressDialog.dismiss();
					handlerappointment.sendEmptyMessage(0);
				}
			}};
			thread.start();
	}	

	/**
	 * Runs on the looper of the thread that created the fragment. An empty message has an empty
	 * Bundle, so its "json_response" is null and ParsingAllJsonData takes its "Failed to connect"
	 * branch.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerappointment=new Handler()
	{
		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleMessage(Message msg) 
		{
			try
			{
				ParsingAllJsonData(msg.getData().getString("json_response"));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Expects a JSON object whose "headers" object has a "status" string and, on success, a
	 * "request_randomno". A null or empty input dismisses the progress dialog and shows a
	 * connection error. A non-success status is shown to the user verbatim, and JSON that does not
	 * fit only re-enables Send.
	 */
	public void ParsingAllJsonData(String data)
	{
		kac.log("data = "+data);
		if(data != null && !data.equals(""))
		{
			try
			{
				kac.log("Entering inside the data"+data);

				JSONObject res = new JSONObject(data);
				kac.log("res = "+res);

				JSONObject header = res.getJSONObject("headers");
				kac.log("result = "+header);
				// The status check ignores case: "success", "Success" and "SUCCESS" all pass.
				if(header.getString("status").toUpperCase().equals("SUCCESS"))
				{
					String request_random=header.getString("request_randomno");
					kac.log("random no ="+request_random);
					// Records the request locally with the server's random number, the
					// view-creation date and the preferred date-time in its submission format; the
					// empty strings fill columns this screen has no values for.
					kac.insertIntoAppointmentRequest(doctoritem.getDoctorsid(), kac.getServerDeviceId(), usernameStr, useremailStr, usersubjectStr, usermessageStr, systemDate, "", "", request_random, "", userPrefDateTimeStr,"","");

					progressDialog.dismiss();
					new AlertDialog.Builder(getActivity())
					.setMessage("Thank you for making an appointment, we will get back to you shortly")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog,
								int which) 
						{
							// The activity closes only after the user acknowledges, so a
							// successful request ends the screen.
							getActivity().finish();
						}
					})
					.show();
				}
				else
				{
					// On this path the progress dialog is not dismissed here; the send thread
					// already dismisses it after posting the message.
					new AlertDialog.Builder(getActivity())
					.setMessage(header.getString("status"))
					.setPositiveButton("OK", null)
					.show(); 
					sendButton.setEnabled(true);
				}

			}
			catch(JSONException e2)
			{
				e2.printStackTrace();
				sendButton.setEnabled(true);
			}


		}
		else
		{
			// This branch also handles the empty message sent on timeout or on a null response
			// stream.
			progressDialog.dismiss();
			new AlertDialog.Builder(getActivity())
			.setMessage("Failed to connect the server.")
			.setPositiveButton("OK", null)
			.show();
			sendButton.setEnabled(true);
		}
	}




	/**
	 * Offers to open the registration screen; Cancel only closes the dialog and leaves the Send
	 * button as the caller left it.
	 */
	private void RegisterToUser()
	{
		new AlertDialog.Builder(getActivity())
		.setTitle("Register")
		.setMessage("Please Register to get an appointment")
		.setPositiveButton("Register",new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				Intent intentregister=new Intent (getActivity(),HomeScreenActivity.RegisterFragmentActivity.class);
				startActivity(intentregister);
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		{

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
			}
		})
		.show();
	}

	/**
	 * Downloads one image URL on a worker thread and, on the UI thread, saves it as a PNG in the
	 * controller's storage directory and shows it in the given ImageView.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
	{

		ImageView drImageView;
		/**
		 * Keeps the execute() arguments so onPostExecute can derive the file name from urls[0].
		 */
		String [] urls;

		public DownloadImageTask(ImageView drImageView) 
		{
			this.drImageView = drImageView;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

		}

		@Override
		protected Bitmap doInBackground(String... urls) 
		{
			Bitmap bitmap=null; 
			this.urls = urls;
			URL imageUrl=null;
			try 
			{
				imageUrl = new URL(urls[0]);
			} catch (MalformedURLException e1) 
			{
				e1.printStackTrace();
			}

			try
			{

				// Both timeouts are 30 s. Any exception, including a null URL left by a malformed
				// address, is swallowed here, and the method returns a null bitmap.
				HttpURLConnection conn= (HttpURLConnection)imageUrl.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				InputStream is=conn.getInputStream();
				if(is!=null)
				{
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				}
				conn.disconnect();
			}
			catch(Exception e)
			{
			}
			catch(OutOfMemoryError e) 
			{
				// An out-of-memory while decoding empties the in-memory cache, and null is
				// returned.
				clearCache();
			}
			return bitmap;

		}

		/**
		 * Re-encodes the bitmap as lossless PNG, writes it to disk, points the controller's images
		 * location at that folder, and finally shows the image decoded from the saved file rather
		 * than the bitmap in memory.
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			super.onCancelled();

			if(bitmap!=null)
			{	
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);

				File myDir = kac.getStorageDirectory();
				// The substring keeps the leading slash: for ".../img/doc7.png" the name is
				// "/doc7.png", which File(myDir, name) still places directly inside myDir.
				int indexname = urls[0].lastIndexOf("/");
				String name = urls[0].substring(indexname, urls[0].length());

				File myFile=new File(myDir,name); 
				// Updates the shared images location so getImage can find this file on a later
				// visit.
				kac.setImagesLocation(myFile.getParent()); 
				FileOutputStream fos;
				try
				{
					fos = new FileOutputStream(myFile);
					fos.write(bytes.toByteArray());
					fos.close();

				} catch (IOException e)
				{
					e.printStackTrace();
				}
				if(myFile.exists())
				{

					drImageView.setImageBitmap(kac.decodeFile(myFile));
				}
				else
				{
					kac.log("File is not exists");
				}	


			}
			else
			{
				kac.log("Bitmap is not created");

			}
		}
	}

	/**
	 * Empties the in-memory image cache; the download task calls it after an out-of-memory error.
	 */
	public void clearCache()
	{
		if(memoryCache!=null)
			memoryCache.clear();

	}

	/*
	 *  selected date from selection
	 * 
	 */
	// static, so that the system can make it again when the screen is rebuilt
	public static class DatePickerFragment extends DialogFragment
	implements DatePickerDialog.OnDateSetListener
	{

		/**
		 * Starts from today and replaces it with the date already in the form when there is one.
		 * If the target is not a DoctorDetails or reading fails, the picker opens on today.
		 */
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			// Use the current date as the default date in the picker
			Calendar c = Calendar.getInstance();

			try
			{
				c = ((DoctorDetails) getTargetFragment()).getDateFromSelection();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		/**
		 * Passes the picked date back to the target fragment, which writes it into the form text.
		 */
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) 
		{
			((DoctorDetails) getTargetFragment()).setDatePickerPreferredDate(year, monthOfYear, dayOfMonth);
		}
	}

	/**
	 * The picker's month is 0-based like Calendar.MONTH, so it is set without change; the "MM"
	 * output is 1-based, so month 2 is shown as "03". The text is always day/month/year with
	 * slashes.
	 */
	public void setDatePickerPreferredDate(int year, int monthOfYear, int dayOfMonth)
	{
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, monthOfYear);
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		prefDate.setText(fmt.format(c.getTime()));
	}

	/**
	 * Parses the form's dd/MM/yyyy text back into a Calendar; empty or unparsable text returns the
	 * current date and time. Only year, month and day are replaced, so the time of day stays at
	 * now.
	 */
	public Calendar getDateFromSelection() throws Exception
	{
		Calendar c = Calendar.getInstance();;

		String strDate = prefDate.getText().toString();

		if(strDate.length() > 0)
		{
			try
			{
				SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
				Date dtime = fmt.parse(strDate);

				fmt = new SimpleDateFormat("yyyy", Locale.getDefault());
				int selectedYear = Integer.parseInt(fmt.format(dtime));

				fmt = new SimpleDateFormat("MM", Locale.getDefault());
				int selectedMonth = Integer.parseInt(fmt.format(dtime));

				fmt = new SimpleDateFormat("dd", Locale.getDefault());
				int selectedDay = Integer.parseInt(fmt.format(dtime));

				c.set(Calendar.YEAR, selectedYear);
				// "MM" yields 1 to 12 while Calendar.MONTH is 0-based, so a month field of "03"
				// becomes 2.
				c.set(Calendar.MONTH, selectedMonth - 1);
				c.set(Calendar.DAY_OF_MONTH, selectedDay);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		return c;
	}

	/**
	 * Builds the preferred date-time from the form date and the session spinner. On success it
	 * stores it in submission form, and on failure it shows the reason and returns false. It
	 * always sets userPrefSession, even when the date is rejected.
	 */
	public boolean validateUserPreferredDate()
	{
		boolean valid_date = false;

		String strDate = prefDate.getText().toString();
		// Any spinner value other than "Afternoon", including no selection, falls back to the
		// morning slot; "Afternoon" gives "03:00 pm", which the submission format later writes as
		// 15:00:00.
		String strTime = "09:00 am";

		userPrefSession = "Morning";
		if(String.valueOf(spinnerTime.getSelectedItem()).equals("Afternoon"))
		{
			strTime = "03:00 pm";
			userPrefSession = "Afternoon";
		}

		if(strDate.length() > 0)
		{
			if(strTime.length() > 0)
			{
				userPrefDateTimeStr = strDate + " " + strTime;

				try
				{
					SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.ENGLISH); // the am/pm above is English
					Date pref_date = fmt.parse(userPrefDateTimeStr);

					// convert to timestamp to avoid picking previous date time
					Calendar c = Calendar.getInstance();
					// The cutoff keeps the current minutes and seconds, sets the hour to 0 and
					// adds 24 hours, which gives the start of tomorrow plus the current minutes
					// and seconds. A 09:00 or 15:00 slot today is therefore rejected, while any
					// slot from tomorrow on passes.
					c.set(Calendar.HOUR_OF_DAY, 0);
					c.add(Calendar.HOUR_OF_DAY, 24);

					if(pref_date.getTime() >= c.getTimeInMillis())
					{
						valid_date = true;

						// convert to new date time format for submission
						fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						// The parsed date is formatted again as "yyyy-MM-dd HH:mm:ss", the form
						// sent to the server and stored locally.
						userPrefDateTimeStr = fmt.format(pref_date);
					}
					else
					{
						new AlertDialog.Builder(getActivity())
						.setMessage("Please choose preferred date time must be greater than current day")
						.setPositiveButton("OK", null)
						.show();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				new AlertDialog.Builder(getActivity())
				.setMessage("Please choose preferred time")
				.setPositiveButton("OK", null)
				.show();
			}
		}
		else
		{
			new AlertDialog.Builder(getActivity())
			.setMessage("Please choose preferred date")
			.setPositiveButton("OK", null)
			.show();
		}

		return valid_date;
	}


}
