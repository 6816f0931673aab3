/*
 * Tests the group screen reached from the Me screen: the groups the patient belongs to, pending
 * invitations, accepting one of them, and opening a group chat. The helper creates groups as
 * doctors through ECCloud and invites patient "100". Screen.until then waits for both lists, which
 * fill asynchronously.
 */
package com.raltafen.yunhis_patient.activity.chat.ecgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.activity.chat.ChatActivity;
import com.raltafen.yunhis_patient.activity.chat.ChatScreens;
import com.raltafen.yunhis_patient.activity.me.MeInfoActivity;
import com.raltafen.yunhis_patient.util.IMUtil;
import com.yuntongxun.ecsdk.ECCloud;
import com.yuntongxun.ecsdk.im.ECGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class GroupListActivityTest extends ChatScreens {

    /** A doctor makes a group and invites the patient; a NEED_AUTH group waits for the patient to accept. */
    private static String group(String doctor, String name, ECGroup.Permission permission) {
        ECGroup group = new ECGroup();
        group.setName(name);
        group.setPermission(permission);
        String id = ECCloud.createGroup(doctor, group).getGroupId();
        // Only "100" is invited. The invitation text is built from the group name, and the test
        // reads it back from the invite row.
        ECCloud.inviteJoinGroup(doctor, id, "邀请您加入" + name, new String[]{"100"}, new ArrayList<String>());
        // Idling delivers the invitation to the logged-in client before the list screen loads.
        Screen.idle(50);
        return id;
    }

    @Test
    public void acceptedInvitationJoinsTheGroupAndAGroupOpensItsChat() {
        logIn();
        String invited = group("du1", "胃病交流群", ECGroup.Permission.NEED_AUTH);
        // The NEED_AUTH group stays a pending invitation, while the group with a null permission
        // takes "100" in at once, so at first only this one is listed.
        String joined = group("du2", "复诊提醒", null);
        MeInfoActivity me = Robolectric.buildActivity(MeInfoActivity.class).setup().get();
        me.findViewById(R.id.groupListBtn).performClick();
        GroupListActivity groups = start(next());
        LinearLayout groupList = groups.findViewById(R.id.group_list);
        LinearLayout inviteList = groups.findViewById(R.id.invite_list);
        Screen.until(() -> groupList.getChildCount() == 1);
        // A group row shows the group id and its name, separated by one space.
        assertEquals(joined + " 复诊提醒", ((TextView) groupList.getChildAt(0).findViewById(R.id.group_name)).getText().toString());
        assertEquals("邀请您加入胃病交流群", ((TextView) inviteList.getChildAt(0).findViewById(R.id.invite_text)).getText().toString());

        // Accepting adds "100" to the group's members and grows the group list to two rows;
        // IMUtil.inviteMessage is expected to be empty afterwards.
        inviteList.getChildAt(0).findViewById(R.id.acceptBtn).performClick();
        Screen.until(() -> groupList.getChildCount() == 2);
        assertTrue(ECCloud.getGroupMembers(invited).contains("100"));
        assertTrue(IMUtil.inviteMessage.isEmpty());

        // Row 0 is expected to be the group just accepted, as the GROUP_ID check below shows.
        groupList.getChildAt(0).performClick();
        Intent chat = next();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(invited, chat.getStringExtra("GROUP_ID"));
        // Opening a group chat also stores the group id in IMUtil.sendAccount.
        assertEquals(invited, IMUtil.sendAccount);
    }
}
