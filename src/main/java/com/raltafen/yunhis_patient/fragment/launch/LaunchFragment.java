/*
 * Shows one launch image and, depending on what is shown, hands control to the hosting
 * LaunchActivity's login either on a tap or after five seconds. onCreateView picks the image from
 * the stored "FIRST_LAUNCH" preference and the "INDEX" argument, and it may post the shared
 * runnable to the handler. onDestroyView removes the runnable so that login is not called after
 * the view is gone.
 */
package com.raltafen.yunhis_patient.fragment.launch;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raltafen.yunhis_patient.LaunchActivity;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.app.GlobalApp;

public class LaunchFragment extends Fragment {

    int index;
    Handler handler = new Handler();
    /**
     * The tap listeners and the delayed post share this one runnable. It first removes its own
     * pending callback, so a tap before the five seconds end stops the timed run from calling
     * login a second time.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(runnable);
            ((LaunchActivity)getActivity()).login();
        }
    };
    /**
     * Five seconds in milliseconds, the unit postDelayed expects.
     */
    static final int delay = 5 * 1000;

    public LaunchFragment() {
        // Required empty public constructor
    }

    public static LaunchFragment newInstance() {
        LaunchFragment fragment = new LaunchFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_launch, container, false);
        ImageView mImageView = (ImageView) rootView.findViewById(R.id.mImageView);
        // Only the exact stored value "FIRST_LAUNCH_FALSE" takes this branch. A missing preference
        // or any other value falls through to the paged branch. The null check comes first so
        // equals is never called on a null result.
        if(null != GlobalApp.getSP("FIRST_LAUNCH") && GlobalApp.getSP("FIRST_LAUNCH").equals("FIRST_LAUNCH_FALSE")) {
            mImageView.setImageResource(R.drawable.launch_1);
            mImageView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    runnable.run();
                }
            });
            handler.postDelayed(runnable, delay);
        } else {
            // Without the argument the index defaults to 0. An index outside 0 to 2 sets no image,
            // so the view keeps whatever the layout gives it.
            index = this.getArguments().getInt("INDEX", 0);
            switch (index) {
                case 0:
                    mImageView.setImageResource(R.drawable.launch_1);
                    break;
                case 1:
                    mImageView.setImageResource(R.drawable.launch_2);
                    break;
                case 2:
                    mImageView.setImageResource(R.drawable.launch_3);
                    mImageView.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            runnable.run();
                        }
                    });
                    // Only the third page arms the timer and the tap. Pages 0 and 1 never trigger
                    // login from this fragment.
                    handler.postDelayed(runnable, delay);
                    break;
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending timed login so the runnable cannot reach getActivity after the view is
        // torn down.
        handler.removeCallbacks(runnable);
        super.onDestroyView();
    }
}
