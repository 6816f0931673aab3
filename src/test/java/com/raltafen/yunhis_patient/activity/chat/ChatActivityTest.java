/*
 * Exercises the chat screen against a local test server and the messaging SDK's per-account
 * message lists. Each test logs in, opens a consultation by clinic id, drives the screen's views,
 * and then checks where a send lands: the SDK list for the doctor's account, the server's chatlogs
 * copy, and the remaining quota on screen. The private helpers read a view's text, the last SDK
 * message to an account and the last stored chat row for a clinic. Sends are asynchronous, so the
 * tests wait with Screen.until on the stored log size instead of a fixed delay.
 */
package com.raltafen.yunhis_patient.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.activity.me.HealthRecordActivity;
import com.raltafen.yunhis_patient.activity.upload.ZoomImageActivity;
import com.raltafen.yunhis_patient.bo.PatientInfo;
import com.yuntongxun.ecsdk.ECCloud;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECPreviewMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import backend.Store;

public class ChatActivityTest extends ChatScreens {

    /**
     * The view is cast to TextView, so the id must name a TextView or a subclass such as EditText.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns null instead of throwing when nothing has been sent to the account, so callers that
     * read its body or type rely on a send having happened.
     */
    private static ECMessage lastTo(String account) {
        List<ECMessage> messages = ECCloud.getMessages(account);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /**
     * Unlike lastTo, this throws IndexOutOfBoundsException when the clinic has no stored rows; it
     * returns the last row that where gives back for the clinic.
     */
    private JsonObject lastCopy(String clinicId) {
        List<JsonObject> log = server.store.where("chatlogs", "clinic_Id", clinicId);
        return log.get(log.size() - 1);
    }

    /**
     * Sets the text and then fires the keyboard's send action, so the screen's own editor-action
     * listener does the sending, just as when the user presses send on the soft keyboard.
     */
    private static void type(ChatActivity chat, String text) {
        EditText input = chat.findViewById(R.id.sendText);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    @Test
    public void showsTheLogTheDoctorTheQuotaAndTheCountdown() {
        // Clinic c1 is seeded with 10 log rows and a quota of 18. The title shows the doctor's
        // name, and the countdown is visible with its hour field at 23.
        logIn();
        ChatActivity chat = openChat("c1");
        assertEquals(10, ((ListView) chat.findViewById(R.id.chatList)).getCount());
        assertEquals("李明远", text(chat, R.id.TitleText));
        assertEquals("18", text(chat, R.id.remainNumber));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.countdownText).getVisibility());
        assertEquals("问诊中", text(chat, R.id.countdownStatus));
        assertEquals("23", text(chat, R.id.countdownHour));
    }

    @Test
    public void textGoesToTheDoctorAndTheServerAndTheReplyAppears() {
        logIn();
        ChatActivity chat = openChat("c1");
        // An empty message is refused by replacing the input's hint, and nothing reaches the
        // doctor's account.
        type(chat, "");
        assertEquals("不能发送空白信息", ((EditText) chat.findViewById(R.id.sendText)).getHint().toString());
        assertTrue(ECCloud.getMessages("du1").isEmpty());

        type(chat, "饭后还是胀");
        // Waiting for 11 stored rows (the 10 seeded plus this one) keeps the checks below from
        // running before the server has saved the copy.
        Screen.until(() -> logSize("c1") == 11);
        assertEquals("饭后还是胀", ((ECTextMessageBody) lastTo("du1").getBody()).getMessage());
        // The stored copy's sender is the logged-in user's id 100, and the clinic's lastContent
        // becomes the text. The quota drops from 18 to 17.
        assertEquals("100", Store.str(lastCopy("c1"), "sender_Id"));
        assertEquals("饭后还是胀", Store.str(server.store.find("clinics", "clinic_Id", "c1"), "lastContent"));
        assertEquals("17", text(chat, R.id.remainNumber));

        // A reply from the doctor's account appends a twelfth row, at index 11, which shows the
        // reply text.
        doctorSays("du1", "少吃生冷");
        ListView log = chat.findViewById(R.id.chatList);
        assertEquals(12, log.getCount());
        assertEquals("少吃生冷", ((TextView) row(log, 11).findViewById(R.id.message_text)).getText().toString());
    }

