/*
 * Robolectric tests that drive the find-a-doctor tab of IndexActivity against the test server that
 * ServerTest provides. openTab builds the activity, switches to tab 2 and finds the
 * DoctorFragment's DropDownMenu and doctor ListView, storing them in fields that every other
 * helper reads, so each test calls it first. choose, search and tab act on the screen, and expect
 * then polls through Screen.until until the list shows exactly the given names in order, because
 * the server answers asynchronously.
 */
package com.raltafen.yunhis_patient.fragment.index;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.Screen;
import com.raltafen.yunhis_patient.ServerTest;
import com.raltafen.yunhis_patient.activity.doctor.HomePageActivity;
import com.raltafen.yunhis_patient.activity.index.IndexActivity;
import com.raltafen.yunhis_patient.bo.SearchDoctor;
import com.syvovex.dropdownmenu.DropDownMenu;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DoctorFragmentTest extends ServerTest {
    private IndexActivity index;
    private View page;
    private DropDownMenu menu;
    private ListView doctors;

    /** Opens 找专家 (tab 2) as a guest and waits for the first list. */
    private void openTab() {
        index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        tab(2);
        Screen.until(() -> fragment() != null && fragment().getView() != null);
        page = fragment().getView();
        menu = page.findViewById(R.id.dropDownMenu);
        // The menu's third child holds the content, and its first child is the doctor list that
        // names() reads.
        doctors = (ListView) ((ViewGroup) menu.getChildAt(2)).getChildAt(0);
        // Seven is the full list the server returns before any filter or search, so the first load
        // is complete once this many rows appear.
        Screen.until(() -> names().size() == 7);
    }

    /**
     * Clicks the tab view that holds tab i's custom view, which selects that page of the index
     * pager.
     */
    private void tab(int i) {
        // the page's own tab row, beside its pager (the home tab holds another mTabLayout)
        TabLayout tabs = (TabLayout) ((ViewGroup) index.findViewById(R.id.mViewPager).getParent()).getChildAt(1);
        ((View) tabs.getTabAt(i).getCustomView().getParent()).performClick();
    }

    /**
     * Returns the first DoctorFragment the activity's manager holds, or null until the pager has
     * created it; openTab polls on this.
     */
    private Fragment fragment() {
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (f instanceof DoctorFragment) {
                return f;
            }
        }
        return null;
    }

    /**
     * Keeps adapter order, so expect checks the server's ordering as well as which doctors are
     * listed.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < doctors.getAdapter().getCount(); i++) {
            names.add(((SearchDoctor) doctors.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Opens dropdown tab i and taps the entry with this text. */
    private void choose(int tab, String text) {
        ((ViewGroup) menu.getChildAt(0)).getChildAt(2 * tab).performClick();
        // Header tabs sit at even indexes of the first row, the same stepping tabTexts uses, and
        // each tab's option list sits at its tab index inside the content's third child.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) menu.getChildAt(2)).getChildAt(2)).getChildAt(tab);
        // the menus come from the server's dictionaries, which may answer after the doctor list
        Screen.until(() -> position(list, text) >= 0);
        // The option's position is passed both as the position and as the id, and no row view is
        // needed for the click.
        list.performItemClick(null, position(list, text), position(list, text));
    }

    /**
     * Compares the text with each adapter item directly, so the option items are plain strings;
     * returns -1 while the option is absent, which choose's wait reads as not loaded yet.
     */
    private static int position(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int p = 0; p < adapter.getCount(); p++) {
            if (text.equals(adapter.getItem(p))) {
                return p;
            }
        }
        return -1;
    }

    /**
     * Called with no names, it waits for an empty list.
     */
    private void expect(String... names) {
        Screen.until(() -> names().equals(Arrays.asList(names)));
    }

    @Test
    public void hospitalAndDepartmentNarrowTheListAndADoctorOpensHisHomePage() {
        openTab();
        choose(0, "城西人民医院");
        expect("陈静", "周国华", "孙丽");
        choose(1, "儿科");
        expect("陈静");
        // The department header at index 2 now shows the chosen department instead of its default
        // label.
        assertEquals("儿科", ((TextView) ((ViewGroup) menu.getChildAt(0)).getChildAt(2)).getText().toString());

        // Builds the first row through the adapter, so its organ label can be read and its click
        // handler run.
        View row = doctors.getAdapter().getView(0, null, doctors);
        assertEquals("城西人民医院", ((TextView) row.findViewById(R.id.organName)).getText().toString());
        row.performClick();
        // The row's click starts HomePageActivity and passes the chosen SearchDoctor as a
        // serializable extra.
        Intent next = shadowOf(index).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("doc4", ((SearchDoctor) next.getSerializableExtra(HomePageActivity.DOCTOR_ITEM)).getId());
    }

    @Test
    public void orderAndJobTitleAreAppliedByTheServer() {
        openTab();
        choose(2, "关注最多");
        expect("周国华", "陈静", "李明远", "王秀兰", "赵志强", "孙丽", "吴海涛");
        choose(3, "副主任医师");
        expect("赵志强", "孙丽");
        choose(0, "南湖中西医结合医院");
        // Combined with the job title already chosen, this hospital leaves no doctors.
        expect();

        // a department tile of the home page asks for its department alone
        tab(0);
        View home = index.findViewById(R.id.dept_0);
        ((TextView) home.findViewById(R.id.dept_text_0)).setText("儿科"); // as the home page's deptNav fills it
        home.performClick();
        expect("陈静");
        // The tile puts its department in the second header, and the other headers show their
        // default labels again, so the earlier hospital, order and title choices are no longer
        // shown.
        assertEquals(Arrays.asList("医院", "儿科", "排序", "筛选"), tabTexts());
    }

    /**
     * Reads every second child of the header row, which holds the tab labels.
     */
    private List<String> tabTexts() {
        List<String> texts = new ArrayList<>();
        ViewGroup row = (ViewGroup) menu.getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i += 2) {
            texts.add(((TextView) row.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void searchFindsBySpecialityAndShowsTheEmptyTextWhenNothingMatches() {
        openTab();
        page.findViewById(R.id.showSearchBtn).performClick();
        EditText bar = page.findViewById(R.id.searchBarText);
        search(bar, "失眠");
        expect("李明远");
        search(bar, "城西人民医院");
        expect("陈静", "周国华", "孙丽");
        choose(2, "关注最多"); // a new order keeps the search
        expect("周国华", "陈静", "孙丽");

        // A search with no match empties the list, and the fragment then shows its placeholder.
        search(bar, "没有这种病");
        expect();
        View empty = page.findViewById(R.id.listview_placeholder);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂无问诊记录", ((TextView) empty.findViewById(R.id.listview_placeholder_text)).getText().toString());
    }

    /** Types into the focused search bar and presses Enter. */
    private void search(EditText bar, String text) {
        shadowOf(index).setCurrentFocus(bar); // Robolectric's activity reports its focus only so
        bar.setText(text);
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }
}
