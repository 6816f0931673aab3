/*
 * Tests the booking flow from a doctor's home page, through the consultation form, to payment, and
 * checks what the server store saves. home waits for the clinic price text, which shows that the
 * server's answer has filled the service buttons. form opens the form from the first-visit or the
 * follow-up button and waits until the patient name and patient list are loaded. Tests then fill
 * the form, pick coupons and photos, hand results back with receiveResult, and assert on the
 * activities started and on rows in the store.
 */
package com.raltafen.yunhis_patient.activity.doctor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.activity.clinic.BookingTest;
import com.raltafen.yunhis_patient.activity.pay.PayActivity;
import com.raltafen.yunhis_patient.activity.upload.PictureActivity;
import com.raltafen.yunhis_patient.activity.upload.PreviewActivity;
import com.raltafen.yunhis_patient.bo.Order;
import com.raltafen.yunhis_patient.bo.SearchDoctor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class MedicalRecordActivityTest extends BookingTest {

    /** The doctor's home page, its service buttons filled from the server. */
    private HomePageActivity home(String id, String price) {
        // Only the id is set on the doctor item; the page loads the rest of the doctor's details
        // from the server.
        SearchDoctor doctor = new SearchDoctor();
        doctor.setId(id);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent().putExtra(HomePageActivity.DOCTOR_ITEM, doctor)).setup().get();
        // For doc3 the price text is "40元 / 次". Waiting for it makes sure the page's request has
        // returned before any button is clicked.
        Screen.until(() -> price.equals(text(home, R.id.clinicBtn_clinic_price)));
        return home;
    }

    private MedicalRecordActivity form(String button) {
        HomePageActivity home = home("doc3", "40元 / 次");
        // "clinic" clicks the first-visit button; any other string clicks the follow-up button.
        home.findViewById(button.equals("clinic") ? R.id.clinicBtn_clinic : R.id.clinicBtn_clinicFurther).performClick();
        MedicalRecordActivity form = next(home, MedicalRecordActivity.class);
        // Both the name and a non-empty patientInfos are awaited, because the patient sheet and
        // the price depend on the loaded list.
        Screen.until(() -> "张三".equals(text(form, R.id.patientName)) && !form.patientInfos.isEmpty());
        return form;
    }

    /** The row of the coupon list that shows the named coupon. */
    private static View coupon(CouponActivity coupons, String name) {
        Screen.until(() -> !coupons.items.isEmpty());
        int i = 0;
        // Scans the loaded coupons for the name. If no coupon has that name, the scan runs off the
        // end and throws IndexOutOfBoundsException.
        while (!name.equals(coupons.items.get(i).getCoupon_Name())) {
            i++;
        }
        return rowOf((ListView) coupons.findViewById(R.id.couponList), i);
    }

    /**
     * A refusal appears as an alert dialog, so the helper returns the message of the most recent
     * one.
     */
    private static String submitRefusal(MedicalRecordActivity form) {
        form.findViewById(R.id.submitBtn).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void bookWithACouponStoresTheConsultationAndOpensPay() {
        logIn();
        MedicalRecordActivity form = form("clinic");
        // The first-visit charge is 40. The test then picks a duration, ticks the third help
        // checkbox and types a description.
        assertEquals("40", text(form, R.id.chargePrice));
        form.findViewById(R.id.disease_duration).performClick();
        chooseInSheet("一周到两周");
        ((GridView) form.findViewById(R.id.helpList)).getAdapter().getView(2, null, null).findViewById(R.id.checkBox).performClick();
        ((EditText) form.findViewById(R.id.helpText)).setText("失眠多梦两周");

        form.findViewById(R.id.couponBtn).performClick();
        CouponActivity coupons = next(form, CouponActivity.class);
        // The threshold coupon is refused with a toast and the list stays open. The other coupon
        // finishes the list, and its result is handed to the form by hand.
        coupon(coupons, "满100减20").performClick();
        assertEquals("该优惠券不可用", ShadowToast.getTextOfLatestToast());
        coupon(coupons, "新人问诊券").performClick();
        assertTrue(coupons.isFinishing());
        shadowOf(form).receiveResult(new Intent(form, CouponActivity.class), shadowOf(coupons).getResultCode(),
                shadowOf(coupons).getResultIntent());
        assertEquals("新人问诊券", text(form, R.id.couponText));

        // Submitting finishes the form and starts the pay screen with a CLINIC order whose own fee
        // is 30, which is the 40 charge after the coupon.
        form.findViewById(R.id.submitBtn).performClick();
        Screen.until(form::isFinishing);
        Intent pay = shadowOf(form).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("CLINIC", pay.getStringExtra("ORDER_TYPE"));
        Order order = (Order) pay.getSerializableExtra("ORDER_ITEM");
        assertEquals("图文问诊-赵志强", order.getOrder_Title());
        assertEquals("30", order.getOrder_Fee_Own().toPlainString());
        // The stored order points to its clinic through clinic_Id. The clinic's first answer holds
        // the chosen duration, and coupon cp1 is now marked used.
        JsonObject clinic = row("clinics", row("orders", order.getOrder_Id()).get("clinic_Id").getAsString());
        assertEquals("一周到两周", clinic.getAsJsonArray("answers").get(0).getAsJsonObject().get("answer_Content").getAsString());
        assertEquals("used", row("coupons", "cp1").get("status").getAsString());
    }

    @Test
    public void serviceButtonsNeedAnAccountAndADoctorInService() {
        // Without a login, the clinic button shows the no-account dialog. After logging in, doc6,
        // whose price text says it is not taking consultations, starts no form when its button is
        // clicked.
        HomePageActivity home = home("doc1", "50元 / 次");
        home.findViewById(R.id.clinicBtn_clinic).performClick();
        assertEquals(home.getString(R.string.no_account), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        logIn();
        HomePageActivity closed = home("doc6", "暂不接诊");
        closed.findViewById(R.id.clinicBtn_clinic).performClick();
        Intent started = shadowOf(closed).peekNextStartedActivity();
        assertTrue(started == null || !started.getComponent().getClassName().equals(MedicalRecordActivity.class.getName()));
    }

    @Test
    public void theFormRefusesWithoutDurationHelpOrDescription() {
        logIn();
        // The clinic count taken before and after shows that refusals store nothing. The checks
        // run in a fixed order, so fixing each field brings up the next message.
        int clinics = server.store.all("clinics").size();
        MedicalRecordActivity form = form("clinic");
        assertEquals("患病时长不能为空，无法提交", submitRefusal(form));
        form.findViewById(R.id.disease_duration).performClick();
        chooseInSheet("一周内");
        assertEquals("详细描述不能为空，无法提交", submitRefusal(form));
        ((GridView) form.findViewById(R.id.helpList)).getAdapter().getView(0, null, null).findViewById(R.id.checkBox).performClick();
        assertEquals("病情描述不能为空，无法提交", submitRefusal(form));
        assertEquals(clinics, server.store.all("clinics").size());
    }

    @Test
    public void aFamilyMemberSeenBeforePaysTheFollowUpPrice() throws Exception {
        logIn();
        // A second patient of user 100 is inserted, together with an earlier clinic between that
        // patient and du3 at status 46.
        JsonObject mother = new JsonObject();
        mother.addProperty("pid", "p101");
        mother.addProperty("user_Id", "100");
        mother.addProperty("name", "李桂芳");
        mother.addProperty("gender", 2);
        mother.addProperty("age", 62);
        mother.addProperty("relation", "家属");
        server.store.insert("patients", mother);
        JsonObject seen = new JsonObject();
        seen.addProperty("doctor_Id", "du3");
        seen.addProperty("patient_Id", "p101");
        seen.addProperty("status", 46);
        server.store.insert("clinics", seen);

        // The follow-up form starts at 40. Choosing the inserted patient lowers the charge to 25
        // and shows that patient's name, with gender 2 shown as female.
        MedicalRecordActivity form = form("clinic_further");
        assertEquals("40", text(form, R.id.chargePrice));
        form.findViewById(R.id.clinicPatientBtn).performClick();
        chooseInSheet("李桂芳");
        Screen.until(() -> "25".equals(text(form, R.id.chargePrice)));
        assertEquals("李桂芳", text(form, R.id.patientName));
        assertEquals("女", text(form, R.id.patientGender));
    }

    @Test
    public void aPhotoFromTheAlbumIsUploadedAndShownFromTheServer() throws Exception {
        logIn();
        MedicalRecordActivity form = form("clinic");
        // The album choice starts a GET_CONTENT request. A 40 by 30 JPEG is registered as the
        // content stream for a media Uri, so the form can read it back.
        form.findViewById(R.id.tongueCoatAdd).performClick();
        chooseInSheet("从相册中选择");
        Intent album = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        byte[] jpeg = jpeg(40, 30);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(form.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg));
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));

        // The preview's save is followed by handing its result to the form. The store then holds a
        // file row with action sheet, and the bytes at FILE_PATH equal the picked JPEG.
        PreviewActivity preview = next(form, PreviewActivity.class);
        preview.findViewById(R.id.saveBtn).performClick();
        Screen.until(preview::isFinishing);
        shadowOf(form).receiveResult(new Intent(form, PreviewActivity.class), shadowOf(preview).getResultCode(),
                shadowOf(preview).getResultIntent());
        String url = shadowOf(preview).getResultIntent().getStringExtra(PreviewActivity.URL);
        JsonObject file = server.store.all("files").get(0);
        assertEquals("sheet", file.get("action").getAsString());
        assertArrayEquals(jpeg, Files.readAllBytes(Paths.get(shadowOf(preview).getResultIntent().getStringExtra("FILE_PATH"))));
        assertEquals(View.GONE, form.findViewById(R.id.tongueCoatAdd).getVisibility());

        LinearLayout thumbnails = form.findViewById(R.id.tongueCoatList);
        // The thumbnail opens the picture screen with the uploaded URL. Once its loading field is
        // null, the shown bitmap is 40 pixels wide, the width of the JPEG.
        thumbnails.getChildAt(0).performClick();
        PictureActivity picture = next(form, PictureActivity.class);
        assertEquals(url, picture.getIntent().getStringExtra(PictureActivity.FILE_PATH));
        Screen.until(() -> picture.loading == null);
        ImageView shown = picture.findViewById(R.id.zoom_image_view);
        assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aPhotoRetakenFromItsThumbnailReplacesThatPhotoOnly() {
        logIn();
        MedicalRecordActivity form = form("clinic");
        form.findViewById(R.id.tongueCoatAdd).performClick();
        // onActivityResult is called directly with PREVIEW_ACTIVITY as the result code. The add
        // click just before it decides which list gets the URL: the tongue-coat list and the face
        // list each end up with one entry.
        form.onActivityResult(0, PreviewActivity.PREVIEW_ACTIVITY, new Intent().putExtra(PreviewActivity.URL, "coat.jpg"));
        form.findViewById(R.id.faceAdd).performClick();
        form.onActivityResult(0, PreviewActivity.PREVIEW_ACTIVITY, new Intent().putExtra(PreviewActivity.URL, "face.jpg"));

        ((LinearLayout) form.findViewById(R.id.tongueCoatList)).getChildAt(0).performClick();
        Intent picture = shadowOf(form).getNextStartedActivity();
        // A result from the picture screen, started from the tongue-coat thumbnail, replaces only
        // that entry; the face list is left unchanged.
        shadowOf(form).receiveResult(picture, PictureActivity.PICTURE_ACTIVITY, new Intent().putExtra(PictureActivity.URL, "coat2.jpg"));
        assertEquals("[coat2.jpg]", form.tongueCoatUrl.toString());
        assertEquals("[face.jpg]", form.faceUrl.toString());
    }

    /**
     * Encodes a blank ARGB bitmap of the given size as JPEG at quality 90. It is package-private
     * and static, so other tests in this package can use it.
     */
    static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
