/*
 * Robolectric tests drive the workflow screens: the three-tab list opened from the main screen,
 * with its month headers, paging, refresh and row clicks, and the search screen with its date
 * checks and its results merged from the workflow and to-do sources. setUp logs in before each
 * test, open builds the list screen, and the tab, list and rows helpers find a tab's fragment by
 * its index_type argument and read its view and adapter, so they need mActivity set first.
 * waitLoaded polls until a tab has settled, and hold replaces the JVM-wide ProxySelector to delay
 * one source's requests so a test fixes which source answers first; tearDown puts the saved
 * selector back.
 */
package cc.cloudist.yuchaioa.workflow;

import static cc.cloudist.yuchaioa.StandIn.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.StandIn;
import cc.cloudist.yuchaioa.activity.IndexActivity;
import cc.cloudist.yuchaioa.activity.WebActivity;
import cc.cloudist.yuchaioa.activity.WorkFlowActivity;
import cc.cloudist.yuchaioa.activity.WorkFlowSearchActivity;
import cc.cloudist.yuchaioa.adapter.WorkFlowListAdapter;
import cc.cloudist.yuchaioa.fragment.WorkFlowFragment;
import cc.cloudist.yuchaioa.fragment.WorkFlowSearchListFragment;
import cc.cloudist.yuchaioa.fragment.WorkFlowSearchOptionFragment;
import cc.cloudist.yuchaioa.model.WorkFlow;
import cc.cloudist.yuchaioa.network.RequestManager;

