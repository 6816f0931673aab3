/*
 * Holds a side-swipe list of Follower rows. Each row shows a name, an age computed from the birth
 * date, and a delete action behind a confirmation dialog. A row also gets a red dot when an
 * offline message held by IMUtil has a session id equal to the follower's id. The adapter reads
 * the items list directly. onCreateView reads an optional template name and creates the adapter.
 */
package com.raltafen.yunhis_patient.fragment.medical;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.bo.Follower;
import com.raltafen.yunhis_patient.util.IMUtil;
import com.raltafen.yunhis_patient.util.TypeAndStatusUtil;
import com.syvovex.sidesliplistview.SideslipListView;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.ArrayList;

/**
 * 模板-列表
 */
public class MedicalRecordTemplateFragment extends Fragment {

    SideslipListView mSideslipListView;
    CustomAdapter slideAdapter;
    String templateName;
    /**
     * Backing data for the adapter, which indexes it by position in getCount and getView. It
     * starts empty, so the adapter reports no rows until entries are added.
     */
    ArrayList<Follower> items = new ArrayList<Follower>();

    /**
     * Exposes items by position; the item id is simply the position.
     */
    public class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused. As a result,
            // each listener below captures that row's own views and position.
            final View itemView = View.inflate(getActivity(),
                    R.layout.list_patient, null);
            ((TextView) itemView.findViewById(R.id.patient_name)).setText(items.get(position).getName());
            ((TextView) itemView.findViewById(R.id.patient_age)).setText(TypeAndStatusUtil.getAge(items.get(position).getBirth()));
            final TextView txtv_delete = (TextView) itemView.findViewById(R.id.txtv_delete);
            // Deletion asks for confirmation first. Only the positive button changes the row, by
            // disabling the action and replacing its label. The entry stays in items, and cancel
            // does nothing.
            txtv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setTitle("\u63d0\u793a");
                    builder.setMessage("\u786e\u8ba4\u8981\u5220\u9664\u8be5\u60a3\u8005\u5417?");
                    builder.setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    txtv_delete.setEnabled(false);
                                    txtv_delete.setText("\u6b63\u5728\u522a\u9664");

                                }
                            });
                    builder.setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    builder.create().show();
                    // Closes the swiped-open row right after the dialog appears, without waiting
                    // for the user's choice, because show does not block.
                    mSideslipListView.turnNormal();
                }
            });
            new ArrayList<ECMessage>();
            // The loop stops at the first offline message whose session id equals this follower's
            // id; with no match the dot keeps its layout visibility. Example: for follower id "A"
            // and session ids "B", "A", "A", the match is at index 1 and the dot is shown.
            for (int i = 0; i < IMUtil.offlineMessage.size(); i++) {
                ECMessage ecMessage = IMUtil.offlineMessage.get(i);
                if (items.get(position).getId().equals(ecMessage.getSessionId())) {
                    itemView.findViewById(R.id.red_dot).setVisibility(View.VISIBLE);
                    break;
                }
            }
            itemView.findViewById(R.id.patient_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap hides the dot only in this row view. The offline message list is
                    // unchanged, so a later getView for the same position shows the dot again.
                    itemView.findViewById(R.id.red_dot).setVisibility(View.INVISIBLE);
                }
            });
            return itemView;
        }
    }

    public MedicalRecordTemplateFragment() {
        // Required empty public constructor
    }

    public static MedicalRecordTemplateFragment newInstance() {
        MedicalRecordTemplateFragment fragment = new MedicalRecordTemplateFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are optional here; without them templateName stays null.
        if (getArguments() != null) {
            templateName = getArguments().getString("TEMPLATE_NAME");
        }

        View parentView = inflater.inflate(R.layout.fragment_medical_record_template, container, false);
        mSideslipListView = (SideslipListView) parentView.findViewById(R.id.slideListView);
        slideAdapter = new CustomAdapter();

        return parentView;
    }

}
