/*
 * Shows one page of recommended doctors that is handed in through fragment arguments. onCreateView
 * reads a doctor list, an index and a title from the Bundle under the three key constants, then
 * binds the list to CustomAdapter. Tapping a row opens HomePageActivity with a SearchDoctor that
 * carries only the doctor's id. The more button asks the host IndexActivity to switch tabs.
 */
package com.raltafen.yunhis_patient.fragment.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.doctor.HomePageActivity;
import com.raltafen.yunhis_patient.activity.index.IndexActivity;
import com.raltafen.yunhis_patient.bo.IndexDoctor;
import com.raltafen.yunhis_patient.bo.SearchDoctor;
import com.raltafen.yunhis_patient.util.NetworkUtil;
import com.raltafen.yunhis_patient.util.StringUtil;
import com.raltafen.yunhis_patient.view.RoundImageView;

import java.util.ArrayList;

// doctor banner fragments
public class DoctorBannerFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument keys used by onCreateView; DOCTOR_LIST must hold a serializable ArrayList of
     * IndexDoctor, because it is cast directly to that type.
     */
    public static final String DOCTOR_INDEX = "DOCTOR_INDEX";
    public static final String DOCTOR_LIST = "DOCTOR_LIST";
    public static final String DOCTOR_TITLE = "DOCTOR_TITLE";

    public static DoctorBannerFragment newInstance() { return new DoctorBannerFragment(); }

    /*界面元素*/
    ListView doctor_list;
    CustomAdapter mAdapter;
    LinearLayout moreBtn;

    /**
     * Filled from the arguments in onCreateView.
     */
    int doctor_index;
    String doctor_title;
    ArrayList<IndexDoctor> docTab = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_doctor_banner, container, false);

        // Arguments are required: a fragment made only through newInstance has none, so the caller
        // must call setArguments before the view is created.
        Bundle bundle = this.getArguments();
        docTab = (ArrayList<IndexDoctor>)bundle.getSerializable(DOCTOR_LIST);
        doctor_index = bundle.getInt(DOCTOR_INDEX);
        doctor_title = bundle.getString(DOCTOR_TITLE);

        doctor_list = (ListView)view.findViewById(R.id.doctor_list);
        mAdapter = new CustomAdapter();
        doctor_list.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        moreBtn = (LinearLayout) view.findViewById(R.id.moreBtn);
        moreBtn.setOnClickListener(this);

        return view;
    }

    // 自定义适配器
    public class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return docTab.size();
        }

        @Override
        public Object getItem(int position) {
            return docTab.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated for each position, and convertView is ignored.
            View view = View.inflate(getActivity(), R.layout.list_doctor_banner, null);

            TextView docName = (TextView) view.findViewById(R.id.doctorName);
            docName.setText(docTab.get(position).getName());
            TextView deptName = (TextView) view.findViewById(R.id.deptName);
            deptName.setText(docTab.get(position).getDept());
            TextView organName = (TextView) view.findViewById(R.id.organName);
            organName.setText(docTab.get(position).getHospital());
            TextView docIntro = (TextView) view.findViewById(R.id.doctorIntro);
            // The description preview is passed through StringUtil.getStringByLength with a limit
            // of 20.
            docIntro.setText(StringUtil.getStringByLength(docTab.get(position).getDesc(), 20));

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), HomePageActivity.class);
                    // Only the id is set on the SearchDoctor, taken from the row's user_id.
                    SearchDoctor searchDoctor = new SearchDoctor();
                    searchDoctor.setId(docTab.get(position).getUser_id());
                    intent.putExtra("DOCTOR_ITEM", searchDoctor);

                    // Started from the fragment with request code 0, so any result is delivered to
                    // this fragment's onActivityResult rather than only to the host's.
                    DoctorBannerFragment.this.startActivityForResult(intent, 0);
                }
            });

            // The avatar is loaded only when isImagesTrue accepts the URL; otherwise the image
            // from the row layout stays.
            if(NetworkUtil.isImagesTrue(docTab.get(position).getImg())){
                RoundImageView drImg = (RoundImageView) view.findViewById(R.id.doctorPost);
                Glide.with(getActivity())
                        .load(docTab.get(position).getImg())
                        .apply(new RequestOptions().placeholder(R.drawable.yishen_moren)
                                .error(R.drawable.yishen_moren))
                        .into(drImg);
            }

            return view;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moreBtn:

                // The cast to IndexActivity sits outside the try, so only an exception thrown by
                // toggleTab(2) itself is caught and logged.
                IndexActivity mainActivity = (IndexActivity) getActivity();
                try {
                    mainActivity.toggleTab(2);
                }
                catch(Exception e){
                    e.printStackTrace();
                }

                break;
        }
    }

}
