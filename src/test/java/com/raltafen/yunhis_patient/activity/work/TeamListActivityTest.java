/*
 * Walks the doctor's team screens against the test server. The list shows only the teams the
 * doctor belongs to, with their member ids, and each team opens a detail screen with its
 * introduction, members and a quit action. Joining goes through a search screen with tabs for
 * doctors and for existing teams. A join request is stored in teamApplications, and a second
 * request for the same team is refused and leaves the screen open. Asking one doctor to team up
 * also stores an application, with that doctor as the target.
 */
package com.raltafen.yunhis_patient.activity.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;

import org.junit.Test;

import backend.Store;

public class TeamListActivityTest extends DoctorSide {

    @Test
    public void myTeamsAndTheirMembers() {
        TeamListActivity teams = open(TeamListActivity.class);
        untilShows(teams, "脾胃病诊疗团队");
        String shown = texts(teams.findViewById(R.id.team_list));
        // Member ids are shown joined by a comma and a space. A team the doctor is not in must be
        // absent.
        assertTrue(shown.contains("du1, du3"));
        assertFalse(shown.contains("妇儿健康团队"));
        clickRow(teams.findViewById(R.id.team_list), "脾胃病诊疗团队");
        TeamDetailActivity detail = open(TeamDetailActivity.class, started(teams, TeamDetailActivity.class));
        assertTrue(texts(detail.findViewById(R.id.team_introduce)).contains("脾胃病诊疗团队: t1"));
        assertTrue(texts(detail.findViewById(R.id.member_list)).contains("du3"));
        // Quitting needs confirmation, after which the detail screen closes.
        click(detail, R.id.quitBtn);
        confirm();
        Screen.until(detail::isFinishing);

        click(teams, R.id.newTeamBtn);
        NewTeamActivity newTeam = open(NewTeamActivity.class, started(teams, NewTeamActivity.class));
        // The new team form is checked only by its member table holding four child views.
        assertEquals(4, ((ViewGroup) newTeam.findViewById(R.id.team_member_table)).getChildCount());
    }

    @Test
    public void applyToJoinAnExistingTeamOnce() {
        TeamListActivity teams = open(TeamListActivity.class);
        click(teams, R.id.joinBtn);
        FindTeamActivity find = open(FindTeamActivity.class, started(teams, FindTeamActivity.class));
        TabLayout tabs = find.findViewById(R.id.mTabLayout);
        assertEquals("现有团队", tabs.getTabAt(1).getText().toString());
        ((ViewPager) find.findViewById(R.id.mViewPager)).setCurrentItem(1);
        untilShows(find, "心血管慢病团队");
        clickRow(find.findViewById(R.id.mViewPager), "心血管慢病团队");
        TeamAllDetailActivity detail = open(TeamAllDetailActivity.class, started(find, TeamAllDetailActivity.class));
        click(detail, R.id.joinBtn);
        confirm();
        untilToast("申请加入成功");
        // A successful application closes the detail screen.
        assertTrue(detail.isFinishing());
        assertEquals("t3", Store.str(server.store.find("teamApplications", "docId", DOCTOR), "teamId"));

        // Reopening with the same Intent applies to the same team again, and this time the request
        // is refused as already applied.
        TeamAllDetailActivity again = open(TeamAllDetailActivity.class, detail.getIntent());
        click(again, R.id.joinBtn);
        confirm();
        untilToast("已申请，请等待审核");
        assertFalse(again.isFinishing());
    }

    @Test
    public void askADoctorToTeamUp() {
        FindTeamActivity find = open(FindTeamActivity.class);
        // Without any tab switch, the search screen lists doctors.
        untilShows(find, "周国华");
        clickRow(find.findViewById(R.id.mViewPager), "周国华");
        TeamPersonalDetailActivity doctor = open(TeamPersonalDetailActivity.class, started(find, TeamPersonalDetailActivity.class));
        untilShows(doctor, "心血管慢病团队");
        click(doctor, R.id.applyBtn);
        untilToast("申请发送成功，请等待审核");
        JsonObject apply = server.store.find("teamApplications", "docId", DOCTOR);
        // The application targets the chosen doctor, account du5.
        assertEquals("du5", Store.str(apply, "targetDocId"));
        Screen.until(doctor::isFinishing);
    }
}
