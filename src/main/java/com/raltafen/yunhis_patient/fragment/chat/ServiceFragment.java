/*
 * Shows a fixed screen: the fragment inflates its layout without attaching it to the container,
 * keeps no state and reads no arguments, so newInstance just returns a fresh instance.
 */
package com.raltafen.yunhis_patient.fragment.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltafen.yunhis_patient.R;

public class ServiceFragment extends Fragment {

    public static ServiceFragment newInstance() {
        return new ServiceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_service, container, false);
    }
}