import com.android.volley.RequestQueue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class WorkFlowListTest {
    /**
     * Search bounds wide enough for every item, given as year, 1-based month and day, as pickDate
     * expects.
     */
    private static final int[] FROM = {2020, 1, 1};
    private static final int[] TO = {2030, 12, 31};
    /**
     * Read when JUnit creates the instance for a test, before setUp and before any hold call
     * replaces the default, so tearDown restores the selector that was in place and a held
     * selector cannot delay the next test's requests.
     */
    private final ProxySelector mProxySelector = ProxySelector.getDefault();
    /**
     * Set by open or by the sign-in test; tab and every helper built on it dereference it, so they
     * throw a NullPointerException if neither ran.
     */
    private WorkFlowActivity mActivity;

    @Before
    public void setUp() throws Exception {
        StandIn.startLoggedIn();
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(mProxySelector);
    }

    /** The workflow screen as the main screen's entry opens it, every tab loaded. */
    private void open() {
        // The intent the main screen starts is reused, so the list screen gets exactly the extras
        // the app passes; the tabs are then waited on in turn, indices 0 to 2.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.entry_workflow).performClick();
        Intent intent = shadowOf(index).getNextStartedActivity();
        mActivity = Robolectric.buildActivity(WorkFlowActivity.class, intent).setup().get();
        for (int i = 0; i < 3; i++) {
            waitLoaded(i);
        }
    }

    private WorkFlowFragment tab(int index) {
        for (Fragment f : mActivity.getSupportFragmentManager().getFragments()) {
            // Tabs are matched by their index_type argument, not by their place in the fragment
            // manager's list, so the test does not depend on that list's order.
            if (f instanceof WorkFlowFragment && f.getArguments().getInt("index_type") == index) {
                return (WorkFlowFragment) f;
            }
        }
        throw new AssertionError("no tab " + index);
    }

    private StickyListHeadersListView list(int index) {
        return (StickyListHeadersListView) tab(index).getView().findViewById(R.id.list_view);
    }

    private WorkFlowListAdapter rows(int index) {
        return (WorkFlowListAdapter) list(index).getAdapter();
    }

    /**
     * Polls until the tab has at least one row, its swipe layout is no longer refreshing and the
     * footer's first child is not visible; a tab whose load returns no rows never meets the first
     * condition.
     */
    private void waitLoaded(final int index) {
        StandIn.waitUntil(() -> {
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) tab(index).getView().findViewById(R.id.swipe_refresh_layout);
            return rows(index).getCount() > 0 && !refresh.isRefreshing()
                    && StandIn.footer(list(index).getWrappedList()).getChildAt(0).getVisibility() != View.VISIBLE;
        });
    }

    private static List<String> titles(WorkFlowListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getItem(i).title);
        }
        return titles;
    }

    /** Scrolls the tab's list to its end, as the user does for the next page. */
    private void scrollToEnd(int index) {
        // Selecting the last row and idling the main looper lays the list out at its end. The
        // list's own scroll listener, read from AbsListView's private field, is then called with
        // the idle state as a finished scroll would call it. waitLoaded returns at once if no page
        // was asked for.
        ListView list = list(index).getWrappedList();
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitLoaded(index);
    }

    @Test
    public void browsesTheThreeTabsWithPagingAndRefresh() {
        open();
        assertEquals(Arrays.asList("差旅费报销-上海展会", "采购申请-办公电脑", "请假申请-李四年假", "2024年度预算申报-市场部",
                "用印申请-合同盖章", "办公用品采购报销"), titles(rows(0)));
        assertEquals(4, WorkFlowFragment.mPendingWorkList.size());
        // Tab 1's first page gives 21 rows; scrolling to its end appends a second page of 2, for
        // 23, with the new rows after the first ones.
        assertEquals(21, rows(1).getCount());
        assertEquals("出差申请-上海", rows(1).getItem(1).title);
        scrollToEnd(1);
        assertEquals(23, rows(1).getCount());
        assertEquals("体检费用报销", rows(1).getItem(22).title);
        assertEquals(Arrays.asList("资产调拨-投影仪", "请假申请-赵六事假", "请假申请-李四病假", "2023年度预算申报-信息部"), titles(rows(2)));

        SwipeRefreshLayout layout = (SwipeRefreshLayout) tab(1).getView().findViewById(R.id.swipe_refresh_layout);
        // setRefreshing only changes the spinner and does not call the listener, so the test calls
        // the layout's private mListener itself, as a pull would.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        waitLoaded(1);
        // The refresh reloads the first page in place: 23 rows drop back to 21 rather than
        // growing.
        assertEquals(21, rows(1).getCount());
    }

    @Test
    public void rowsSitUnderTheirMonthAndTheLastPageAsksNoMore() {
        open();
        WorkFlowListAdapter rows = rows(0);
        // Row i's header shows the month of row i. Rows 2 to 4 share May 2024, so their header ids
        // must match, while rows 1 and 2 straddle June and May and must differ.
        String[] months = {"2024年06月", "2024年06月", "2024年05月", "2024年05月", "2024年05月", "2024年04月"};
        for (int i = 0; i < months.length; i++) {
            View header = rows.getHeaderView(i, null, list(0));
            assertEquals(months[i], ((TextView) header.findViewById(R.id.date)).getText().toString());
        }
        assertEquals(rows.getHeaderId(2), rows.getHeaderId(4));
        assertTrue(rows.getHeaderId(1) != rows.getHeaderId(2));
        int[] colors = mActivity.getResources().getIntArray(R.array.workflow_type);
        assertEquals(6, colors.length);

        // Tab 1 holds 23 rows after its second page; scrolling to the end twice more leaves 23, so
        // after the last page no request adds rows, and tab 0's 6 rows likewise stay 6.
        scrollToEnd(1);
        assertEquals(23, rows(1).getCount());
        scrollToEnd(1);
        assertEquals(23, rows(1).getCount());
        scrollToEnd(0);
        assertEquals(6, rows(0).getCount());
    }

    @Test
    public void theSignInViewKeepsTheOtherTabsTheirOwnLists() {
        // A plain activity serves as host, so the list screen is reached through startActivityNew
        // instead of the main screen's entry; the three tabs must still load their own counts, 6,
        // 21 and 4, the same as open gives.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        WorkFlowActivity.startActivityNew(host, "1");
        mActivity = Robolectric.buildActivity(WorkFlowActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 3; i++) {
            waitLoaded(i);
        }
        assertEquals(6, rows(0).getCount());
        assertEquals(21, rows(1).getCount());
        assertEquals(4, rows(2).getCount());
    }

    @Test
    public void aUnifiedToDoRowOpensInTheWebScreen() throws Exception {
        open();
        WorkFlowListAdapter rows = rows(0);
        // Row 1 is built through the adapter and clicked; the intent it starts names WebActivity
        // and carries the row's url and title extras.
        rows.getView(1, null, list(0)).performClick();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://portal.example/bpm/form?id=T1001", intent.getStringExtra("url"));
        assertEquals("采购申请-办公电脑", intent.getStringExtra("title"));
        // The page as the WebView fetches it, with the cookies it holds after the login.
        String url = intent.getStringExtra("url");
        // The page is fetched with the cookies CookieManager holds for that url after the login,
        // so the check fails if those cookies do not open the form.
        HttpURLConnection c = StandIn.open(url, null);
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        String page = StandIn.body(c);
        assertTrue(page, page.contains("<h3>采购申请-办公电脑</h3><p>王五 2024-06-04 10:30</p><p>部门审批</p>"));
    }

    /**
     * Builds the search screen for a tab, passing its index in the same index_type extra the tab
     * fragments carry.
     */
    private static FragmentActivity options(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkFlowSearchActivity.class).putExtra("index_type", type);
        return Robolectric.buildActivity(WorkFlowSearchActivity.class, intent).setup().get();
    }

    /**
     * Fills the form in the order a user would (subject, start date, end date, then search) and
     * returns the activity whether the search was accepted or refused.
     */
    private FragmentActivity search(int type, String subject, int[] from, int[] to) {
        FragmentActivity activity = options(type);
        ((EditText) activity.findViewById(R.id.subject)).setText(subject);
        pickDate(activity, R.id.start_time, from);
        pickDate(activity, R.id.end_time, to);
        click(activity.findViewById(R.id.search));
        return activity;
    }

    private static void pickDate(FragmentActivity activity, int id, int[] date) {
        // Clicking the field opens a DatePickerDialog, taken as the latest dialog shown.
        // updateDate takes a 0-based month, so {2023, 11, 1} becomes updateDate(2023, 10, 1),
        // which is 1 November 2023.
        activity.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date[0], date[1] - 1, date[2]);
        click(dialog.getButton(DatePickerDialog.BUTTON_POSITIVE));
    }

    @Test
    public void searchesBySubjectAndCreationDates() {
        // The to-do requests are held, so the workflow results arrive alone first: 3 rows for the
        // subject within November 2023.
        CountDownLatch todos = hold("getBpmApprList", false);
        FragmentActivity activity = search(1, "差旅", new int[]{2023, 11, 1}, new int[]{2023, 11, 30});
        final WorkFlowSearchListFragment results = (WorkFlowSearchListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_container);
        // The picked start date is kept zero-padded as year-month-day: day 1 of month 11 becomes
        // "2023-11-01".
        assertEquals("2023-11-01", results.mSearchData.startTime);
        final ListView list = (ListView) results.getView().findViewById(R.id.list_view);
        StandIn.waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("差旅费报销-广州", ((WorkFlow) list.getAdapter().getItem(0)).title);
        assertEquals("差旅费报销-成都", ((WorkFlow) list.getAdapter().getItem(1)).title);
        // No to-do item matches; its answer, after the workflows', leaves the rows without the empty text.
        final boolean[] answered = {false};
        // Registered before the latch is released, so the to-do request's finish cannot be missed.
        // It flags any finished request whose url holds getBpmApprList and is removed afterwards,
        // so it does not outlive the test.
        RequestQueue.RequestFinishedListener<Object> listener = request -> answered[0] |= request.getUrl().contains("getBpmApprList");
        RequestManager.getInstance().getRequestQueue().addRequestFinishedListener(listener);
        todos.countDown();
        StandIn.waitUntil(() -> answered[0]);
        RequestManager.getInstance().getRequestQueue().removeRequestFinishedListener(listener);
        // With the to-do answer empty and the workflow rows already shown, the footer's second
        // child stays gone.
        assertEquals(View.GONE, StandIn.footer(list).getChildAt(1).getVisibility());
    }

    @Test
    public void aStartDateAfterTheEndDateIsRefused() {
        // A start of 2 May after an end of 1 May gives the toast, and the option fragment stays in
        // the container.
        FragmentActivity activity = search(1, "", new int[]{2024, 5, 2}, new int[]{2024, 5, 1});
        assertEquals("开始日期不能大于结束日期", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_container)
                instanceof WorkFlowSearchOptionFragment);
    }

    @Test
    public void theSameDayPickedEndFirstOrAStartPickerCancelledStillSearches() {
        FragmentActivity activity = options(1);
        // Picking the end date first and the same day as start passes the check, so equal dates
        // are accepted.
        pickDate(activity, R.id.end_time, new int[]{2024, 5, 1});
        pickDate(activity, R.id.start_time, new int[]{2024, 5, 1});
        click(activity.findViewById(R.id.search));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_container)
                instanceof WorkFlowSearchListFragment);

        // Cancelling the start picker leaves no start date picked, and the search still replaces
        // the options with results.
        activity = options(1);
        pickDate(activity, R.id.end_time, new int[]{2024, 5, 1});
        activity.findViewById(R.id.start_time).performClick();
        click(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_NEGATIVE));
        click(activity.findViewById(R.id.search));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_container)
                instanceof WorkFlowSearchListFragment);
    }

    /**
     * Holds the app's requests whose URL holds part until the latch is counted down, so the other source
     * answers first; with refuse, the first of them then finds no server there.
     */
    private static CountDownLatch hold(final String part, boolean refuse) {
        // Captured per call, so a second hold wraps the first. In the last search tests the second
        // selector delegates to the first, whose latch is already counted down and so passes
        // requests on at once.
        final ProxySelector stock = ProxySelector.getDefault();
        final CountDownLatch release = new CountDownLatch(1);
        // With refuse false this starts true and no request is ever redirected. With refuse true,
        // getAndSet sends exactly the first matching request after the wait to the loopback proxy,
        // and any retry goes through the stock selector.
        final AtomicBoolean refused = new AtomicBoolean(!refuse);
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                try {
                    if (uri.toString().contains(part)) {
                        // Blocks the thread opening this connection until release or 20 seconds. A
                        // timeout is ignored and the request then proceeds.
                        release.await(20, TimeUnit.SECONDS);
                        if (!refused.getAndSet(true)) {
                            return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 1)));
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early; the flag is restored and the request falls
                    // through to the stock selection.
                    Thread.currentThread().interrupt();
                }
                return stock.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                // Failures are passed to the wrapped selector, so it sees them as it would without
                // the wrapper.
                stock.connectFailed(uri, address, e);
            }
        });
        return release;
    }

    /**
     * After an accepted search the container holds the results fragment, whose list this returns.
     */
    private static ListView results(FragmentActivity activity) {
        return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.content_container).getView()
                .findViewById(R.id.list_view);
    }

    @Test
    public void searchResultsKeepTheToDoItemsThatCameFirstAndEachSourcePagesOnItsOwn() {
        // The workflow source's requests are held, so the single to-do row shows first.
        CountDownLatch release = hold("twi_workflow.nsf", false);
        final ListView list = results(search(1, "", FROM, TO));
        StandIn.waitUntil(() -> StandIn.rows(list) == 1);
        // The workflows are still loading: the end of the list asks for nothing.
        StandIn.scrollToEnd(list);
        // While the workflows load, scrolling must not ask for a page; the footer's first child
        // staying gone shows none was requested.
        assertEquals(View.GONE, StandIn.footer(list).getChildAt(0).getVisibility());
        release.countDown();
        // After the release the to-do row is kept and the workflows' first page is added, 1 row
        // before and 21 after. One more page from the workflow source alone brings 23.
        StandIn.waitUntil(() -> StandIn.rows(list) >= 21);
        assertEquals(21, StandIn.rows(list));
        assertEquals("出差申请-上海", ((WorkFlow) list.getAdapter().getItem(1)).title);
        StandIn.scrollToEnd(list);
        StandIn.waitUntil(() -> StandIn.rows(list) == 23);
        assertEquals("体检费用报销", ((WorkFlow) list.getAdapter().getItem(22)).title);

        release = hold("twi_workflow.nsf", false);
        // Tab 0's search follows the same order: 2 to-do rows first, then 6 once the workflows
        // arrive.
        final ListView pending = results(search(0, "", FROM, TO));
        StandIn.waitUntil(() -> StandIn.rows(pending) == 2);
        release.countDown();
        StandIn.waitUntil(() -> StandIn.rows(pending) == 6);
        assertEquals("采购申请-办公电脑", ((WorkFlow) pending.getAdapter().getItem(1)).title);
    }

    @Test
    public void aToDoPageRetriedAfterAnErrorKeepsTheWorkflowsListed() {
        // The to-do source is held with refuse set: the 20 workflow rows show first, then the
        // first to-do request goes to the loopback proxy and fails, which shows the footer's
        // second child.
        CountDownLatch release = hold("getBpmApprList", true);
        final ListView list = results(search(1, "", FROM, TO));
        StandIn.waitUntil(() -> StandIn.rows(list) == 20);
        release.countDown();
        StandIn.waitUntil(() -> StandIn.footer(list).getChildAt(1).getVisibility() == View.VISIBLE);
        // Clicking the footer retries. refused is already set, so the retry goes through and adds
        // the one to-do row, 20 + 1 = 21, with the workflow rows still listed.
        click(StandIn.footer(list));
        StandIn.waitUntil(() -> StandIn.rows(list) == 21);
        assertEquals("出差申请-上海", ((WorkFlow) list.getAdapter().getItem(1)).title);
    }
}
