/*
 * Tests the address list opened from the Me side in two ways. The first adds an address through
 * the form's checks and the city picker. The second makes another address the default, then edits
 * one and deletes one. Changes go to the server store and come back when returnResult hands each
 * child screen's result to the list, which then reloads. The second test seeds its rows straight
 * into the store.
 */
package com.raltafen.yunhis_patient.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import backend.Store;

public class AddressActivityTest extends MeScreens {

    @Test
    public void addsAnAddressPickedWithTheCityPickerAfterTheFormsChecks() {
        logIn();
        AddressActivity addresses = open();
        addresses.findViewById(R.id.addBtn).performClick();
        AddressDetailAddActivity add = next(addresses, AddressDetailAddActivity.class);
        // save() taps save and waits for the named refusal, so these lines also fix the order of
        // the checks: name, phone, region, then the detail address.
        save(add, "请填写姓名");
        ((EditText) add.findViewById(R.id.userName)).setText("李四");
        ((EditText) add.findViewById(R.id.userTel)).setText("1390000");
        save(add, "无效手机号");
        ((EditText) add.findViewById(R.id.userTel)).setText("13900000002");
        save(add, "请选择地区");
        add.findViewById(R.id.regionBtn).performClick();
        // Confirming the city picker without moving it gives 北京市 北京市 东城区.
        choose("确定");
        assertEquals("北京市 北京市 东城区", text(add, R.id.userRegion));
        save(add, "请填写详细地址");
        ((EditText) add.findViewById(R.id.userAddress)).setText("幸福路2号");

        add.findViewById(R.id.saveBtn).performClick();
        Screen.until(add::isFinishing);
        returnResult(addresses, add);
        Screen.until(() -> rows(list(addresses)).size() == 1);
        View row = rows(list(addresses)).get(0);
        // The detail text joins the region and the address with spaces and ends with a trailing
        // space.
        assertEquals("北京市 北京市 东城区 幸福路2号 ", text(row, R.id.address_detail));
        // the first address is the default
        assertEquals(View.VISIBLE, row.findViewById(R.id.address_is_default).getVisibility());
        // The new row belongs to the logged-in user's id, "100".
        assertEquals("100", Store.str(server.store.find("addresses", "name", "李四"), "user_Id"));
    }

    @Test
    public void setsTheDefaultEditsAndDeletes() {
        logIn();
        address("家", 1);
        address("公司", 0);
        AddressActivity addresses = open();
        Screen.until(() -> rows(list(addresses)).size() == 2);
        rows(list(addresses)).get(1).findViewById(R.id.address_not_default).performClick();
        // Once 公司 becomes the default it moves to the first row, and the server clears the old
        // default flag on 家.
        Screen.until(() -> "公司".equals(text(rows(list(addresses)).get(0), R.id.address_name)));
        assertEquals(0, server.store.find("addresses", "name", "家").get("is_Default").getAsInt());

        rows(list(addresses)).get(0).findViewById(R.id.address_edit).performClick();
        AddressDetailEditActivity edit = next(addresses, AddressDetailEditActivity.class);
        assertEquals("公司", text(edit, R.id.userName));
        ((EditText) edit.findViewById(R.id.userName)).setText("");
        edit.findViewById(R.id.saveBtn).performClick();
        untilToast("请填写姓名");
        ((EditText) edit.findViewById(R.id.userName)).setText("单位");
        edit.findViewById(R.id.saveBtn).performClick();
        untilToast("保存成功");
        returnResult(addresses, edit);
        Screen.until(() -> "单位".equals(text(rows(list(addresses)).get(0), R.id.address_name)));

        // Row 1 is now 家, so deleting it leaves only the renamed 单位 row.
        rows(list(addresses)).get(1).findViewById(R.id.address_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确认要删除该地址吗?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.until(() -> rows(list(addresses)).size() == 1);
        List<JsonObject> left = server.store.where("addresses", "user_Id", "100");
        assertEquals(1, left.size());
        assertTrue("单位".equals(Store.str(left.get(0), "name")));
    }

    private AddressActivity open() {
        return start(AddressActivity.class, new Intent().putExtra(AddressActivity.ME_OR_ORDER, AddressActivity.ME));
    }

    private static ListView list(AddressActivity addresses) {
        return addresses.findViewById(R.id.address_list);
    }

    private void address(String name, int isDefault) {
        JsonObject row = new JsonObject();
        for (String[] field : new String[][]{{"user_Id", "100"}, {"register_Id", "100"}, {"name", name},
                {"tel", "13800000001"}, {"r1", "浙江省"}, {"r2", "杭州市"}, {"r3", "西湖区"}, {"address", name + "路1号"}}) {
            row.addProperty(field[0], field[1]);
        }
        row.addProperty("is_Default", isDefault);
        server.store.insert("addresses", row);
    }

    private static void save(AddressDetailAddActivity add, String refusal) {
        add.findViewById(R.id.saveBtn).performClick();
        untilToast(refusal);
    }
}
