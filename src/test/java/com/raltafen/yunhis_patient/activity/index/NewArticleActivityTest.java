/*
 * Publishes a patient-education article with a cover picture and three share targets, then checks
 * the stored row and the refreshed article list. Each sub-screen is driven as its own activity:
 * the picture picker, the department list and the team list. Their results are returned to the
 * editor, and the editor's result is returned to the article list. A second test checks that an
 * untitled article is refused.
 */
package com.raltafen.yunhis_patient.activity.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.upload.PictureActivity;
import com.raltafen.yunhis_patient.activity.work.DoctorSide;

import org.junit.Test;

import backend.Store;

public class NewArticleActivityTest extends DoctorSide {

    @Test
    public void publishAnArticleWithItsCoverAndShares() {
        ArticleActivity articles = open(ArticleActivity.class);
        untilShows(articles, "脾胃虚弱的日常调养");
        assertFalse(texts(articles.findViewById(R.id.article_list_view)).contains("孕期营养要点"));
        click(articles, R.id.addBtn);
        // The add intent is kept because the editor's result is returned against it at the end.
        Intent add = started(articles, NewArticleActivity.class);
        NewArticleActivity article = open(NewArticleActivity.class, add);

        click(article, R.id.article_cover);
        Intent cover = started(article, PictureActivity.class);
        // The cover request carries request code 30 as an extra. The reply uses PICTURE_ACTIVITY
        // as its result code and puts the picture address in the "URL" extra.
        assertEquals(30, cover.getIntExtra(PictureActivity.REQUEST_CODE, 0));
        String coverUrl = server.url() + "/file/cover.jpg";
        shadowOf(article).receiveResult(cover, PictureActivity.PICTURE_ACTIVITY, new Intent().putExtra("URL", coverUrl));

        click(article, R.id.deptToggle);
        Intent request = started(article, NewArticleDeptListActivity.class);
        NewArticleDeptListActivity depts = open(NewArticleDeptListActivity.class, request);
        untilShows(depts, "针灸科");
        clickRow(depts.findViewById(R.id.dept_list), "针灸科");
        click(depts, R.id.confirmBtn);
        // Returns the department list's choice to the editor, the same way the team choice is
        // returned below.
        giveBack(article, request, depts);

        click(article, R.id.teamToggle);
        request = started(article, NewArticleTeamListActivity.class);
        NewArticleTeamListActivity teams = open(NewArticleTeamListActivity.class, request);
        untilShows(teams, "脾胃病诊疗团队");
        clickRow(teams.findViewById(R.id.dept_list), "脾胃病诊疗团队");
        click(teams, R.id.confirmBtn);
        giveBack(article, request, teams);

        click(article, R.id.platformToggle);
        ((EditText) article.findViewById(R.id.article_title)).setText("失眠的饮食宜忌");
        ((EditText) article.findViewById(R.id.article_content)).setText("睡前少饮浓茶。");
        click(article, R.id.sendBtn);
        untilToast("发布患教文章成功");
        JsonObject saved = server.store.find("articles", "title_Txt", "失眠的饮食宜忌");
        assertEquals(coverUrl, Store.str(saved, "title_Url"));
        // Shares are stored in this order: the author's own id du1 with type 1, department d12
        // with type 4, and team t1 with type 5. The platform toggle is stored separately as
        // sharePlatform "1".
        assertEquals("[{\"share_Id\":\"du1\",\"share_Type\":1},{\"share_Id\":\"d12\",\"share_Type\":4},"
                + "{\"share_Id\":\"t1\",\"share_Type\":5}]", saved.get("usershares").toString());
        assertEquals("1", Store.str(saved, "sharePlatform"));

        // Returning the editor's result to the article list makes the list show the new title.
        giveBack(articles, add, article);
        untilShows(articles, "失眠的饮食宜忌");
    }

    @Test
    public void anArticleNeedsATitle() {
        NewArticleActivity article = open(NewArticleActivity.class);
        ((EditText) article.findViewById(R.id.article_content)).setText("睡前少饮浓茶。");
        click(article, R.id.sendBtn);
        // Without a title, the send is refused with a toast and the editor stays open.
        untilToast("请填写文章标题");
        assertFalse(article.isFinishing());
    }
}
