/*
 * Covers the doctor's patient groups. A group can be created with a patient; bad names and a
 * patient added twice are refused; a group can be renamed and have its members changed; and a
 * group can be deleted, except the default one. confirm presses the positive button of the latest
 * alert dialog. edit opens a group's edit screen from its row. pick opens the patient picker from
 * a screen, chooses a patient and hands the result back, so a screen receives its patient through
 * the same result path a user would use.
 */
package com.raltafen.yunhis_patient.activity.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PatientGroupsTest extends DoctorTest {

    private static ViewGroup list(Activity activity, int id) {
        return (ViewGroup) activity.findViewById(id);
    }

    /**
     * Idles 20 ms after the click, so the confirmed action has started before the caller checks
     * its effects.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.idle(20);
    }

    private AllPatientEditGroupActivity edit(AllPatientActivity all, String group) {
        row(list(all, R.id.groupList), group).findViewById(R.id.group_edit).performClick();
        return next(all, AllPatientEditGroupActivity.class);
    }

    /**
     * Opens the picker from the given button, clicks the patient's row and passes the picker's
     * result back to the caller.
     */
    private void pick(Activity caller, int button, String patient) {
        caller.findViewById(button).performClick();
        AllPatientAddPatientActivity pick = next(caller, AllPatientAddPatientActivity.class);
        row(list(pick, R.id.patientList), patient).performClick();
        back(caller, pick);
    }

    @Test
    public void aNewGroupWithAPatientIsSavedAndListed() {
        PatientManageActivity manage = start(PatientManageActivity.class);
        manage.findViewById(R.id.groupManageBtn).performClick();
        AllPatientActivity all = next(manage, AllPatientActivity.class);
        // The default group's row shows the text 3 before any change.
        assertTrue(shows(row(list(all, R.id.groupList), "默认分组"), "3"));

        all.findViewById(R.id.addGroupBtn).performClick();
        AllPatientAddGroupActivity add = next(all, AllPatientAddGroupActivity.class);
        ((EditText) add.findViewById(R.id.groupName)).setText("胃病");
        pick(add, R.id.addPatientBtn, "王芳");
        row(list(add, R.id.slideListView), "王芳");
        add.findViewById(R.id.saveBtn).performClick();
        back(all, add);

        Screen.until(() -> shows(list(all, R.id.groupList), "胃病"));
        JsonObject saved = server.store.find("groups", "group_Name", "胃病");
        // Members are stored as a JSON array of user ids; the picked patient appears as u201, the
        // only member.
        assertEquals("[\"u201\"]", saved.get("members").toString());
        // The group is stored with the logged-in doctor as its creator.
        assertEquals(DOCTOR, str(saved, "create_Id"));
    }

    @Test
    public void anEmptyOrReservedNameAndAPatientAddedTwiceAreRefused() {
        AllPatientAddGroupActivity add = start(AllPatientAddGroupActivity.class);
        // An empty name is refused first; the reserved default-group name is refused with a
        // different message.
        add.findViewById(R.id.saveBtn).performClick();
        assertEquals("分组名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.groupName)).setText("默认分组");
        add.findViewById(R.id.saveBtn).performClick();
        assertEquals("分组名不符合规范", ShadowToast.getTextOfLatestToast());

        pick(add, R.id.addPatientBtn, "王芳");
        add.findViewById(R.id.addPatientBtn).performClick();
        AllPatientAddPatientActivity again = next(add, AllPatientAddPatientActivity.class);
        // Picking a patient already in the group gives a toast, and the picker stays open.
        row(list(again, R.id.patientList), "王芳").performClick();
        assertEquals("已添加该患者", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        // Nothing was saved: the doctor still has only the two groups already in the store.
        assertEquals(2, server.store.where("groups", "create_Id", DOCTOR).size());
    }

    @Test
    public void editingRenamesAGroupAndMovesItsPatients() {
        // Group g9 already holds the target name, so the first rename below has to collide with
        // it. group_Type is a JSON number here.
        JsonObject other = new JsonObject();
        other.addProperty("group_Id", "g9");
        other.addProperty("group_Name", "胃病");
        other.addProperty("group_Type", 1);
        other.addProperty("create_Id", DOCTOR);
        other.add("members", new com.google.gson.JsonArray());
        server.store.insert("groups", other);

        AllPatientActivity all = start(AllPatientActivity.class);
        AllPatientEditGroupActivity edit = edit(all, "失眠调理");
        ViewGroup members = list(edit, R.id.slideListView);
        // Removing the only member is refused, because a group may not be left empty.
        row(members, "刘洋").findViewById(R.id.txtv_delete).performClick();
        assertEquals("分组不能为空", ShadowToast.getTextOfLatestToast());

        // A second member is added first, so the later removal leaves one member behind.
        pick(edit, R.id.addPatientBtn, "王芳");
        EditText name = edit.findViewById(R.id.group_name);
        name.setText("胃病");
        edit.findViewById(R.id.saveBtn).performClick();
        // The duplicate-name check needs Screen.until, because the toast arrives asynchronously.
        Screen.until(() -> "分组名已存在".equals(ShadowToast.getTextOfLatestToast()));

        // With a free name set, removing the first member now asks for confirmation. Confirming it
        // ends with the edit-success toast.
        name.setText("睡眠门诊");
        row(members, "刘洋").findViewById(R.id.txtv_delete).performClick();
        confirm();
        Screen.until(() -> "编辑分组成功".equals(ShadowToast.getTextOfLatestToast()));
        back(all, edit);
        Screen.until(() -> shows(list(all, R.id.groupList), "睡眠门诊"));
        // Group g2 is left with u201 alone, the patient added through the picker.
        assertEquals("[\"u201\"]", row("groups", "g2").get("members").toString());
    }

    @Test
    public void theDefaultGroupCannotBeDeletedButAnotherCan() {
        AllPatientActivity all = start(AllPatientActivity.class);
        AllPatientEditGroupActivity edit = edit(all, "默认分组");
        // Deleting the default group is refused even after confirming, and g1 stays in the store.
        edit.findViewById(R.id.deleteBtn).performClick();
        confirm();
        assertEquals("不能删除默认分组", ShadowToast.getTextOfLatestToast());
        assertNotNull(row("groups", "g1"));

        edit = edit(all, "失眠调理");
        edit.findViewById(R.id.deleteBtn).performClick();
        confirm();
        Screen.until(() -> "删除分组成功".equals(ShadowToast.getTextOfLatestToast()));
        back(all, edit);
        Screen.until(() -> !shows(list(all, R.id.groupList), "失眠调理"));
        // Deleting another group removes g2 from both the list and the store.
        assertNull(row("groups", "g2"));
    }
}
