/*
 * Hosts the sliding menu. It inflates a container layout and, once the activity exists, replaces
 * the contents of fragment_container with a new SlidingList using a fade transition and a back
 * stack entry. The transaction is committed only on a first creation.
 */
package com.mitavex.KPJHealth.slideout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitavex.KPJHealth.R;

public class FragmentSlide extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("USER_TAG", "i am in onCreateView - Fragment slide");

        // This layout supplies the fragment_container view that onActivityCreated targets; the
        // view has to exist before the replace is committed.
        return inflater.inflate(R.layout.fragment_container_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
            FragmentTransaction ft=this.getFragmentManager().beginTransaction();
            Fragment fragment = new SlidingList();
            ft.replace(R.id.fragment_container,fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // With the replace on the back stack, pressing back undoes it and removes the list
            // from the container.
            ft.addToBackStack(null);
            if (savedInstanceState == null) // when restored, the fragment manager brings the list back itself
                ft.commit();

        super.onActivityCreated(savedInstanceState);
    }
}