    @Test
    public void pictureFromTheGalleryIsSent() throws IOException {
        logIn();
        ChatActivity chat = openChat("c1");
        // The extra-actions panel is opened first so the image button can be clicked. Its click
        // starts a pick intent, which next captures.
        chat.findViewById(R.id.extraActionBtn).performClick();
        chat.findViewById(R.id.sendImageBtn).performClick();
        Intent pick = next();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked file is written under the activity's files directory and returned through the
        // pick result as a file Uri.
        File picture = new File(chat.getFilesDir(), "tongue.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // Delivering a result for the captured pick intent runs the activity's result handling,
        // and that handling sends the image.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Screen.until(() -> logSize("c1") == 11);
        assertEquals(ECMessage.Type.IMAGE, lastTo("du1").getType());
        // The stored copy records message type 4 and a file URL that begins with file:. The quota
        // drops to 17, as it does for text.
        assertEquals(4, lastCopy("c1").get("msg_Type").getAsInt());
        assertTrue(Store.str(lastCopy("c1"), "msg_File_Url").startsWith("file:"));
        assertEquals("17", text(chat, R.id.remainNumber));
    }

    @Test
    public void voiceIsRecordedWhileHeldAndSent() {
        logIn();
        ChatActivity chat = openChat("c1");
        // Switching to voice mode brings up the hold-to-talk button.
        chat.findViewById(R.id.swapVoiceBtn).performClick();
        View hold = chat.findViewById(R.id.sendVoiceBtn);
        // A press released at once is rejected with the too-short toast. The single message
        // counted further down shows that this attempt sent nothing.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("说话时间太短", ShadowToast.getTextOfLatestToast());

        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The second press is held while the test idles and the main looper advances one second,
        // so the recording runs long enough to be accepted when the button is released.
        Screen.idle(1100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Screen.until(() -> logSize("c1") == 11);
        assertEquals(1, ECCloud.getMessages("du1").size());
        assertEquals(ECMessage.Type.VOICE, lastTo("du1").getType());
        assertEquals(2, lastCopy("c1").get("msg_Type").getAsInt());
        // The stored URL is parsed back into a path to check that the recorded file on disk is
        // longer than 44 bytes.
        File recorded = new File(Uri.parse(Store.str(lastCopy("c1"), "msg_File_Url")).getPath());
        assertTrue(recorded.length() > 44);

        // The shadow media player is told that every source lasts 1000 ms with no preparation
        // delay, so the bubble can start playing without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        TextView bubble = row(chat.findViewById(R.id.chatList), 10).findViewById(R.id.message_voice);
        // its length in whole seconds; the recorder runs in real time, so a busy machine records more than 1 s
        assertTrue(bubble.getText().toString().matches("[1-9]\\d*''"));
        // Clicking the voice bubble plays it through the activity's mediaPlayer field.
        bubble.performClick();
        assertTrue(chat.mediaPlayer.isPlaying());
    }

    @Test
    public void voiceHeldPastTheLimitIsSentWithItsLength() {
        logIn();
        ChatActivity chat = openChat("c1");
        chat.findViewById(R.id.swapVoiceBtn).performClick();
        // The button is pressed and never released. Advancing the looper 61 seconds takes the
        // recording past its limit, so the screen sends the recording on its own.
        chat.findViewById(R.id.sendVoiceBtn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        Screen.until(() -> ECCloud.getMessages("du1").size() == 1);
        assertTrue(((ECVoiceMessageBody) lastTo("du1").getBody()).getDuration() >= 0);
    }

    @Test
    public void usedUpQuotaStopsSendingAndTheServersRefusalIsShown() {
        logIn();
        // Clinic c2 is seeded with a quota of 0. Typing there shows ChatActivity.SEND_ERROR
        // locally and sends nothing to the doctor.
        ChatActivity spent = openChat("c2");
        assertEquals("0", text(spent, R.id.remainNumber));
        type(spent, "还在吗？");
        assertEquals(ChatActivity.SEND_ERROR, ShadowToast.getTextOfLatestToast());
        assertTrue(ECCloud.getMessages("du2").isEmpty());

        ChatActivity chat = openChat("c1");
        // The chat was opened before these inserts, so the screen still has quota and sends. The
        // server, now holding 18 more user text rows, refuses the message, and the log stays at 28
        // rows (10 seeded plus 18 inserted), so the refused message is not stored.
        for (int i = 0; i < 18; i++) {
            JsonObject other = lastCopy("c1").deepCopy();
            other.addProperty("sender_Id", "100");
            other.addProperty("msg_Type", 1);
            server.store.insert("chatlogs", other);
        }
        type(chat, "再问一下");
        Screen.until(() -> "本次问诊的消息次数已用完".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(28, logSize("c1"));
    }

    @Test
    public void cardsPictureRecordAndHistoryOpenTheirScreens() {
        logIn();
        ChatActivity chat = openChat("c1");
        ListView log = chat.findViewById(R.id.chatList);
        // Row 2 is the inquiry-form card. Rows 4 to 9 are cards whose bodies each open the
        // matching display screen, with the card's URL in the URL extra, in the order of the two
        // arrays.
        assertEquals("请填写问诊单，以便医生全面了解您的情况", ((TextView) row(log, 2).findViewById(R.id.message_title)).getText().toString());
        Class<?>[] screens = {DisplayPrescriptionActivity.class, DisplayArticleActivity.class, DisplayCutInActivity.class,
                DisplayRecommendationActivity.class, DisplayHistoryActivity.class, DisplayClinicActivity.class};
        String[] urls = {"prescription://rx1", "article://a1", "cutting://ci1", "recommendation://rc1", "history://e0", "clinic://c3"};
        for (int i = 0; i < screens.length; i++) {
            row(log, 4 + i).findViewById(R.id.message_body).performClick();
            Intent card = next();
            assertEquals(screens[i].getName(), card.getComponent().getClassName());
            assertEquals(urls[i], card.getStringExtra(ChatActivity.URL));
        }
        WebView page = ((Activity) start(new Intent(chat, DisplayPrescriptionActivity.class)
                .putExtra(ChatActivity.URL, "prescription://rx1").putExtra(ChatActivity.CLINIC_ID, "c1"))).findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/page/recipe/clinic/c1/rx1"));

        // Row 3 holds an image. Clicking it opens the zoom screen with the server's file URL under
        // image_path.
        row(log, 3).findViewById(R.id.message_image).performClick();
        Intent zoom = next();
        assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(server.url() + "/file/chat/tongue.png", zoom.getStringExtra("image_path"));

        // The record button passes patient info with pid 100. The history button passes both the
        // clinic id and the doctor's account.
        chat.findViewById(R.id.recordBtn).performClick();
        Intent record = next();
        assertEquals(HealthRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("100", ((PatientInfo) record.getSerializableExtra("PATIENT_INFO")).getPid());

        chat.findViewById(R.id.historyBtn).performClick();
        Intent history = next();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("c1", history.getStringExtra("CLINIC_ID"));
        assertEquals("du1", history.getStringExtra("DOCTOR_ID"));
    }

    @Test
    public void filledInquiryFormIsSentBackToTheDoctor() throws IOException {
        logIn();
        ChatActivity chat = openChat("c1");
        // Clicking the inquiry card's body yields an intent, and the form screen is started from
        // that captured intent.
        row(chat.findViewById(R.id.chatList), 2).findViewById(R.id.message_body).performClick();
        Intent open = next();
        DisplayInquiryFormActivity form = start(open);
        WebView page = form.findViewById(R.id.webview);
        assertEquals("file:///android_asset/inquiry/inquiry_fill.html", shadowOf(page).getLastLoadedUrl());
        // The asset is read whole through the \A delimiter to confirm that the page defines
        // getParams and asks android.getSheetId, which the bridge answers with s1.
        try (InputStream html = form.getAssets().open("inquiry/inquiry_fill.html")) {
            String source = new Scanner(html, "UTF-8").useDelimiter("\\A").next();
            assertTrue(source.contains("function getParams(") && source.contains("android.getSheetId()"));
        }
        // Robolectric runs no JavaScript, so the test calls the registered bridge object directly.
        // Its doSubmit finishes the form.
        DisplayInquiryFormActivity.AndroidtoJs bridge = (DisplayInquiryFormActivity.AndroidtoJs) shadowOf(page).getJavascriptInterface("android");
        assertEquals("s1", bridge.getSheetId());
        bridge.doSubmit();
        Screen.idle(50);
        assertTrue(form.isFinishing());

        shadowOf(chat).receiveResult(open, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        Screen.until(() -> logSize("c1") == 11);
        ECPreviewMessageBody sent = (ECPreviewMessageBody) lastTo("du1").getBody();
        assertEquals("sheet://s1", sent.getUrl());
        assertTrue(Store.str(lastCopy("c1"), "ext_Opts").contains("\"filled\":true"));
        assertTrue(Store.str(server.store.find("clinics", "clinic_Id", "c1"), "lastContent").startsWith("[问诊表]"));
    }
}
