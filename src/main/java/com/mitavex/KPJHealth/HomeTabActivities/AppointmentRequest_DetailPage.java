/*
 * Shows one appointment request passed under the "Appointment" argument. onCreateView fills the
 * doctor, date, subject, message, remarks, status and picture views, then wires the back,
 * favourite-star, slide-menu and cancel buttons. The star reads and flips the isfavourite text
 * column of the local Doctor table, matched by the displayed doctor name. Cancelling asks for
 * confirmation and posts the stored request number to the server on a new thread.
 * handlerappointment then hands the reply to ParsingAllJsonData on the handler's thread, which
 * records the cancellation through the application controller and returns to the previous screen.
 * All three stages share progressDialog.
 */
package com.mitavex.KPJHealth.HomeTabActivities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitavex.KPJHealth.HttpRequest.MyHTTPRequest;
import com.mitavex.KPJHealth.Items.AppointmentRequestItem;
import com.mitavex.KPJHealth.Items.DoctorItem;
import com.mitavex.KPJHealth.KPJApplicationController;
import com.mitavex.KPJHealth.R;
import com.mitavex.KPJHealth.slideout.MenuActivity;
import com.mitavex.KPJHealth.slideout.SlideoutActivity;
import com.mitavex.KPJHealth.widget.GroupedTextView.AutoFitTextView;
import com.mitavex.KPJHealth.widget.GroupedTextView.GroupedTextView;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentRequest_DetailPage extends Fragment
{
	ImageView fav_star,slideImage,doc_image;
	GroupedTextView grouptext;
	SQLiteDatabase db;
	KPJApplicationController kac;
	Button back,cancelButton;
	AppointmentRequestItem appointmentrequestitem;
 	TextView doc_name,status,userPrefDate,userSubject,userMessage,remarks;
	AutoFitTextView doc_qaul, doc_spec, doc_hosp;
	boolean isfavourite;
	/**
	 * docname is read again from the name view on every star query. req_randomno comes from the
	 * item and is the value the cancel request sends.
	 */
	String docname,req_randomno;
	DoctorItem doctoritem;
	ProgressDialog progressDialog;
	
	/**
	 * ins and jString are written by the worker thread in loadAppointmentCancelRequestData.
	 */
	private InputStream ins;
	private MyHTTPRequest request = new MyHTTPRequest();
	private String jString = "";
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// Inflated with no parent, so the passed container gives no layout parameters.
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.appointmentrequestdetails, null);
	    kac = (KPJApplicationController) getActivity().getApplicationContext();
	    db = kac.getDB();
	    
	    doc_name = (TextView)root.findViewById(R.id.doc_name);
	    doc_qaul = (AutoFitTextView)root.findViewById(R.id.doc_qual);
		doc_spec = (AutoFitTextView)root.findViewById(R.id.doc_spec);
		doc_hosp = (AutoFitTextView)root.findViewById(R.id.doc_hosp);
		doc_image = (ImageView)root.findViewById(R.id.doctor_logo);
		fav_star = (ImageView)root.findViewById(R.id.star_img);
		cancelButton = (Button)root.findViewById(R.id.cancel_button);
		back = (Button)root.findViewById(R.id.back_button);
		slideImage = (ImageView)root.findViewById(R.id.slide);
		userPrefDate = (TextView)root.findViewById(R.id.txtPrefDate);
		userSubject = (TextView)root.findViewById(R.id.subjecttxt);
		userMessage = (TextView)root.findViewById(R.id.messagetxt);
		status = (TextView)root.findViewById(R.id.status);
		remarks = (TextView)root.findViewById(R.id.remarkstxt);
		
		try 
		{
			// A missing argument bundle or entry throws here. The catch below only prints it, so
			// the views keep their layout defaults, while the buttons are still wired afterwards.
			appointmentrequestitem = (AppointmentRequestItem) getArguments().getSerializable("Appointment");
			// If the doctor name is null, the doctor and request fields stay empty and
			// req_randomno stays null.
			if(appointmentrequestitem.getDocname()!=null)
			{
				doc_name.setText(appointmentrequestitem.getDocname());
				doc_qaul.setText(appointmentrequestitem.getQualification());
				doc_spec.setText("Specialty: "+appointmentrequestitem.getSpecialtyname());
				doc_hosp.setText("Hospital: "+appointmentrequestitem.getHospitalname());
				userPrefDate.setText(appointmentrequestitem.getPrefdate());
				req_randomno = appointmentrequestitem.getRequest_randomno();
				userSubject.setText(appointmentrequestitem.getUsersubject());
				userMessage.setText(appointmentrequestitem.getRequestmessage());
			}
			
			// Rejected is tested before cancelled, so an item with confirm "R" and cancel "Y"
			// shows Rejected and keeps the cancel button visible. Every other combination without
			// "Y" shows Not yet confirmed.
			if(appointmentrequestitem.getRequestconfirm().equals("R"))
			{
				status.setText("Rejected");
				status.setTextColor(Color.RED);
			}
			else if(appointmentrequestitem.getCancelstatus().equals("Y"))
			{
				status.setText("Cancelled");
				status.setTextColor(Color.RED);
				cancelButton.setVisibility(View.INVISIBLE);
			}
			
			else
			{
				status.setText("Not yet confirmed");
				status.setTextColor(Color.MAGENTA);
			}
			remarks.setText(appointmentrequestitem.getAppointment_reamrks());
			if(appointmentrequestitem.getImage()!=null)
			{
				// The stored image name is a file name under the controller's images folder.
				Bitmap image = kac.decodeFile(new File(kac.getImagesLocation()+"/"+appointmentrequestitem.getImage()));
				doc_image.setImageBitmap(image);		
			}
			else
			{
				// Without an image name, the drawable named euro_dummy is looked up by name in
				// this app's package.
				doc_image.setImageResource(getResources().getIdentifier("euro_dummy", "drawable",getActivity().getPackageName()));
			}
			// Runs last because it reads the name already placed in doc_name.
			getFavouriteStatus();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
		back.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				FragmentManager fm = getActivity().getSupportFragmentManager();
				// Back removes the top back-stack entry of the activity's support manager at once.
				fm.popBackStackImmediate();
			}
		});     
			
		
		fav_star.setClickable(true); 
		fav_star.setEnabled(true);
		fav_star.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v)
			{
				FavClickDone();
				
			}
		});
		
		slideImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Converts 40dp to pixels; at density 2.0 this gives 80.
				int marginInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
				SlideoutActivity.prepare(getActivity(), R.id.imagelayout, marginInPixels);
				startActivity(new Intent(getActivity(), MenuActivity.class));
				// Passing zero for both resources turns off the activity switch animation.
				getActivity().overridePendingTransition(0, 0);
			
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Appointment Request");
				builder.setMessage("Do you want to cancel the request?");
				builder.setPositiveButton("YES", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						try 
						{
							// Any JSONException is printed and the dialog simply closes.
							loadAppointmentCancelRequestData();
						} 
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				});
				builder.setNegativeButton("NO", null).show();				
			}
		});
		
		return root;
	}
	
	
	/**
	 * Sets the star image from the database without changing anything. A name with at least one
	 * matching row marked 'true' counts as a favourite.
	 */
	private void getFavouriteStatus() 
	{
		boolean isfavorite = false;
		docname = (String) doc_name.getText();
		Cursor c = db.rawQuery("Select * from Doctor Where name = ? and isfavourite='true'", new String[]{docname});
		if(c!=null && c.getCount()>0)
		{
			isfavorite = true;
		}
		c.close();
		if(isfavorite)
		{
			fav_star.setBackgroundResource(R.drawable.star_on);
		}
		else
		{
			fav_star.setBackgroundResource(R.drawable.stargrey);
		}
	
	}
	/**
	 * Re-reads the stored value instead of relying on the star image, then writes the opposite to
	 * every Doctor row with that name. 'true' becomes 'false' with a grey star; otherwise the rows
	 * become 'true' with a lit star.
	 */
	private void FavClickDone() 
	{
		boolean isfavorite = false;
		docname = (String) doc_name.getText();
		Cursor c = db.rawQuery("Select * from Doctor Where name = ? and isfavourite='true'", new String[]{docname});
		if(c!=null && c.getCount()>0)
		{
			isfavorite = true;
		}
		c.close();
		
		if(isfavorite)
		{
			db.execSQL("UPDATE Doctor set isfavourite='false' where name= ?", new String[]{docname});
			fav_star.setBackgroundResource(R.drawable.stargrey); 
		}
		else
		{
			db.execSQL("UPDATE Doctor set isfavourite='true' where name= ?", new String[]{docname});
			fav_star.setBackgroundResource(R.drawable.star_on);
		}
	}
	
	/**
	 * Called from the YES button, so the progress dialog is created and shown on the UI thread.
	 * Only the post and the read happen on the worker thread.
	 */
	public void loadAppointmentCancelRequestData() throws JSONException
	{
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle("Request");
		progressDialog.setMessage("Sending request, please wait...");
		progressDialog.setCancelable(true);
		progressDialog.show();
				
		new Thread() 
		{
			public void run() 
			{
				try
				{
					// The initial capacity of 1 only sizes the list; it grows to hold the four
					// parameters.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
					nameValuePairs.add(new BasicNameValuePair("format", "json"));
					nameValuePairs.add(new BasicNameValuePair("app", "kpjhealth"));
					nameValuePairs.add(new BasicNameValuePair("dev_id", kac.getServerDeviceId()));
					nameValuePairs.add(new BasicNameValuePair("request_randomno", req_randomno));
					// The endpoint is the base URL from the kpjhealth_appurl string resource
					// followed by cancelappointmentrequest/.
					String app_url = getResources().getString(R.string.kpjhealth_appurl)+"cancelappointmentrequest/";
					ins = request.post(app_url, nameValuePairs);
					if(ins!=null)
					{
						Message msg = new Message();
						Bundle bundle = new Bundle();
						// The body is read fully on the worker thread and passed under
						// "json_response", the key handleMessage reads.
						jString = request.convertStreamToString(ins);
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
					kac.log("connectiontimeoutexception=" + e);
					progressDialog.dismiss();
					// An empty message carries an empty data bundle, so handleMessage passes null
					// and ParsingAllJsonData shows the connection-failure dialog.
					handlerappointment.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handlerappointment = new Handler() 
	{
		public void handleMessage(Message msg)
		{
			try 
			{
				// Any exception from parsing or from showing dialogs is caught and printed, so it
				// does not escape the message loop.
				ParsingAllJsonData(msg.getData().getString("json_response"));
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		};
	};
	
	public void ParsingAllJsonData(String data)
	{
		kac.log("data = "+data);
		// null covers both the empty message from a failed post and a reply with no
		// "json_response" key.
		if(data != null && !data.equals(""))
		{
			try
			{
				kac.log("Entering inside the data"+data);
				JSONObject res = new JSONObject(data);
				kac.log("res = "+res);
				JSONObject header = res.getJSONObject("headers");
				kac.log("result = "+header);
 				// The status is upper-cased before comparing, so "success" and "Success" both
 				// pass. Any other text is shown to the user as it is.
 				if(header.getString("status").toUpperCase().equals("SUCCESS"))
 				{
 					// The local update uses the request number echoed in the reply headers, not
 					// req_randomno.
 					String request_random = header.getString("request_randomno");
 					kac.log("random no ="+request_random);
 					// The cancellation time uses the device's local time, in the pattern
 					// year-month-day hours:minutes:seconds.
 					SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
 					String str_date = fmtDate.format(new Date());
					// Stores cancel status "Y", the value onCreateView checks to show Cancelled.
					kac.updateAppointmentRequestCancel(request_random,"Y",str_date);
					progressDialog.dismiss();
					new AlertDialog.Builder(getActivity())
 					.setMessage("Your appointment cancelled Successfully")
 					.setPositiveButton("OK", new DialogInterface.OnClickListener() 
 					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							FragmentManager fm = getActivity().getSupportFragmentManager();
							// Pressing OK pops back to the screen shown before this page.
							fm.popBackStackImmediate();
						}
 					}).show();	
 				}
 				else
 				{
 					new AlertDialog.Builder(getActivity())
 					.setMessage(header.getString("status"))
 					.setPositiveButton("OK", null).show();
 				}			
 						
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				// Reached for replies with no "headers" object or "status" field, or with text
				// that is not JSON.
				new AlertDialog.Builder(getActivity())
				.setMessage("Failed to connect the server.")
				.setPositiveButton("OK", null).show();
			}	
		}
		else
		{
			progressDialog.dismiss();
			new AlertDialog.Builder(getActivity())
			.setMessage("Failed to connect the server.")
			.setPositiveButton("OK", null).show();
		}
	}
}
