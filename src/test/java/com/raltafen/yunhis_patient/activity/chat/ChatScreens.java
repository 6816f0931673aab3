package com.raltafen.yunhis_patient.activity.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.ServerTest;
import com.raltafen.yunhis_patient.activity.index.IndexActivity;
import com.raltafen.yunhis_patient.bo.Clinic;
import com.yuntongxun.ecsdk.ECCloud;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Test helpers for the consultation and chat screens (seed-chat.json: c1 李明远 open, c2 王秀兰 quota spent, c3 ended). */
public abstract class ChatScreens extends ServerTest {

    /** The screen the app started last (and forgets it). */
    protected static Intent next() {
        // This removes the intent from the queue, so a second call returns the next start or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start a screen, and returns its intent. */
    protected static Intent started(Class<? extends Activity> screen) {
        // Peeking leaves the queue as it is. An earlier start of another screen at its head keeps
        // this from ever matching.
        Screen.until(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return intent != null && screen.getName().equals(intent.getComponent().getClassName());
        });
        return next();
    }

    /** Starts the screen an intent names, with its extras, as the app would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() runs the activity through create, start and resume, as opening it would.
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The home screen on one of its tabs, chosen as the user does. */
    protected static IndexActivity index(int tab) {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // the tab bar beside the pager (the home page holds a TabLayout of the same id)
        ViewGroup bar = (ViewGroup) index.findViewById(R.id.mViewPager).getParent();
        // The tab bar is the pager's next sibling. A plain findViewById could return the home
        // page's TabLayout with the same id.
        TabLayout tabs = (TabLayout) bar.getChildAt(bar.indexOfChild(index.findViewById(R.id.mViewPager)) + 1);
        ((View) tabs.getTabAt(tab).getCustomView().getParent()).performClick();
        Screen.idle(50);
        return index;
    }

    /** The chat of a seeded consultation, opened with the extras its list row gives (ClinicFragment.goChat). */
    protected ChatActivity openChat(String clinicId) {
        Clinic clinic = new Gson().fromJson(server.store.find("clinics", "clinic_Id", clinicId), Clinic.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("USER_ID", clinic.getUser_Id());
        intent.putExtra("USER_NAME", clinic.getUser_Name());
        intent.putExtra("CLINIC_ID", clinicId);
        intent.putExtra("DOCTOR_ID", clinic.getDoctor_Id());
        intent.putExtra("REGISTER_ID", clinic.getRegister_Id());
        intent.putExtra("DOCTOR_ITEM", clinic);
        // No offline messages, so the log comes only from the server.
        intent.putExtra("OFFLINE_MESSAGE", new ArrayList<ECMessage>());
        ChatActivity chat = start(intent);
        ListView log = chat.findViewById(R.id.chatList);
        // The list fills only after the log is loaded.
        Screen.until(() -> log.getAdapter().getCount() > 0);
        return chat;
    }

    /** A row of a list, made by its adapter as the list would. */
    protected static View row(ListView list, int position) {
        // A null convertView gives a fresh row each call, including rows that are off screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** The doctor (a test acting through the IM stand-in) sends a text to the patient. */
    protected static void doctorSays(String doctor, String text) {
        ECMessage message = ECMessage.createECMessage(ECMessage.Type.TXT);
        // "100" is the patient's account, the sender_Id of the patient's rows.
        message.setTo("100");
        message.setBody(new ECTextMessageBody(text));
        ECCloud.sendMessage(doctor, message);
        Screen.idle(50);
    }

    /** The server's chat log of a consultation. */
    protected int logSize(String clinicId) {
        return server.store.where("chatlogs", "clinic_Id", clinicId).size();
    }
}
