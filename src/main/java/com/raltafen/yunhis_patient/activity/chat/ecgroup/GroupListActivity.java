/*
 * Shows the groups the signed-in account belongs to and the pending group invitations, each as a
 * list of inflated rows. Groups come from an asynchronous SDK query whose result is stored in
 * items and then drawn, while invitations are read from the shared IMUtil.inviteMessage list.
 * Tapping a group sets IMUtil.sendAccount and opens ChatActivity with GROUP_ID. Accepting an
 * invitation acknowledges it with the SDK and, on success, removes it from the shared list and
 * redraws both lists.
 */
package com.raltafen.yunhis_patient.activity.chat.ecgroup;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.BaseActivity;
import com.raltafen.yunhis_patient.activity.chat.ChatActivity;
import com.raltafen.yunhis_patient.util.IMUtil;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECAckType;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.group.ECInviterMsg;

import java.util.List;

public class GroupListActivity extends BaseActivity{
    LinearLayout groupList;
    LinearLayout inviteList;

    private static GroupListActivity inst;

    /**
     * Raw list of ECGroup objects from the last successful query. It stays null until a query
     * succeeds, so initGroupList must not run before then.
     */
    List items;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        inst = this;
        groupList = $(R.id.group_list);
        inviteList = $(R.id.invite_list);

        getGroupList();
        initInviteList();
    }

    public void getGroupList() {
        ECGroupManager manager = ECDevice.getECGroupManager();
        manager.queryOwnGroups(ECGroupManager.Target.GROUP, new ECGroupManager.OnQueryOwnGroupsListener() {
            @Override
            public void onQueryOwnGroupsComplete(ECError error, List stringKey) {
                // Only errorCode 200 is handled as success; any other code is logged and leaves
                // the previous items and rows untouched.
                if (200 == error.errorCode) {
                    items = stringKey;
                    initGroupList();
                } else {
                    Log.e("ECSDK_Demo", "query own groups fail , errorCode="+error.errorCode);
                }
            }
        });
    }

    public void initGroupList() {
        groupList.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // Rows are inflated with the static instance, the most recently created
            // GroupListActivity, rather than with this.
            View view = View.inflate(getInstance(), R.layout.list_group_list, null);

            // The check box marks groups owned by the current account by comparing each group's
            // owner with IMUtil.account.
            final ECGroup group = (ECGroup) items.get(i);
            ((TextView)view.findViewById(R.id.group_name)).setText(group.getGroupId() + " " + group.getName());
            ((CheckBox)view.findViewById(R.id.group_check)).setChecked(group.getOwner().equals(IMUtil.account));

            groupList.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // IMUtil.sendAccount is shared state and is set to the group id before
                    // ChatActivity starts.
                    IMUtil.sendAccount = group.getGroupId();
                    Intent intent = new Intent(getInstance(), ChatActivity.class);
                    intent.putExtra("GROUP_ID", group.getGroupId());
                    startActivity(intent);
                }
            });
        }
    }

    public void initInviteList() {
        inviteList.removeAllViews();
        // The shared invitation list is read at call time, so the rows show whatever it holds when
        // this runs.
        for (int i = 0; i < IMUtil.inviteMessage.size(); i++) {
            View view = View.inflate(getInstance(), R.layout.list_invite_list, null);
            final ECInviterMsg message = IMUtil.inviteMessage.get(i);
            ((TextView)view.findViewById(R.id.invite_text)).setText(message.getDeclared());

            inviteList.addView(view);
            view.findViewById(R.id.acceptBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ECAckType ack = ECAckType.AGREE;
                    String groupId = message.getGroupId();
                    String role = message.getAdmin();
                    ECGroupManager manager = ECDevice.getECGroupManager();
                    manager.ackInviteJoinGroupRequest(groupId, ack, role, new ECGroupManager.OnAckInviteJoinGroupRequestListener() {
                        @Override
                        public void onAckInviteJoinGroupRequestComplete(ECError error, String groupId) {
                            if (error.errorCode == 200) {
                                // Removal matches this exact message object, and the redraw
                                // rebuilds every invitation row from the shortened list.
                                IMUtil.inviteMessage.remove(message);
                                initInviteList();
                                // getGroupList is asynchronous. initGroupList redraws from the
                                // current items right away when there are any, and the query
                                // redraws again when it completes.
                                getGroupList();
                                if (items != null) {
                                    initGroupList();
                                }
                            } else {
                                // A failed ack keeps the invitation in the list, so its row stays
                                // and can be tried again.
                                Log.e("ECSDK_Demo", "ack group apply fail , errorCode=" + error.errorCode);
                            }
                        }
                    });
                }
            });
            view.findViewById(R.id.denyBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Returns the last created instance, or null before any onCreate; the inflations and intents
     * above use it as their context.
     */
    public static GroupListActivity getInstance(){
        return inst;
    }
}
