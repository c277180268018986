/*
 * Tests for contact search: keyword search with paging, the company, department and sub-department
 * picker popup, retry of a page that failed, a contact's detail and phone actions, an expired
 * session, and the short-page and no-match cases. The static helpers are also used by OutInfoTest:
 * index builds the main screen on a given pager page, alone hosts a ContactsSearchFragment by
 * itself in a FacadeActivity, and page, search, list, row and waitRows work on that fragment's
 * view. In the seeded data the company keyword matches 23 people, served as a page of 20 and then
 * a page of 3.
 */
package cc.cloudist.yuchaioa.contacts;

import static cc.cloudist.yuchaioa.StandIn.footer;
import static cc.cloudist.yuchaioa.StandIn.rows;
import static cc.cloudist.yuchaioa.StandIn.scrollToEnd;
import static cc.cloudist.yuchaioa.StandIn.text;
import static cc.cloudist.yuchaioa.StandIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.StandIn;
import cc.cloudist.yuchaioa.activity.CommonKeyValueActivity;
import cc.cloudist.yuchaioa.activity.FacadeActivity;
import cc.cloudist.yuchaioa.activity.IndexActivity;
import cc.cloudist.yuchaioa.activity.LoginActivity;
import cc.cloudist.yuchaioa.fragment.ContactsSearchFragment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.OaServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Changing the page and idling the looper lets the pager create that page's fragment before
     * callers look it up; page 1 holds the search fragment, page 2 the department tree.
     */
    static IndexActivity index(int page) {
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static View alone() {
        FacadeActivity activity = Robolectric.buildActivity(FacadeActivity.class).setup().get();
        // commitNow makes the fragment's view exist when alone returns, without running the
        // looper.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.content_container, ContactsSearchFragment.newInstance(null)).commitNow();
        return page(activity);
    }

    static View page(FragmentActivity activity) {
        return StandIn.fragment(activity, ContactsSearchFragment.class).getView();
    }

    static void search(View page, String word) {
        ((TextView) page.findViewById(R.id.search_text)).setText(word);
        // Results load asynchronously; callers wait with waitRows or on the footer.
        page.findViewById(R.id.search_btn).performClick();
    }

    static ListView list(View page) {
        return page.findViewById(R.id.list_view);
    }

    /**
     * The wait ends only on exactly n rows as StandIn.rows counts them; a list that skips past n
     * never satisfies it.
     */
    static void waitRows(final View page, final int n) {
        waitUntil(() -> rows(list(page)) == n);
    }

    static View row(View page, int position) {
        // Builds a new row view from the adapter instead of reading an on-screen child, so no
        // layout pass is needed.
        return list(page).getAdapter().getView(position, null, list(page));
    }

    @Test
    public void searchesByKeywordPageByPageThenFromThePickerKeepingItsCompany() throws Exception {
        StandIn.startLoggedIn();
        View page = page(index(1));
        search(page, "股份公司");
        waitRows(page, 20);
        // Reaching the end asks for the second page: 20 rows plus 3 makes 23, so position 22 is
        // the last row.
        scrollToEnd(list(page));
        waitRows(page, 23);
        assertEquals("股份公司/营销部", text(row(page, 22), R.id.info));

        page.findViewById(R.id.m_screen).performClick();
        // The picker opens in a popup window, so its lists are found in the latest popup's content
        // view.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        final ListView company = pop.findViewById(R.id.company);
        final ListView department = pop.findViewById(R.id.department);
        final ListView child = pop.findViewById(R.id.deptChild);
        waitUntil(() -> company.getCount() == 3);
        // Picks the second of the three companies; the department and sub-department lists then
        // reload for it, with 2 entries each.
        company.performItemClick(null, 1, 1);
        waitUntil(() -> department.getCount() == 2 && child.getCount() == 2);
        pop.findViewById(R.id.search_ok).performClick();
        // With only a company picked, the search repeats with the keyword still applied and pages
        // the same way, 20 then 23.
        waitRows(page, 20);
        scrollToEnd(list(page));
        waitRows(page, 23);

        // a sub-department of the picked company's first department, no department tapped
        page.findViewById(R.id.m_screen).performClick();
        // The same popup view is reused, so the child list kept from the last pick can be tapped
        // directly.
        child.performItemClick(null, 0, 0);
        pop.findViewById(R.id.search_ok).performClick();
        // Nine people work in that sub-department; the last row shows its full path.
        waitRows(page, 9);
        assertEquals("股份公司/技术中心/设计所", text(row(page, 8), R.id.info));
    }

    @Test
    public void searchesByCompanyThenDepartmentThenSubDepartment() throws Exception {
        StandIn.startLoggedIn();
        View page = page(index(1));
        page.findViewById(R.id.m_screen).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View pop = popup.getContentView();
        final ListView company = pop.findViewById(R.id.company);
        final ListView department = pop.findViewById(R.id.department);
        final ListView child = pop.findViewById(R.id.deptChild);
        // Before any pick the first company is current, with 3 departments listed.
        waitUntil(() -> company.getCount() == 3 && department.getCount() == 3);
        // the group company's leaders come first
        assertEquals("集团领导", text(department.getAdapter().getView(0, null, department), R.id.organization_name));

        company.performItemClick(null, 1, 1);
        waitUntil(() -> department.getCount() == 2 && child.getCount() == 2);
        department.performItemClick(null, 0, 0);
        // Lets the sub-department list reload for the tapped department before one of its entries
        // is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        child.performItemClick(null, 1, 1);
        // The picker's label shows the picked sub-department's name.
        assertEquals("试验所", text(pop, R.id.organization_list));
        pop.findViewById(R.id.search_ok).performClick();
        // The search without a keyword returns the 8 people of that sub-department, each row
        // showing the full path.
        waitRows(page, 8);
        for (int i = 0; i < 8; i++) {
            assertEquals("股份公司/技术中心/试验所", text(row(page, i), R.id.info));
        }
    }

    @Test
    public void aPageThatFailedIsAskedForAgainOnTheNextScroll() throws Exception {
        OaServer server = StandIn.startLoggedIn();
        final View page = alone();
        search(page, "股份公司");
        waitRows(page, 20);
        // the next page finds no server: the proxy points at a closed port
        System.setProperty("http.proxyPort", "1");
        scrollToEnd(list(page));
        // The footer's second child becomes visible when the page request fails.
        waitUntil(() -> footer(list(page)).getChildAt(1).getVisibility() == View.VISIBLE);
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        scrollToEnd(list(page));
        waitRows(page, 23);
    }

    @Test
    public void opensAContactAndDialsTextsOrSavesIt() throws Exception {
        StandIn.startLoggedIn();
        IndexActivity activity = index(1);
        View page = page(activity);
        search(page, "李娜");
        waitRows(page, 1);
        View row = row(page, 0);

        // A row tap starts the detail activity; its intent is used to build that screen, whose
        // first value is the name.
        row.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(CommonKeyValueActivity.class, intent).setup().get();
        String shown = text(detail.findViewById(R.id.container), R.id.value);
        assertEquals("李娜", shown);

        row.findViewById(R.id.phone).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        // The phone button opens the dialer with the contact's number; it starts nothing on its
        // own.
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:13877500002", intent.getDataString());

        row.findViewById(R.id.message).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("smsto:13877500002", intent.getDataString());

        row.findViewById(R.id.savePhone).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        // Saving the contact passes the name and number as the "name" and "phone" extras of an
        // insert intent.
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals("李娜", intent.getStringExtra("name"));
        assertEquals("13877500002", intent.getStringExtra("phone"));
    }

    @Test
    public void anExpiredSessionGoesToLoginBeforeSearching() throws Exception {
        StandIn.startLoggedIn();
        // A second, plain start follows the logged-in one, so the search below meets a session the
        // server no longer accepts.
        StandIn.start();
        View page = alone();
        final Activity activity = (Activity) page.getContext();
        search(page, "李娜");
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(activity.getString(R.string.not_validate), ShadowToast.getTextOfLatestToast());
        // The loading footer is hidden again and no rows were added after the redirect to login.
        assertEquals(View.GONE, footer(list(page)).getChildAt(0).getVisibility());
        assertEquals(0, rows(list(page)));
    }

    @Test
    public void aShortPageIsTheLastAndNoMatchSaysEmpty() throws Exception {
        StandIn.startLoggedIn();
        final View page = alone();
        search(page, "技术中心");
        // Seventeen rows are fewer than a full page of 20, so the list treats this page as the
        // last and a scroll shows no loading footer.
        waitRows(page, 17);
        scrollToEnd(list(page));
        assertEquals(View.GONE, footer(list(page)).getChildAt(0).getVisibility());

        search(page, "查无此人");
        // A search with no match shows the footer's second child with the empty string resource
        // instead of rows.
        waitUntil(() -> footer(list(page)).getChildAt(1).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list(page)));
        assertEquals(page.getContext().getString(R.string.empty), text(footer(list(page)).getChildAt(1)));
    }
}
