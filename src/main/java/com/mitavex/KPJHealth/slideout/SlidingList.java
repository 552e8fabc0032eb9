/*
 * Sliding menu with four entries: starred items, news alerts, appointments and register, each
 * clickable both as text and as icon. A click starts the matching activity nested in
 * HomeScreenActivity and then finishes the host activity. Starred, news alerts and appointments
 * pass an extra naming their menu entry, while register passes none. onCreateView also stores the
 * host activity as context, which showSelectedMenuItem needs for its broadcast.
 */
package com.mitavex.KPJHealth.slideout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitavex.KPJHealth.HomeTabActivities.HomeScreenActivity;
import com.mitavex.KPJHealth.R;

public class SlidingList extends Fragment {
	ArrayAdapter<String> adapter;
	EditText filterEditText;
	private static final int CONTENT_VIEW_ID = 10101010;
	Fragment mFragment;
	Button back;
	ArrayAdapter<String> adapterarray;
	ListView listView;
    Context context;
	
	/**
	 * The context argument is not used; the returned fragment gets its context only when
	 * onCreateView runs.
	 */
	public static Fragment newInstance(Context context) {
		SlidingList f = new SlidingList();				

		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {




		// With a null parent, the layout parameters declared on the layout's root element are not
		// applied to the returned view.
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.sliding_list, null);
        // showSelectedMenuItem depends on this assignment, so calling it before onCreateView
        // throws a NullPointerException.
        this.context = getActivity();

        TextView starred = (TextView) root.findViewById(R.id.textView1);
        TextView newsalerts = (TextView) root.findViewById(R.id.textView2);
        TextView appointments = (TextView) root.findViewById(R.id.textView3);
        TextView register = (TextView) root.findViewById(R.id.textViewregister);

        ImageView starredIcon = (ImageView) root.findViewById(R.id.imageView2);
        ImageView newsEventsIcon = (ImageView) root.findViewById(R.id.imageView3);
        ImageView appointmentsIcon = (ImageView) root.findViewById(R.id.imageView4);
        ImageView registerIcon = (ImageView) root.findViewById(R.id.imageViewregister);


        // The text entry starts the starred screen with startActivityForResult and request code 0,
        // while the icon below uses startActivity; both send the same extra.
        starred.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentStarredItem = new Intent(getActivity(),HomeScreenActivity.StarredFragmentActivity.class);
                intentStarredItem.putExtra("Starreditem", "Slidingstar");
                startActivityForResult(intentStarredItem, 0) ;
                // Finishing the host takes it off the activity stack, so pressing back from the
                // started screen does not return to this menu.
                getActivity().finish();

            }
        });
        starredIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentStarredItem = new Intent(getActivity(),HomeScreenActivity.StarredFragmentActivity.class);
                intentStarredItem.putExtra("Starreditem","Slidingstar");
                startActivity(intentStarredItem);
                getActivity().finish();
            }
        });
        // The text and the icon for news alerts open the same activity with the same extra.
        newsalerts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentNewsalerts = new Intent(getActivity(),HomeScreenActivity.NewsAlertsFragmentActivity.class);
                intentNewsalerts.putExtra("NewsAlerts", "SlidingNews");
                startActivity(intentNewsalerts);
                getActivity().finish();

            }
        });

        newsEventsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentNewsalerts = new Intent(getActivity(),HomeScreenActivity.NewsAlertsFragmentActivity.class);
                intentNewsalerts.putExtra("NewsAlerts", "SlidingNews");
                startActivity(intentNewsalerts);
                getActivity().finish();
            }
        });
        // The text and the icon for appointments start AppointmentsFragmentActivity with the same
        // extra.
        appointments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentAppointments = new Intent(getActivity(),HomeScreenActivity.AppointmentsFragmentActivity.class);
                intentAppointments.putExtra("Appointments", "SlidingAppointment");
                startActivity(intentAppointments);
                getActivity().finish();

            }
        });
        appointmentsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentAppointments = new Intent(getActivity(),HomeScreenActivity.AppointmentsFragmentActivity.class);
                intentAppointments.putExtra("Appointments","SlidingAppointment");
                startActivity(intentAppointments);
                getActivity().finish();
            }
        });
        // Register is the only entry that starts its activity without an extra.
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentregister = new Intent(getActivity(),HomeScreenActivity.RegisterFragmentActivity.class);
                startActivity(intentregister);
                getActivity().finish();

            }
        });
        registerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentregister = new Intent(getActivity(),HomeScreenActivity.RegisterFragmentActivity.class);
                startActivity(intentregister);
                getActivity().finish();
            }
        });
        return root;
	}


    /**
     * Sends a broadcast with the MENU_ITEM action and the given menu type under the "MenuType"
     * extra. setPackage limits delivery to receivers in this app's own package.
     */
    public void showSelectedMenuItem(String menuType) {
        Intent i = new Intent();
        i.setAction("com.mitavex.KPJHealth.MENU_ITEM");
        i.setPackage(context.getPackageName());
        i.putExtra("MenuType",menuType);
        context.sendBroadcast(i);
    }

}
