/*
 * Refreshes unread markers on the list screens from IMUtil's offline-message record. Each fragment
 * is reached through its static getInstance. Adapter-backed lists are walked over their visible
 * rows, and each row's session id is taken from the item's type. The waiting-room fragments
 * instead expose a list of marker views tagged with the session id. Rows with offline messages get
 * VISIBLE, and other rows get the caller's visibility.
 */
package com.raltafen.yunhis_patient.util;

import android.view.View;
import android.widget.AdapterView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.bo.Clinic;
import com.raltafen.yunhis_patient.bo.UserFollow;
import com.raltafen.yunhis_patient.fragment.index.ClinicFragment;
import com.raltafen.yunhis_patient.fragment.index.PatientFragment;
import com.raltafen.yunhis_patient.fragment.waiting.WaitingRoomFinishedFragment;
import com.raltafen.yunhis_patient.fragment.waiting.WaitingRoomInProgressFragment;
import com.raltafen.yunhis_patient.fragment.waiting.WaitingRoomUnfinishedFragment;

import java.util.List;

/**
 * 列表红点：有离线消息的会话显示红点。
 */
public class RedDotUtil {

    /**
     * 按 IMUtil 的离线消息更新打开着的列表（问诊列表、患者列表、候诊室）的红点：发送者有离线消息的行显示红点，
     * 其余的行设为 visibility（调用处传 4，即 View.INVISIBLE：进入对话取走离线消息后隐藏红点）。
     */
    public static void setListRedDotAndListItem(int visibility) {
        ClinicFragment clinic = ClinicFragment.getInstance();
        if (clinic != null && clinic.getView() != null) {
            // If findViewById returns null or a view that is not an AdapterView, setListRedDot
            // does nothing.
            setListRedDot(clinic.getView().findViewById(R.id.clinic_list), visibility);
        }
        PatientFragment patient = PatientFragment.getInstance();
        if (patient != null && patient.getView() != null) {
            setListRedDot(patient.getView().findViewById(R.id.slideListView), visibility);
        }
        // The waiting-room fragments are handled even without a view, because their markers come
        // from the redDotList field rather than from a view lookup.
        if (WaitingRoomUnfinishedFragment.getInstance() != null) {
            setRedDot(WaitingRoomUnfinishedFragment.getInstance().redDotList, visibility);
        }
        if (WaitingRoomInProgressFragment.getInstance() != null) {
            setRedDot(WaitingRoomInProgressFragment.getInstance().redDotList, visibility);
        }
        if (WaitingRoomFinishedFragment.getInstance() != null) {
            setRedDot(WaitingRoomFinishedFragment.getInstance().redDotList, visibility);
        }
    }

    // 列表的每一行：问诊列表按医生Id，患者列表按关注Id（与各自的适配器一致）
    private static void setListRedDot(View listView, int visibility) {
        if (!(listView instanceof AdapterView)) {
            return;
        }
        AdapterView<?> list = (AdapterView<?>) listView;
        // Only laid-out rows exist as children, so child i shows adapter position firstVisible +
        // i; with first visible 10, child 0 is item 10.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            String sessionId = null;
            if (item instanceof Clinic) {
                sessionId = ((Clinic) item).getDoctor_Id();
            } else if (item instanceof UserFollow) {
                sessionId = ((UserFollow) item).getId();
            }
            // Items of other types, and rows whose layout has no red_dot view, are left unchanged.
            View redDot = list.getChildAt(i).findViewById(R.id.red_dot);
            if (sessionId != null && redDot != null) {
                redDot.setVisibility(IMUtil.hasOfflineMessage(sessionId) ? View.VISIBLE : visibility);
            }
        }
    }

    // 候诊室的红点：标签 session_id 为患者Id
    private static void setRedDot(List<View> redDots, int visibility) {
        for (View redDot : redDots) {
            // A marker without a session_id tag is treated as having no messages and gets the
            // caller's visibility.
            Object sessionId = redDot.getTag(R.id.session_id);
            redDot.setVisibility(sessionId != null && IMUtil.hasOfflineMessage(sessionId.toString())
                    ? View.VISIBLE : visibility);
        }
    }
}
