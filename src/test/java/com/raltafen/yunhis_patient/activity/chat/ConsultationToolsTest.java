/*
 * Drives the doctor's consultation screens in Robolectric, each built from an intent carrying the
 * extras its callers pass, and checks what the screen shows and what the test server's store holds
 * afterwards. ServerTest's @Before gives a fresh server; asDoctor then puts the doctor du3 into
 * GlobalApp directly instead of logging in. When a screen starts a child, the test builds the
 * child from the captured intent with start and passes the child's result back itself with
 * returnTo. Waits go through Screen.until on the view tree or the latest toast. Web-based tools
 * are checked through the WebView shadow's loaded URL, JavaScript bridge and evaluated script,
 * plus direct HTTP posts to the server.
 */
package com.raltafen.yunhis_patient.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.ServerTest;
import com.raltafen.yunhis_patient.app.GlobalApp;
import com.raltafen.yunhis_patient.bo.Answer;
import com.raltafen.yunhis_patient.bo.Diagnose;
import com.raltafen.yunhis_patient.bo.EmrSheet;
import com.raltafen.yunhis_patient.bo.InquiryForm;
import com.raltafen.yunhis_patient.bo.LoginUser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import backend.Store;

/**
 * The doctor's consultation tools, started with the extras their callers (the doctor's chat fragments) give,
 * as the seeded doctor 赵志强 (account du3) on the consultation tc1 of the patient 张三.
 */
public class ConsultationToolsTest extends ServerTest {

    @Before
    public void asDoctor() {
        // Only the id and name are set, in memory; no login request reaches the server, and any
        // other field of the user stays at its default.
        LoginUser doctor = new LoginUser();
        doctor.setId("du3");
        doctor.setName("赵志强");
        GlobalApp.setUser_2(doctor);
        GlobalApp.setIsLogin(true);
    }

    /** Starts the screen an Intent names, with its extras. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) {
        // The class comes from the component the intent names, so a screen the code under test
        // started can be built without the test naming it; setup() takes it through create, start
        // and resume. An unknown class name fails the test as an AssertionError.
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * An explicit intent on the application context, with no extras; callers add what the screen
     * reads.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The record of tc1 as MedicalRecordFragment reads it from the server. */
    private EmrSheet emrSheet() {
        // Reads the stored record row of tc1 straight from the server's store and maps it with
        // Gson, giving the screens the object the server would send.
        return new Gson().fromJson(server.store.find("emrs", "clinic_Id", "tc1"), EmrSheet.class);
    }

    /** Hands the result a child screen set back to the screen that started it. */
    private static void returnTo(Activity parent, Intent request, Activity child) {
        // Delivers the child's result code and data to the parent's onActivityResult under the
        // request intent; that must be the intent the parent itself started, so that the request
        // code matches.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void toast(String text) {
        // Waits until the latest toast has exactly this text; an earlier toast with other text
        // keeps it waiting.
        Screen.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Depth-first, in child order; a TextView ends the descent, and any other non-group view adds
     * nothing. Buttons, EditTexts and CheckBoxes are TextViews, so their labels count too.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The row of a list of rows (a LinearLayout) that shows the text. */
    private static View row(ViewGroup rows, String text) {
        // Returns the first child whose subtree holds the whole text; the match is by equality, so
        // "胃" does not find a row reading "胃痞". With no match the error lists every text seen.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(rows));
    }

    /** The items of AddDiagnoseActivity's list as its adapter makes them. */
    private static List<View> items(ListView list) {
        // Positions run from the first item after the headers to the last before the footers,
        // because ListView's count includes both. Each view is made fresh with no convert view and
        // is not attached, so a click on it reaches only listeners the adapter set on the view,
        // not the list's item listener.
        List<View> items = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            items.add(list.getAdapter().getView(i, null, list));
        }
        return items;
    }

