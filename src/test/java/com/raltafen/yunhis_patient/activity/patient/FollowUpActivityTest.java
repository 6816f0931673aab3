/*
 * Checks the follow-up composer, which sends an article, an inquiry form or free text to chosen
 * patients, and its group list of patients. Each picker is started from the composer, and the
 * choice travels back as activity results. back hands one finished screen's result to its caller,
 * so a two-level choice needs two back calls, inner screen first. The second test shows the ticked
 * patients are kept once per patient, not once per group.
 */
package com.raltafen.yunhis_patient.activity.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.raltafen.yunhis_patient.R;

import org.junit.Test;

public class FollowUpActivityTest extends DoctorTest {

    /**
     * Finds the group's row, then the patient's row inside that group's nested list, and returns
     * the patient's checkbox.
     */
    private static CheckBox tick(ViewGroup groups, String group, String patient) {
        ViewGroup patients = row(groups, group).findViewById(R.id.patientList);
        return row(patients, patient).findViewById(R.id.patient_check);
    }

    @Test
    public void anArticleAFormAndATextAreChosenToSend() throws Exception {
        FollowUpActivity followUp = start(FollowUpActivity.class);

        followUp.findViewById(R.id.articleBtn).performClick();
        FollowUpChooseArticleActivity articles = next(followUp, FollowUpChooseArticleActivity.class);
        row((ViewGroup) articles.findViewById(R.id.articleList), "失眠的中医调理").performClick();
        FollowUpChooseArticleDetailActivity article = next(articles, FollowUpChooseArticleDetailActivity.class);
        assertEquals("规律作息，睡前少看手机，可配合酸枣仁汤。", text(article.findViewById(R.id.article_content)));
        article.findViewById(R.id.sendBtn).performClick();
        // The article detail result goes to the article list first; only then has the list
        // finished with a result the composer can receive.
        back(articles, article);
        back(followUp, articles);
        assertEquals("失眠的中医调理", text(followUp.findViewById(R.id.articleText)));

        followUp.findViewById(R.id.inquiryBtn).performClick();
        FollowUpChooseInquiryActivity forms = next(followUp, FollowUpChooseInquiryActivity.class);
        row((ViewGroup) forms.findViewById(R.id.inquiryList), "失眠问诊单").performClick();
        FollowUpChooseInquiryDetailActivity form = next(forms, FollowUpChooseInquiryDetailActivity.class);
        WebView page = form.findViewById(R.id.webview);
        // The form is shown from a page bundled in the assets. The page gets the sheet id s1 from
        // the JavaScript interface registered as android.
        assertEquals("file:///android_asset/inquiry/inquiry_detail.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("s1", ((FollowUpChooseInquiryDetailActivity.AndroidtoJs)
                shadowOf(page).getJavascriptInterface("android")).getSheetId());
        form.findViewById(R.id.sendBtn).performClick();
        back(forms, form);
        back(followUp, forms);
        assertEquals("失眠问诊单", text(followUp.findViewById(R.id.inquiryText)));

        followUp.findViewById(R.id.textBtn).performClick();
        FollowUpInputTextActivity input = next(followUp, FollowUpInputTextActivity.class);
        ((EditText) input.findViewById(R.id.editText)).setText("按时服药，一周后复诊");
        input.findViewById(R.id.confirmBtn).performClick();
        back(followUp, input);
        assertEquals("按时服药，一周后复诊", text(followUp.findViewById(R.id.textText)));
        // Reopening the text input shows the text entered earlier, so the composer passes its
        // current text along when starting the input screen.
        followUp.findViewById(R.id.textBtn).performClick();
        input = next(followUp, FollowUpInputTextActivity.class);
        assertEquals("按时服药，一周后复诊", text(input.findViewById(R.id.editText)));
    }

    @Test
    public void aPatientTickedInOneGroupIsTickedInEveryGroup() {
        FollowUpActivity followUp = start(FollowUpActivity.class);
        ViewGroup groups = followUp.findViewById(R.id.group_list);
        // The click goes to the checkbox's parent row, the way a user taps the row, not the box
        // itself.
        View liu = tick(groups, "默认分组", "刘洋");
        ((View) liu.getParent()).performClick();
        // Ticking the patient in the default group also ticks the same patient in the other group.
        assertTrue(tick(groups, "失眠调理", "刘洋").isChecked());
        // The other patient in the same group stays unticked.
        assertFalse(tick(groups, "默认分组", "王芳").isChecked());
        ((View) tick(groups, "失眠调理", "刘洋").getParent()).performClick();
        assertFalse(tick(groups, "默认分组", "刘洋").isChecked());
        // Unticking in the other group clears the tick in both groups and leaves followUp.patients
        // empty, so one entry stands for the patient across groups.
        assertTrue(followUp.patients.isEmpty());
    }
}
