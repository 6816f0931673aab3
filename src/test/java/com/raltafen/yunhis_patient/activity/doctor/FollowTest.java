/*
 * Tests following a doctor from their home page. A guest who taps follow is sent to log in and
 * nothing is stored. A logged-in patient fills in the follow details, sees the follow on the page
 * and in the follow list, and cancels it from the page reopened through that list. Helpers from
 * HomePageActivityTest open the page, build the next activity and read texts; follow rows are
 * checked directly in the server store, and results are passed between activities with
 * receiveResult.
 */
package com.raltafen.yunhis_patient.activity.doctor;

import static com.raltafen.yunhis_patient.activity.doctor.HomePageActivityTest.fans;
import static com.raltafen.yunhis_patient.activity.doctor.HomePageActivityTest.follow;
import static com.raltafen.yunhis_patient.activity.doctor.HomePageActivityTest.open;
import static com.raltafen.yunhis_patient.activity.doctor.HomePageActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.ServerTest;
import com.raltafen.yunhis_patient.activity.clinic.FollowActivity;
import com.raltafen.yunhis_patient.activity.login.LoginLaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Store;

public class FollowTest extends ServerTest {

    @Test
    public void aGuestWhoFollowsIsAskedToLogIn() {
        // The follows are counted first, so the test can show that a guest's tap stores nothing.
        int follows = server.store.all("follows").size();
        HomePageActivity page = open("doc1");
        page.findViewById(R.id.followBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's positive button leads to the login screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.until(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(LoginLaunchActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(follows, server.store.all("follows").size());
    }

    @Test
    public void followShowsOnThePageAndInMyListUntilCancelled() {
        logIn();
        HomePageActivity page = open("doc1");
        page.findViewById(R.id.followBtn).performClick();
        // The request intent is peeked before follow() takes it, so that the result can later be
        // delivered against it.
        Intent request = shadowOf(page).peekNextStartedActivity();
        FollowDetailActivity detail = follow(page, FollowDetailActivity.class);
        assertEquals("李明远", text(detail, R.id.doctorName));
        ((EditText) detail.findViewById(R.id.commentText)).setText("想复诊");
        // Clicking isFurther turns it on; the row below stores it as "1".
        detail.findViewById(R.id.isFurther).performClick();
        detail.findViewById(R.id.saveBtn).performClick();
        // Saving stores the follow, and the detail screen then finishes.
        Screen.until(detail::isFinishing);

        JsonObject row = server.store.find("follows", "user_Id", "100");
        assertEquals("doc1", Store.str(row, "item_Id"));
        assertEquals("1", Store.str(row, "isFurther"));
        assertEquals("想复诊", Store.str(row, "comment"));
        Intent result = shadowOf(detail).getResultIntent();
        // The result carries the new row's id under FOLLOW_ID; once it is delivered, the page
        // shows the followed view.
        assertEquals(Store.str(row, "id"), result.getStringExtra(FollowDetailActivity.FOLLOW_ID));
        shadowOf(page).receiveResult(request, shadowOf(detail).getResultCode(), result);
        assertEquals(View.VISIBLE, page.findViewById(R.id.follow).getVisibility());

        FollowActivity mine = Robolectric.buildActivity(FollowActivity.class).setup().get();
        ListView doctors = mine.findViewById(R.id.doctor_list);
        Screen.until(() -> doctors.getAdapter().getCount() == 1);
        View doctorRow = doctors.getAdapter().getView(0, null, doctors);
        // The doctor row's fan count has to equal the value fans(server) computes from the store.
        assertEquals(fans(server), text(doctorRow, R.id.fanNum));
        doctorRow.performClick();
        Intent opened = shadowOf(mine).peekNextStartedActivity();
        HomePageActivity again = follow(mine, HomePageActivity.class);
        // Waits for docInfo and for the followed view before tapping, so that the tap acts on a
        // followed page.
        Screen.until(() -> again.docInfo != null && again.findViewById(R.id.follow).getVisibility() == View.VISIBLE);

        // On a followed page the same button unfollows: the store row disappears and the unfollow
        // view is shown.
        again.findViewById(R.id.followBtn).performClick();
        Screen.until(() -> again.findViewById(R.id.unfollow).getVisibility() == View.VISIBLE);
        assertNull(server.store.find("follows", "user_Id", "100"));
        // Returning to the list with result code 0 and no data leads it to reload; it is now empty
        // and shows the no-data placeholder.
        shadowOf(mine).receiveResult(opened, 0, null);
        Screen.until(() -> doctors.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.listview_placeholder).getVisibility());
        assertEquals("暂无数据", text(mine, R.id.listview_placeholder_text));
    }
}
