/*
 * Shows one appointment request passed in the hosting activity's intent, lets the user toggle the
 * doctor as a favourite in the local Doctor table, and cancels the request on the server.
 * Cancelling runs in a fixed order: a confirmation dialog calls loadAppointmentCancelRequestData,
 * which posts on a worker thread and hands the response text to handlerappointment, which passes
 * it to ParsingAllJsonData on the handler's thread. On server success the local record is marked
 * cancelled and the activity closes. The progressDialog and req_randomno fields are shared between
 * the UI code and the worker thread.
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

public class SlidingAppointmentRequest_DetailPage extends Fragment {

	ImageView slideImage;
	ImageView doc_image;
	TextView userSubject,userMessage,status,remarks;
	TextView userPrefDate;
	TextView doc_name;
	Button back;
	AutoFitTextView doc_qaul;
	AutoFitTextView doc_spec;
	AutoFitTextView doc_hosp;
	ImageView fav_star;
	AppointmentRequestItem appointmentrequestitem;
	KPJApplicationController kac;
	String docname;
	GroupedTextView grouptext;
	DoctorItem doctoritem;
	boolean isfavourite;
	SQLiteDatabase db;
	Button cancelButton;
	/**
	 * Request identifier sent to the server when cancelling; it is set only when the item has a
	 * doctor name, otherwise it stays null.
	 */
	String req_randomno;
	private MyHTTPRequest request = new MyHTTPRequest();
	/**
	 * ins and jString are written by the worker thread in loadAppointmentCancelRequestData and
	 * hold the last server response.
	 */
	private InputStream ins;
	private String jString = "";
	ProgressDialog progressDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.appointmentrequestdetails,
				null);
		kac = (KPJApplicationController) getActivity().getApplicationContext();
		db = kac.getDB();
		doc_name = (TextView) root.findViewById(R.id.doc_name);
		doc_qaul = (AutoFitTextView) root.findViewById(R.id.doc_qual);
		doc_spec = (AutoFitTextView) root.findViewById(R.id.doc_spec);
		doc_hosp = (AutoFitTextView) root.findViewById(R.id.doc_hosp);
		doc_image = (ImageView) root.findViewById(R.id.doctor_logo);
		fav_star = (ImageView) root.findViewById(R.id.star_img);
		cancelButton = (Button) root.findViewById(R.id.cancel_button);
		back = (Button) root.findViewById(R.id.back_button);
		slideImage = (ImageView) root.findViewById(R.id.slide);
		userPrefDate = (TextView) root.findViewById(R.id.txtPrefDate);
		userSubject =(TextView) root.findViewById(R.id.subjecttxt);
		userMessage = (TextView) root.findViewById(R.id.messagetxt);
		status = (TextView) root.findViewById(R.id.status);
		remarks = (TextView) root.findViewById(R.id.remarkstxt);
		// An exception here, such as a null status field, skips the remaining display steps, but
		// the click listeners below are attached outside this try and still work.
		try {
			appointmentrequestitem = (AppointmentRequestItem) getActivity()
					.getIntent().getSerializableExtra("Appointment");
			if(appointmentrequestitem.getDocname() !=null)
			{
			doc_name.setText(appointmentrequestitem.getDocname());
			doc_qaul.setText(appointmentrequestitem.getQualification());
			doc_spec.setText("Specialty: "+appointmentrequestitem.getSpecialtyname());
			doc_hosp.setText("Hospital: "+appointmentrequestitem.getHospitalname());
			userPrefDate.setText(appointmentrequestitem.getPrefdate());
			req_randomno =appointmentrequestitem.getRequest_randomno(); // get random no
			userSubject.setText(appointmentrequestitem.getUsersubject());
			userMessage.setText(appointmentrequestitem.getRequestmessage());
			}
			// confirm status "R" means rejected, cancel status "Y" means cancelled
			if(appointmentrequestitem.getRequestconfirm().equals("R"))
			{
			// Rejected is tested before cancelled, so a request that is both shows Rejected; only
			// the cancelled branch hides the cancel button.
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
				// Reached for any confirm value other than "R" combined with any cancel status
				// other than "Y".
				status.setText("Not yet confirmed");
				status.setTextColor(Color.MAGENTA);
			}
			// Show remarks for appointment
			remarks.setText(appointmentrequestitem.getAppointment_reamrks());
			if (appointmentrequestitem.getImage() != null) {
				// The image name is joined to the app's image folder with "/" and decoded from
				// that file; with no name, the drawable called euro_dummy is looked up by name at
				// runtime.
				Bitmap doc_bit = kac.decodeFile(new File(kac
						.getImagesLocation()
						+ "/"
						+ appointmentrequestitem.getImage()));
				doc_image.setImageBitmap(doc_bit);
			} else
				doc_image
						.setImageResource(getResources().getIdentifier(
								"euro_dummy", "drawable",
								getActivity().getPackageName()));

			// Must run after doc_name is filled, because it reads the doctor name back from that
			// view as its lookup key.
			getFavouriteStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		fav_star.setClickable(true);
		fav_star.setEnabled(true);
		fav_star.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				FavClickDone();
			}
		});
		slideImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// 40 dp is converted for the screen density, for example to 80 px at a density of
				// 2.0, and passed as the width to SlideoutActivity.prepare before MenuActivity
				// starts with no transition animation.
				int width_in_dp = 40;
				int width_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width_in_dp, getResources().getDisplayMetrics());

				SlideoutActivity.prepare(getActivity(), R.id.imagelayout, width_in_px);
				startActivity(new Intent(getActivity() ,MenuActivity.class));
				getActivity().overridePendingTransition(0, 0);
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				new AlertDialog.Builder(getActivity())
				 .setTitle("Appointment Request")
				 .setMessage("Do you want to cancel the request?")
				 .setPositiveButton("YES", new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int which) { 
				      try {
						// Only the YES button triggers the network call; NO just closes the
						// dialog.
						loadAppointmentCancelRequestData();  //send request to server
					} catch (JSONException e) {
						e.printStackTrace();
					}
				     }
				 })
				 .setNegativeButton("NO", null)
				 .show();
				}
		});
		return root;
	}
	/**
	 * Uses the displayed doctor name as the key: any Doctor row with that name and isfavourite
	 * stored as the text 'true' turns the star on, otherwise it is grey.
	 */
	private void getFavouriteStatus()
	{
		boolean isfavorite = false;
		docname = (String) doc_name.getText();
		Cursor c = db
				.rawQuery(
						"Select * from Doctor Where name = ? and isfavourite='true'",
						new String[] { docname });
		if (c != null) {
			if (c.getCount() > 0) {
				isfavorite = true;
			}
		}
		c.close();

		if (isfavorite) {
			fav_star.setBackgroundResource(R.drawable.star_on);
		} else {
			fav_star.setBackgroundResource(R.drawable.stargrey);
		}

	}

	/**
	 * Toggles the favourite by reading the current state the same way as getFavouriteStatus, then
	 * writing the opposite text value to every Doctor row with that name and swapping the star
	 * image to match.
	 */
	private void FavClickDone() {
		boolean isfavorite = false;
		docname = (String) doc_name.getText();
		Cursor c = db
				.rawQuery(
						"Select * from Doctor Where name = ? and isfavourite='true'",
						new String[] { docname });
		if (c != null) {
			if (c.getCount() > 0) {
				isfavorite = true;
			}
		}
		c.close();
		if (isfavorite) {
			db.execSQL("UPDATE Doctor set isfavourite='false' where name= ?",
					new String[] { docname });
			fav_star.setBackgroundResource(R.drawable.stargrey);
		} else {
			db.execSQL("UPDATE Doctor set isfavourite='true' where name= ?",
					new String[] { docname });
			fav_star.setBackgroundResource(R.drawable.star_on);
		}
	}
	/**
	 * Created when the fragment is built, so handleMessage runs on that thread's looper and can
	 * show dialogs. An empty message carries no json_response, so ParsingAllJsonData receives null
	 * and takes its failure branch.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerappointment = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String json_response = msg.getData().getString("json_response");
				ParsingAllJsonData(json_response);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	//request to server
	public void loadAppointmentCancelRequestData() throws JSONException {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle("Request");
		progressDialog.setMessage("Sending request, please wait...");
		// The dialog is cancelable, so the user can dismiss it while the worker thread is still
		// waiting.
		progressDialog.setCancelable(true);
		progressDialog.show();
		
		Thread thread = new Thread() {
			public void run() {
				try {

					// Form fields for the cancel call are the json format, the app name, the
					// server device id and the request number; the capacity of 1 only sizes the
					// list initially.
					final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							1);
					nameValuePairs.add(new BasicNameValuePair("format", "json"));
					nameValuePairs
					.add(new BasicNameValuePair("app", "kpjhealth"));
					nameValuePairs.add(new BasicNameValuePair("dev_id",kac.getServerDeviceId()));
					nameValuePairs.add(new BasicNameValuePair("request_randomno", req_randomno)); // appointment random no for cancel the appointment

					String app_url=getResources().getString(R.string.kpjhealth_appurl);

					// The endpoint name is appended directly to the base URL from resources, with
					// no separator added.
					final String url = app_url + "cancelappointmentrequest/";

					ins = request.post(url, nameValuePairs);

					// A null stream sends an empty message, which the handler reports as a
					// connection failure.
					if (ins != null) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						jString = request.convertStreamToString(ins);
						bundle.putString("json_response", jString);
						msg.setData(bundle);
						handlerappointment.sendMessage(msg);
                      progressDialog.dismiss();
					} else
						handlerappointment.sendEmptyMessage(0); // no answer: the handler tells the user

				} catch (ConnectTimeoutException e) {
					// A connection timeout is logged and reported the same way as an empty
					// response.
					kac.log("connectiontimeoutexception=" + e);
					progressDialog.dismiss();
					handlerappointment.sendEmptyMessage(0);
				}

			}

		};
		thread.start();
	}
	/**
	 * Expects a body like {"headers":{"status":..., "request_randomno":...}}. Status is
	 * upper-cased before comparing, so "success" and "Success" both count as success; any other
	 * status text is shown to the user unchanged. Missing keys or malformed JSON throw
	 * JSONException and show the connection failure message.
	 */
	public void ParsingAllJsonData(String data)
	{
		kac.log("data = "+data);
		if (data != null && !data.equals("")) {
			try {
				kac.log("Entering inside the data" + data);
				JSONObject res = new JSONObject(data);
				kac.log("res = " + res);
				JSONObject result = res.getJSONObject("headers");
				kac.log("result = " + result);
				if (result.getString("status").toUpperCase().equals("SUCCESS")) {
					
					// The number echoed back by the server, not the req_randomno field, selects
					// the local record to update.
					String request_random = result.getString("request_randomno"); // get Random NO 
					kac.log("random no ="+request_random);

					// The cancel time is stamped as yyyy-MM-dd HH:mm:ss in the device's default
					// time zone.
					SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String str_date = fmtDate.format(new Date());
					// Stores cancel status "Y", the same flag onCreateView checks to show
					// Cancelled when the request is opened again.
					kac.updateAppointmentRequestCancel(request_random, "Y", str_date); // update the cancel status in local database also
					progressDialog.dismiss();	
					new AlertDialog.Builder(getActivity())
					.setMessage("Your appointment cancelled Successfully")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// OK closes the whole hosting activity, returning to the previous
							// screen.
							getActivity().finish();
						}
					})
					.show();
				
					
				}
				else 
				{
					new AlertDialog.Builder(getActivity())
					.setMessage(result.getString("status"))
					.setPositiveButton("OK", null)
					.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				new AlertDialog.Builder(getActivity())
				.setMessage("Failed to connect the server.")
				.setPositiveButton("OK", null)
				.show();
			}

		} else {
			// Null or empty data means no usable response arrived.
			progressDialog.dismiss();
			new AlertDialog.Builder(getActivity())
			.setMessage("Failed to connect the server.")
			.setPositiveButton("OK", null)
			.show();
		}
	}
	
}