    /**
     * Each item becomes "name type", such as "胃痞 中", the form the tests compare against.
     */
    private static List<String> itemTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (View item : items(list)) {
            texts.add(((TextView) item.findViewById(R.id.diagnose_name)).getText() + " "
                    + ((TextView) item.findViewById(R.id.diagnose_type)).getText());
        }
        return texts;
    }

    /**
     * After setting the text, moves the main looper's clock on by 300 ms so that anything the
     * change posted with a delay up to that runs.
     */
    private static void search(AddDiagnoseActivity add, String match) {
        ((EditText) add.findViewById(R.id.searchText)).setText(match);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Starts the list with tc1's one stored diagnosis, adds one found by search and deletes the
     * seeded one; the store must then hold just the added code, written by du3.
     */
    @Test
    public void diagnosesAreSearchedAddedListedAndDeleted() {
        ArrayList<Diagnose> diagnoses = new ArrayList<>();
        diagnoses.add(new Gson().fromJson(server.store.find("diagnoses", "clinic_Id", "tc1"), Diagnose.class));
        DiagnoseListActivity list = start(intent(DiagnoseListActivity.class)
                .putExtra("EMRSHEET", emrSheet()).putExtra("DIAGNOSE", diagnoses));
        ViewGroup rows = list.findViewById(R.id.diagnoseList);
        // One row, and row() fails unless it is the seeded 项痹.
        assertEquals(1, rows.getChildCount());
        row(rows, "项痹");

        list.findViewById(R.id.addBtn).performClick();
        // Taking the started intent consumes it; it is kept to pass back as the request in
        // returnTo.
        Intent request = shadowOf(list).getNextStartedActivity();
        AddDiagnoseActivity add = start(request);
        ListView found = add.findViewById(R.id.bounceListView);
        search(add, "胃");
        Screen.until(() -> itemTexts(found).contains("胃痞 中"));
        assertEquals(1, itemTexts(found).size());
        // Clicks the view the adapter made, which relies on the adapter setting its own click
        // listener on the item.
        items(found).get(0).performClick();
        // The result is handed back only once the search screen has finished itself and so set its
        // result.
        Screen.until(add::isFinishing);
        returnTo(list, request, add);
        Screen.until(() -> rows.getChildCount() == 2);
        row(rows, "胃痞");

        // Deletes the seeded diagnosis from its own row; the list must shrink to the added one
        // alone.
        row(rows, "项痹").findViewById(R.id.deleteBtn).performClick();
        Screen.until(() -> rows.getChildCount() == 1);
        row(rows, "胃痞");
        // The store shows both changes: the seeded row gone and one row added with the searched
        // code.
        List<JsonObject> stored = server.store.where("diagnoses", "clinic_Id", "tc1");
        assertEquals(1, stored.size());
        assertEquals("BNP040", Store.str(stored.get(0), "diagnosis_Code"));
        assertEquals("du3", Store.str(stored.get(0), "doc_Id"));
    }

    /**
     * With western chosen, "胃" lists two items including 慢性胃炎 西; after a click on chinese and a
     * search through an empty field, the same search lists only that item. A second part checks
     * that a diagnosis tc1 already has is refused.
     */
    @Test
    public void diagnosisSearchFollowsTheChosenKindAndARepeatIsRefused() {
        AddDiagnoseActivity add = start(intent(AddDiagnoseActivity.class).putExtra("EMRSHEET", emrSheet()));
        ListView found = add.findViewById(R.id.bounceListView);
        add.findViewById(R.id.western).performClick();
        search(add, "胃");
        Screen.until(() -> itemTexts(found).size() == 2);
        assertTrue(itemTexts(found).contains("慢性胃炎 西"));

        add.findViewById(R.id.chinese).performClick();
        search(add, "");
        search(add, "胃");
        Screen.until(() -> itemTexts(found).size() == 1);
        assertEquals("慢性胃炎 西", itemTexts(found).get(0));

        // 项痹 is already one of tc1's diagnoses
        add.findViewById(R.id.chinese).performClick();
        add.findViewById(R.id.western).performClick();
        search(add, "项");
        Screen.until(() -> itemTexts(found).contains("项痹 中"));
        // 项痹 is already stored for tc1, so the click gives a toast, the screen stays open and the
        // store still has one row.
        items(found).get(0).performClick();
        toast("该诊断已添加");
        assertFalse(add.isFinishing());
        assertEquals(1, server.store.where("diagnoses", "clinic_Id", "tc1").size());
    }

    @Test
    public void anAnswerOfTheRecordIsSaved() {
        // The test keeps this JsonObject and waits on it at the end, relying on the server's save
        // landing in the same object the store returned.
        JsonObject emr = server.store.find("emrs", "clinic_Id", "tc1");
        Answer answer = new Gson().fromJson(emr.getAsJsonArray("answers").get(0), Answer.class);
        AnswerActivity screen = start(intent(AnswerActivity.class).putExtra("EMRSHEET", emrSheet()).putExtra("ANSWER", answer));
        assertEquals("主诉", ((TextView) screen.findViewById(R.id.answerTitleText)).getText().toString());
        EditText text = screen.findViewById(R.id.answerText);
        assertEquals("颈肩酸痛一月", text.getText().toString());

        text.setText("颈肩酸痛一月，加重三天");
        screen.findViewById(R.id.saveBtn).performClick();
        Screen.until(screen::isFinishing);
        // The screen can finish before the server has stored the text, so the saved content is
        // polled afterwards rather than asserted here.
        assertEquals(10001, shadowOf(screen).getResultCode());
        Screen.until(() -> "颈肩酸痛一月，加重三天".equals(
                Store.str(emr.getAsJsonArray("answers").get(0).getAsJsonObject(), "answer_Content")));
        // The edit replaced the first answer instead of adding one.
        assertEquals(1, emr.getAsJsonArray("answers").size());
    }

    /**
     * Clicks the field, takes the dialog shown last as the time picker, sets the time and presses
     * OK; the click must show the dialog at once for the cast to hold.
     */
    private static void pickTime(CutInActivity cutIn, int id, int hour, int minute) {
        cutIn.findViewById(id).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private CutInActivity cutIn() {
        // the patient's account and the consultation, as ChatFragment.cutIn gives them
        return start(intent(CutInActivity.class).putExtra(CutInActivity.PATIENT_ID, "100").putExtra(CutInActivity.CLINIC_ID, "tc1"));
    }

    /**
     * Books 08:30 to 11:00 without touching the half-day radios, and the stored row has ampm "am",
     * along with the doctor, today's date and the two times in HH:mm.
     */
    @Test
    public void anExtraAppointmentIsBookedForThePatient() {
        CutInActivity cutIn = cutIn();
        assertEquals("赵志强", ((TextView) cutIn.findViewById(R.id.doctorName)).getText().toString());
        pickTime(cutIn, R.id.startTime, 8, 30);
        pickTime(cutIn, R.id.endTime, 11, 0);
        assertEquals("08:30", ((TextView) cutIn.findViewById(R.id.startTime)).getText().toString());
        cutIn.findViewById(R.id.sendBtn).performClick();
        toast("门诊预约单提交成功");
        assertTrue(cutIn.isFinishing());

        // the patient's list (me/CutInListActivity, /api/pat/clinic/registerE/list.json) reads these rows
        List<JsonObject> rows = server.store.where("cutins", "user_Id", "100");
        assertEquals(1, rows.size());
        JsonObject row = rows.get(0);
        assertEquals("du3", Store.str(row, "doc_Id"));
        assertEquals("am", Store.str(row, "ampm"));
        // Today as the test machine's default zone formats it, so a run that crosses midnight
        // could see a different date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), Store.str(row, "clinic_Date"));
        assertEquals("08:30", Store.str(row, "clinic_Start_Time"));
        assertEquals("11:00", Store.str(row, "clinic_End_Time"));
    }

    /**
     * Three refusals in turn: in the afternoon a start of 9:00; then start 14:00 with end 11:00,
     * which refuses the end; back in the morning, start 11:30 against the end of 11:00 left from
     * before. Nothing may be stored for patient 100.
     */
    @Test
    public void extraAppointmentTimesMustFitTheHalfDayAndBeInOrder() {
        CutInActivity cutIn = cutIn();
        cutIn.findViewById(R.id.pmRadio).performClick();
        pickTime(cutIn, R.id.startTime, 9, 0);
        pickTime(cutIn, R.id.endTime, 15, 0);
        cutIn.findViewById(R.id.sendBtn).performClick();
        assertEquals("开始时间不符合要求", ShadowToast.getTextOfLatestToast());

        pickTime(cutIn, R.id.startTime, 14, 0);
        pickTime(cutIn, R.id.endTime, 11, 0);
        cutIn.findViewById(R.id.sendBtn).performClick();
        assertEquals("结束时间不符合要求", ShadowToast.getTextOfLatestToast());

        cutIn.findViewById(R.id.amRadio).performClick();
        pickTime(cutIn, R.id.startTime, 11, 30);
        cutIn.findViewById(R.id.sendBtn).performClick();
        assertEquals("开始时间不可晚于结束时间", ShadowToast.getTextOfLatestToast());
        // Lets any late work run before checking that the screen stayed open.
        Screen.idle(200);
        assertFalse(cutIn.isFinishing());
        assertTrue(server.store.all("cutins").stream().noneMatch(row -> Store.str(row, "user_Id").equals("100")));
    }

    /**
     * Lists du3's stored forms, previews one, and sends it; the list then finishes with its own
     * result code and the chosen form, passing the choice to whichever screen started it.
     */
    @Test
    public void anInquiryFormIsPreviewedAndHandedBackToSend() throws Exception {
        InquiryListBeforeSendActivity list = start(intent(InquiryListBeforeSendActivity.class));
        ViewGroup rows = list.findViewById(R.id.inquiryList);
        int mine = server.store.where("sheets", "doc_Id", "du3").size();
        // The row count must equal the number of forms stored for du3, read from the store at run
        // time.
        Screen.until(() -> rows.getChildCount() == mine);

        row(rows, "针灸治疗随访问卷").performClick();
        Intent request = shadowOf(list).getNextStartedActivity();
        InquiryFormBeforeSendActivity preview = start(request);
        WebView page = preview.findViewById(R.id.webview);
        assertEquals("file:///android_asset/inquiry/inquiry_detail.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("ts2", ((InquiryFormBeforeSendActivity.AndroidtoJs) shadowOf(page).getJavascriptInterface("android")).getSheetId());
        // Robolectric's WebView loads no page and calls no client callbacks, so the test calls
        // onPageFinished itself; the script evaluated there must carry the sheet id.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\"sheetId\":\"ts2\""));

        preview.findViewById(R.id.sendBtn).performClick();
        assertTrue(preview.isFinishing());
        // Handing the preview's result to the list is what makes the list finish with the form.
        returnTo(list, request, preview);
        assertTrue(list.isFinishing());
        assertEquals(InquiryListBeforeSendActivity.INQUIRY_FORM_BEFORE_SEND, shadowOf(list).getResultCode());
        assertEquals("ts2", ((InquiryForm) shadowOf(list).getResultIntent()
                .getSerializableExtra(InquiryListBeforeSendActivity.INQUIRY_FORM)).getId());
    }

    /**
     * Checks the recipe page and its bridge ids, and that the asset defines getParams and posts to
     * the recipe path; then posts the form as the page would and checks the stored recipe and the
     * answer for an unknown drug.
     */
    @Test
    public void aPrescriptionIsWrittenOnTheRecipePageForThePatientToPay() throws Exception {
        PrescriptionActivity screen = start(intent(PrescriptionActivity.class).putExtra("EMRSHEET", emrSheet()));
        WebView page = screen.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/inquiry/recipe_home.html", url);
        PrescriptionActivity.AndroidtoJs bridge = (PrescriptionActivity.AndroidtoJs) shadowOf(page).getJavascriptInterface("android");
        assertEquals("tc1", bridge.getClinicId());
        assertEquals("p100", bridge.getPatientId());
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        String params = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(params.startsWith("javascript:getParams(") && params.contains("赵志强") && params.contains("tc1"));
        try (InputStream in = screen.getAssets().open("inquiry/recipe_home.html")) {
            // The \A delimiter makes the whole stream one token; next() throws if the stream is
            // empty.
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(html.contains("function getParams(") && html.contains("/page/recipe/post/"));
        }

        // the page's form, as the page posts it
        String answer = postForm("/page/recipe/post/tc1", "doctorId", "du3", "patientId", "p100", "summary", "葛根汤加减",
                "drugs", "葛根 15\r\n白芍 10", "method", "水煎服，每日一剂", "packets", "7");
        assertTrue(answer, answer.contains("处方已开具") && answer.contains("费用49.00元"));
        JsonObject recipe = server.store.find("recipes", "summary", "葛根汤加减");
        assertEquals("100", Store.str(recipe, "register_Id"));
        assertEquals("tc1", Store.str(recipe, "clinic_Id"));
        // The drugs field has two lines, split by CRLF, and gives two detail rows.
        assertEquals(2, recipe.getAsJsonArray("recipeDetailList").size());
        assertTrue(postForm("/page/recipe/post/tc1", "doctorId", "du3", "summary", "方", "drugs", "人参 5", "packets", "7")
                .contains("药品不存在：人参"));
    }

    /**
     * Fields come as name, value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
     * Only values are URL-encoded in UTF-8: "summary", "方" becomes summary=%E6%96%B9.
     */
    private String postForm(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection post = (HttpURLConnection) new URL(server.url() + path).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection's getInputStream throws IOException on a status of 400 or above, so
        // the unknown-drug message must come back with a success status for the check at the end
        // to pass.
        try (InputStream in = post.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * The team list leaves out 儿童健康团队; choosing a team fills its name and three members, the third
     * checked, and sending stores a consultation for team tt1 from du3 with three attenders.
     */
    @Test
    public void aTeamConsultationAsksTheChosenTeamsMembers() {
        TeamConsultationActivity consultation = start(intent(TeamConsultationActivity.class));
        consultation.findViewById(R.id.teamBtn).performClick();
        Intent request = shadowOf(consultation).getNextStartedActivity();
        TeamConsultationListActivity teams = start(request);
        ViewGroup rows = teams.findViewById(R.id.team_list);
        Screen.until(() -> rows.getChildCount() > 0);
        assertFalse(texts(rows).contains("儿童健康团队"));
        row(rows, "中西医结合疼痛团队");

        // Clicking a row finishes the list at once; its result is then handed to the consultation
        // screen.
        row(rows, "颈肩腰腿痛会诊团队").performClick();
        assertTrue(teams.isFinishing());
        returnTo(consultation, request, teams);
        assertEquals("颈肩腰腿痛会诊团队", ((TextView) consultation.findViewById(R.id.teamName)).getText().toString());
        ViewGroup members = consultation.findViewById(R.id.member_list);
        assertEquals(3, members.getChildCount());
        assertTrue(((CheckBox) members.getChildAt(2).findViewById(R.id.team_member_check)).isChecked());

        consultation.findViewById(R.id.teamConsultationBtn).performClick();
        toast("发起会诊成功");
        assertTrue(consultation.isFinishing());
        JsonObject stored = server.store.find("consultations", "cic_Team_Id", "tt1");
        assertEquals("du3", Store.str(stored, "cic_Inviter_Id"));
        assertEquals(3, stored.getAsJsonArray("attenders").size());
    }

    /**
     * Waits until the doctor list has one row per stored doctor, the current doctor included.
     */
    private TransferConsultationActivity transfer() {
        TransferConsultationActivity transfer = start(intent(TransferConsultationActivity.class).putExtra("CLINIC_ID", "tc1"));
        int doctors = server.store.all("doctors").size();
        Screen.until(() -> ((ViewGroup) transfer.findViewById(R.id.doctor_list)).getChildCount() == doctors);
        return transfer;
    }

    /**
     * The referral is stored for tc1 with du2 as the target and the doctor's and patient's names
     * copied into the row.
     */
    @Test
    public void aReferralGoesToTheChosenDoctor() {
        TransferConsultationActivity transfer = transfer();
        row(transfer.findViewById(R.id.doctor_list), "王秀兰").performClick();
        transfer.findViewById(R.id.transferConsultationBtn).performClick();
        toast("发起转诊成功");
        assertTrue(transfer.isFinishing());
        // the other doctor's consultation messages (/api/notice/clinic/transfer.json) list these rows
        JsonObject stored = server.store.find("transfers", "clinic_Id", "tc1");
        assertEquals("du2", Store.str(stored, "to_Doc_Id"));
        assertEquals("赵志强", Store.str(stored, "doctorName"));
        assertEquals("张三", Store.str(stored, "patientName"));
    }

    /**
     * Without a team, and without a doctor, the refusals are toasted at once; choosing oneself is
     * refused too, and that toast is awaited, unlike the two before it. No transfer of tc1 may be
     * stored.
     */
    @Test
    public void consultationNeedsATeamAndReferralAnotherDoctor() {
        TeamConsultationActivity consultation = start(intent(TeamConsultationActivity.class));
        consultation.findViewById(R.id.teamConsultationBtn).performClick();
        assertEquals("请选择团队", ShadowToast.getTextOfLatestToast());
        assertFalse(consultation.isFinishing());

        TransferConsultationActivity transfer = transfer();
        transfer.findViewById(R.id.transferConsultationBtn).performClick();
        assertEquals("请选择医生", ShadowToast.getTextOfLatestToast());
        ViewGroup doctors = transfer.findViewById(R.id.doctor_list);
        row(doctors, "赵志强").performClick();
        transfer.findViewById(R.id.transferConsultationBtn).performClick();
        toast("不能转诊给自己");
        assertFalse(transfer.isFinishing());
        assertTrue(server.store.where("transfers", "clinic_Id", "tc1").isEmpty());
    }

    @Test
    public void webActivityShowsTheFillPageOfTheSheetTheMessageNames() throws Exception {
        // ChatFragment opens a sent inquiry form's message with its url sheet://{id}
        WebActivity web = start(intent(WebActivity.class).putExtra("url", "sheet://ts1"));
        WebView page = web.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/inquiry/inquiry_fill.html", url);
        assertEquals("ts1", ((WebActivity.AndroidtoJs) shadowOf(page).getJavascriptInterface("android")).getSheetId());
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        String params = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(params, params.contains("\"sheetId\":\"ts1\"") && params.contains("\"role\":\"patient\""));
    }
}
